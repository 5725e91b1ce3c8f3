package oms.ods.syncml.datastore.mms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.message.MmsStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.MessageTables;

/**
 * A folder-scoped MMS store. add, getSameObjId and deleteAll use the folder, while delete, load
 * and update go by ID alone.
 */
public class MmsOperator implements IPimOperator {

	private Connection mConn;
	private int mFolderId;

	public MmsOperator(int folderId, Connection conn) {
		mFolderId = folderId;
		mConn = conn;
	}

	public int add(Object obj) throws SQLException {
		return MessageTables.Mms.add((MmsStruct) obj, mFolderId, mConn);
	}

	public boolean delete(int id) throws SQLException {
		return MessageTables.Mms.delete(id, mConn);
	}

	public Object load(int id) throws SQLException {
		return MessageTables.Mms.load(id, mConn);
	}

	public boolean update(int id, Object obj) throws SQLException {
		return MessageTables.Mms.update(id, (MmsStruct) obj, mConn);
	}

	/**
	 * An MMS of this folder with the same PDU (by its hash) that is not yet mapped for this sync
	 * source.
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException {
		SameObjId sameId = null;
		MmsStruct mms = (MmsStruct) obj;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID FROM MMS WHERE (FOLDER_ID=? AND HASH=? "
						+ "AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP "
						+ "WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		stat.setInt(1, mFolderId);
		stat.setLong(2, mms.getHash());
		stat.setInt(3, syncSourceId);
		ResultSet result = stat.executeQuery();
		if (result.next()) {
			sameId = new SameObjId(result.getInt(1));
		}
		result.close();
		stat.close();
		return sameId;
	}

	public void deleteAll() throws SQLException {
		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM MMS WHERE FOLDER_ID=?");
		stat.setInt(1, mFolderId);
		stat.executeUpdate();
		stat.close();
	}
}
