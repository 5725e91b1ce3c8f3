/*
 * Attaches the sync engine to the folders of one email account. The account id is the single id
 * parsed from the sync path. Each instance supplies an EmailFolderOperator, a
 * VEmailFolderOperator, the text/xml type and the EMAIL_FOLDER_SYNC_KEY table. convertServerPath
 * resolves a device path to the server path for that same account.
 */
package oms.ods.syncml.datastore.email.folder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.EmailTables;

public class EmailFolderInterface extends GeneralPimSync {
	private Connection mConn;
	private int mAccountId;
	private static final String DATA_TYPE = "text/xml";
	public static EmailFolderInterface pimSync(Connection conn, String path) {
		return new EmailFolderInterface(conn, IdParser.getId(path));
	}

	/**
	 * Private, so the account id always comes from a path parsed in pimSync.
	 */
	private EmailFolderInterface(Connection conn, int account) {
		super(conn, "EMAIL_FOLDER_SYNC_KEY",
				new EmailFolderOperator(account, conn),
				new VEmailFolderOperator(), DATA_TYPE);
		mConn = conn;
		mAccountId = account;

	}

	/**
	 * Parses the path with the same single-id rule as pimSync, so both resolve the same account.
	 */
	public static String convertServerPath(String deviceName, String path,Connection conn) throws SQLException {
		return EmailTables.Folder.getServerSyncPath(deviceName, IdParser.getId(path),conn);

	}

	/**
	 * Returns keys only for folders whose ACCOUNT_ID matches this instance, in ascending ID order;
	 * an account with no folders gives an empty list.
	 */
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ArrayList<IdSyncKey> currentItems = null;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID,SYNC_KEY FROM EMAIL_FOLDER_SYNC_KEY"
						+ " WHERE ID IN (SELECT ID FROM EMAIL_FOLDER"
						+ " WHERE ACCOUNT_ID=?) ORDER BY ID");
		try {
		stat.setInt(1, mAccountId);
		ResultSet result = stat.executeQuery();
		// The fetch size is a driver hint rather than a row count and serves only as the starting
		// capacity.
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
