package oms.ods.syncml.datastore.msgfolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.MessageTables;

/**
 * The message folder store. Deleting a folder deletes its messages and its ./sms and ./mms data
 * stores too (MessageTables' folder triggers).
 */
public class MsgFolderOperator implements IPimOperator {

	private Connection mConn;

	public MsgFolderOperator(Connection conn) {
		mConn = conn;
	}

	public int add(Object obj) throws SQLException {
		return MessageTables.Folder.add((MsgFolderStruct) obj, mConn);
	}

	public boolean delete(int id) throws SQLException {
		return MessageTables.Folder.delete(id, mConn);
	}

	public Object load(int id) throws SQLException {
		return MessageTables.Folder.load(id, mConn);
	}

	public boolean update(int id, Object obj) throws SQLException {
		return MessageTables.Folder.update(id, (MsgFolderStruct) obj, mConn);
	}

	/**
	 * A folder of the same type and name that is not yet mapped for this sync source.
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException {
		SameObjId sameId = null;
		MsgFolderStruct folder = (MsgFolderStruct) obj;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID FROM FOLDER WHERE (TYPE=? AND NAME=? "
						+ "AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP "
						+ "WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		stat.setInt(1, folder.type);
		stat.setString(2, folder.name);
		stat.setInt(3, syncSourceId);
		ResultSet result = stat.executeQuery();
		if (result.next()) {
			sameId = new SameObjId(result.getInt(1));
		}
		result.close();
		stat.close();
		return sameId;
	}

	/**
	 * Deletes every folder, and with them every SMS and MMS.
	 */
	public void deleteAll() throws SQLException {
		PreparedStatement stat = mConn.prepareStatement("DELETE FROM FOLDER");
		stat.executeUpdate();
		stat.close();
	}
}
