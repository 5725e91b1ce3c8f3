/*
 * Connects the generic sync engine to one email folder of one account. The sync path is parsed
 * into two ids: the first is used as the account and the second as the folder. Each instance hands
 * the superclass three things: an EmailOperator for row access, a VEmailOperator for text/plain
 * payloads, and the EMAIL_SYNC_KEY table name. getCurSyncKeys then limits the listed keys to that
 * same account and folder.
 */
package oms.ods.syncml.datastore.email;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.EmailTables;

public class EmailInterface extends GeneralPimSync{

	private Connection mConn;
	private int mAccountId;
	private int mFolderId;
	private static final String DATA_TYPE = "text/plain";
	
	/**
	 * Private, so instances come only from pimSync, which derives both ids from a parsed path.
	 */
	private EmailInterface(Connection conn,int account,int folder){
		super(conn, "EMAIL_SYNC_KEY", new EmailOperator(account,folder,conn),
				new VEmailOperator(), DATA_TYPE);
		mConn = conn;
		mAccountId = account;
		mFolderId = folder;
		
	}
	
	/**
	 * Uses the same two-id split as pimSync, so a path maps to the server path for the same
	 * account and folder it would sync.
	 */
	public static String convertServerPath(String deviceName, String path, Connection conn) throws SQLException  {
		int[] ids = IdParser.get2Ids(path);
		return EmailTables.Email.getServerSyncPath(deviceName, ids[0],ids[1], conn);
		
	}
	
	public static GeneralPimSync pimSync(Connection conn, String path){
		int[] ids = IdParser.get2Ids(path);
		return new EmailInterface(conn,ids[0],ids[1]);
	}
	
	@Override
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ArrayList<IdSyncKey> currentItems = null;
		PreparedStatement stat = mConn.prepareStatement("SELECT ID,SYNC_KEY FROM EMAIL_SYNC_KEY" + 
					" WHERE ID IN (SELECT ID FROM EMAIL WHERE ACCOUNT_ID=? AND FOLDER_ID=?) ORDER BY ID");
		try {
		stat.setInt(1, mAccountId);
		stat.setInt(2, mFolderId);
		ResultSet result = stat.executeQuery();
		// getFetchSize is the driver's fetch hint, not the row count, so it only sets the list's
		// starting capacity.
		int itemsListSize = result.getFetchSize();
		currentItems = new ArrayList<IdSyncKey>(itemsListSize);
		while(result.next()){
			currentItems.add(new IdSyncKey(result.getInt(1),result.getInt(2)));
		}
		result.close();
		} finally {
			stat.close();
		}
		
		return currentItems;
	}
	

	
}
