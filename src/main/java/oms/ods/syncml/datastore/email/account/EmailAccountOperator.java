/*
 * Stores and matches email account records for sync. Create, read, update and delete calls pass
 * through to EmailTables.Account. getSameObjId finds an existing account with the same username
 * that no map row already ties to the given sync source.
 */
package oms.ods.syncml.datastore.email.account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.EmailTables;

public class EmailAccountOperator implements IPimOperator {
	private Connection mConn;
	public EmailAccountOperator(Connection conn){
		mConn = conn;
	}
	/**
	 * The object must be an EmailAccountStruct; the id returned is the one EmailTables assigns.
	 */
	public int add(Object obj) throws SQLException {
		return EmailTables.Account.add((EmailAccountStruct)obj, mConn);
	}

	public boolean delete(int id) throws SQLException {
		EmailTables.Account.delete(id,mConn);
		return true;
	}

	public Object load(int id) throws SQLException {
		return EmailTables.Account.load(id,mConn);
	}

	public boolean update(int id, Object obj) throws SQLException {
		EmailTables.Account.update(id, (EmailAccountStruct)obj, mConn);
		return true;
	}

	/**
	 * Only the first matching row is used, and null means no unmapped account shares the username,
	 * so the incoming one is treated as new.
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException {
		SameObjId sameId = null;
		EmailAccountStruct email = (EmailAccountStruct)obj;
		String sql = "SELECT ID FROM EMAIL_ACCOUNT WHERE (USERNAME=? AND CHAR(ID) "
				+ " NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))";
		PreparedStatement stat = mConn.prepareStatement(sql);
		stat.setString(1, email.username);
		stat.setInt(2,syncSourceId);
		ResultSet result = stat.executeQuery();
		if(result.next()){
			sameId = new SameObjId(result.getInt(1));
		}
		result.close();
		stat.close();
		
		return sameId;
	}

	/**
	 * Unlike the folder and email operators, no account or folder scope is passed here, only the
	 * connection.
	 */
	public void deleteAll() throws SQLException {
		EmailTables.Account.deleteAll(mConn);
	}

}
