/*
 * Handles the database side of email sync for one account and folder. add, load, update and delete
 * pass through to EmailTables.Email. getSameObjId and deleteAll query the EMAIL table directly. To
 * pair an incoming email with a server row, getSameObjId looks for an unmapped row with the same
 * date. It then compares a READ_SIZE header parsed from both MIME bodies to decide which copy is
 * newer.
 */
package oms.ods.syncml.datastore.email;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import oms.ods.OdsLog;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.EmailTables;

public class EmailOperator implements IPimOperator {
	private static final String TAG = "EmailOperator";
	private Connection mConn;
	private int mAccountId;
	private int mFolderId;
	public EmailOperator(int accountId,int folderId,Connection conn){
		mAccountId = accountId;
		mFolderId = folderId;
		mConn = conn;
	}
	
	/**
	 * The object must be an EmailStruct or the cast throws ClassCastException; the returned id is
	 * whatever EmailTables assigns.
	 */
	public int add(Object obj) throws SQLException {
		return EmailTables.Email.add((EmailStruct)obj, mAccountId, mFolderId, mConn);
	}
	
	/**
	 * Always reports success; a failed delete surfaces only as SQLException.
	 */
	public boolean delete(int id) throws SQLException {
		EmailTables.Email.delete(id,mConn);
		return true;
	}
	
	public EmailStruct load(int id) throws SQLException {
		return EmailTables.Email.load(id, mConn);
	}

	
	/**
	 * The folder id is passed along with the item id, so the update runs in this operator's
	 * folder.
	 */
	public boolean update(int id, Object obj) throws SQLException {
		EmailTables.Email.update(mFolderId,id, (EmailStruct)obj, mConn);
		return true;
	}
	
	public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException {
		SameObjId sameId = null;
		EmailStruct email = (EmailStruct)obj;
		// Candidates share the DATE, account and folder, and are not already mapped for this sync
		// source; CHAR(ID) lets the numeric id be compared with SERVER_ITEM_ID values.
		String sql = "SELECT ID,DATE,EMAIL_BODY FROM EMAIL WHERE DATE =? AND ACCOUNT_ID = ? AND FOLDER_ID = ? AND CHAR(ID) "
				+ " NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?))";
		PreparedStatement stat = mConn.prepareStatement(sql);
		ResultSet result = null;
		try {
		// The date is bound as its decimal string; the loop below re-checks it as a long, so only
		// exact numeric matches are used.
		stat.setString(1, Long.toString(email.date));
		stat.setInt(2, mAccountId);
		stat.setInt(3, mFolderId);
		stat.setInt(4, syncSourceId);
		result = stat.executeQuery();
		while(result.next()){
			long date = result.getLong(2);
			if(date != email.date){ 
				continue;
			}
			// The first exact-date row is taken, and the break below stops the search, so later
			// rows with the same date are never considered.
			sameId = new SameObjId(result.getInt(1));
			Blob blob = result.getBlob(3);
			byte[] emailBody = blob.getBytes(1, (int)blob.length());
			// A body with no READ_SIZE header counts as 0. For example, client 300 and server 200
			// gives Status 1, while two headerless copies give Status 0.
			int serverReadSize = getReadSize(emailBody);
			int clientReadSize = getReadSize(email.emailBody);
			OdsLog.d(TAG, "READ_SIZE: server,client = " + serverReadSize + "," + clientReadSize);
			// 0: same, 1: client copy is newer, 2: server copy is newer
			if(clientReadSize == serverReadSize){
				sameId.Status = 0;
			}else if (clientReadSize > serverReadSize){
				sameId.Status = 1;
			}else{
				sameId.Status = 2;
			}
			break;
		}
		} finally {
			if(result != null){
				result.close();
			}
			stat.close();
		}
		
		return sameId;
	}


	/**
	 * Removes only rows for this account and folder, not the whole EMAIL table.
	 */
	public void deleteAll() throws SQLException{
		PreparedStatement stat = mConn.prepareStatement("DELETE FROM EMAIL WHERE ACCOUNT_ID = ? AND FOLDER_ID = ?");
		stat.setInt(1, mAccountId);
		stat.setInt(2, mFolderId);
		stat.executeUpdate();
		stat.close();
	}
	
	// Reads the READ_SIZE header value from a MIME message body, 0 if absent
	private int getReadSize(byte[] body){
		if(body == null){
			return 0;
		}
		int readSize = 0;
		try {
			InputStream istream = new ByteArrayInputStream(body);
			Properties props = System.getProperties();
			// A default session built from system properties is needed only to parse the headers;
			// nothing is sent.
			Session session = Session.getInstance(props, null);
			MimeMessage msg = new MimeMessage(session,
					new BufferedInputStream(istream));
			Enumeration allHeaders = msg.getAllHeaderLines();
			if(allHeaders == null){
				return readSize;
			}
			while (allHeaders.hasMoreElements()) {
				Object element = allHeaders.nextElement();
				if (element == null){
					continue;
				}
				String line = element.toString();
				// The match is a case-sensitive prefix test, so any header name beginning with
				// READ_SIZE is accepted.
				if (line == null || !line.startsWith("READ_SIZE")) {
					continue;
				}
				// Takes the text after the first colon, so "READ_SIZE: 512" yields 512.
				String value = line.substring(line.indexOf(":") + 1).trim();
				readSize = Integer.parseInt(value);
				break;
			}
		} catch (Exception me) {
			me.printStackTrace();
		}

		return readSize;
	}
}
