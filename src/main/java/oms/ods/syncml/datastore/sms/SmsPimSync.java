/*
 * Builds the SMS sync handler for one folder, whose ID is parsed from a device path. SmsdbOperator
 * keeps to that folder's rows, SmsOperator encodes them as text/xml, and GeneralPimSync keeps sync
 * keys in SMS_SYNC_KEY. getCurSyncKeys narrows that key table to the same folder, using the
 * connection and folder ID kept here.
 */
package oms.ods.syncml.datastore.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.MessageTables;

public class SmsPimSync extends GeneralPimSync {

	private final static String DATA_TYPE = "text/xml";
	private Connection mConn;
	private int mFolderId;

	/**
	 * Private, so instances come only from pimSync, which derives the folder ID from the path.
	 */
	private SmsPimSync(int folderId, Connection conn) {
		super(conn, "SMS_SYNC_KEY", new SmsdbOperator(folderId, conn),
				new SmsOperator(), DATA_TYPE);
		mConn = conn;
		mFolderId = folderId;
	}

	public static SmsPimSync pimSync(Connection conn, String path) {
		return new SmsPimSync(IdParser.getId(path), conn);
	}

	/**
	 * 根据设备名和设备端路径获取对应的服务器端同步路径。
	 * 
	 * @param deviceName
	 *            String 设备名
	 * @param path
	 *            String 设备端的路径
	 * @param conn
	 *            Connection 数据库连接
	 * @return 对应的服务器端的同步路径。
	 */
	public static String convertServerPath(String deviceName, String path,
			Connection conn) throws SQLException {
		// Passes the folder ID parsed from the device path to MessageTables.Sms.
		return MessageTables.Sms.getServerSyncPath(deviceName,
				IdParser.getId(path), conn);
	}
	
	/**
	 * Returns ID and sync key pairs for SMS rows in this folder, sorted by ID; an empty folder
	 * gives an empty list.
	 */
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ArrayList<IdSyncKey> currentItems = null;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID,SYNC_KEY FROM SMS_SYNC_KEY "
						+ "WHERE ID IN (SELECT ID FROM SMS WHERE " +
								"FOLDER_ID=?) "
						+ "ORDER BY ID");
		try {
		stat.setInt(1, mFolderId);
		ResultSet result = stat.executeQuery();

		// getFetchSize is a driver fetch hint, not a row count; here it only sets the starting
		// capacity, and the list grows as rows are added.
		int itemsListSize = result.getFetchSize();
		currentItems = new ArrayList<IdSyncKey>(itemsListSize);
		while (result.next()) {
			currentItems.add(new IdSyncKey(result.getInt(1), result.getInt(2)));
		}
		result.close();
		} finally {
			stat.close();
		}
		return currentItems;
	}

}
