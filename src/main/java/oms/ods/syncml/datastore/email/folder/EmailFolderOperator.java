/*
 * Handles folder rows for one account. add and deleteAll pass the constructor's account id to
 * EmailTables.Folder, while delete, load and update act by folder id alone. getSameObjId treats a
 * folder as the same object if it has the same name, is in the same account, and is not yet mapped
 * for the sync source.
 */
package oms.ods.syncml.datastore.email.folder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.EmailTables;

public class EmailFolderOperator implements IPimOperator {
	private int mAccount;
	private Connection mConn;

	public EmailFolderOperator(int account, Connection conn) {
		mAccount = account;
		mConn = conn;
	}

	/**
	 * The account id comes from the constructor, so every folder added through this operator goes
	 * under that account.
	 */
	public int add(Object obj) throws SQLException {
		return EmailTables.Folder.add(mAccount, (EmailFolderStruct) obj, mConn);
	}

	/**
	 * Always reports success; failures surface only as SQLException.
	 */
	public boolean delete(int id) throws SQLException {
		EmailTables.Folder.delete(id, mConn);
		return true;
	}

	public Object load(int id) throws SQLException {
		return EmailTables.Folder.load(id, mConn);
	}

	public boolean update(int id, Object obj) throws SQLException {
		EmailTables.Folder.update(id, (EmailFolderStruct) obj, mConn);
		return true;
	}

	/**
	 * The first matching row is taken and null means no match, so the incoming folder is treated
	 * as new; CHAR(ID) makes the id comparable with SERVER_ITEM_ID values.
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId)
			throws SQLException {
		SameObjId sameId = null;
		EmailFolderStruct folder = (EmailFolderStruct) obj;
		String sql = "SELECT ID FROM EMAIL_FOLDER"
				+ " WHERE (ACCOUNT_ID = ? AND NAME =? AND CHAR(ID) "
				+ " NOT IN (SELECT SERVER_ITEM_ID FROM MAP"
				+ " WHERE (DEVICE_SYNC_SOURCE_ID=?)))";
		PreparedStatement stat = mConn.prepareStatement(sql);
		stat.setInt(1, mAccount);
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
	 * Scoped by account, so folders of other accounts are left in place.
	 */
	public void deleteAll() throws SQLException {
		EmailTables.Folder.deleteAll(mAccount, mConn);

	}

}
