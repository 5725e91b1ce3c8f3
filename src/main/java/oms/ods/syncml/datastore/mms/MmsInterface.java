package oms.ods.syncml.datastore.mms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.MessageTables;

/**
 * Syncs the MMS of one folder; the folder id is taken from the device path by IdParser. Items
 * are the WBXML records MmXmlHelp writes.
 */
public class MmsInterface extends GeneralPimSync {

	private final static String DATA_TYPE = "application/vnd.wap.mms-message";
	private Connection mConn;
	private int mFolderId;

	private MmsInterface(int folderId, Connection conn) {
		super(conn, "MMS_SYNC_KEY", new MmsOperator(folderId, conn),
				new VMmsOperator(), DATA_TYPE);
		mConn = conn;
		mFolderId = folderId;
	}

	public static MmsInterface pimSync(Connection conn, String path) {
		return new MmsInterface(IdParser.getId(path), conn);
	}

	/**
	 * The server sync path (./mms/N, N the server folder id) for a device path.
	 */
	public static String convertServerPath(String deviceName, String path,
			Connection conn) throws SQLException {
		return MessageTables.Mms.getServerSyncPath(deviceName,
				IdParser.getId(path), conn);
	}

	/**
	 * Returns only the sync keys of MMS rows in this folder, ascending by ID.
	 */
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID,SYNC_KEY FROM MMS_SYNC_KEY "
						+ "WHERE ID IN (SELECT ID FROM MMS WHERE FOLDER_ID=?) "
						+ "ORDER BY ID");
		try {
		stat.setInt(1, mFolderId);
		ResultSet result = stat.executeQuery();
		ArrayList<IdSyncKey> currentItems = new ArrayList<IdSyncKey>();
		while (result.next()) {
			currentItems.add(new IdSyncKey(result.getInt(1), result.getInt(2)));
		}
		result.close();
		return currentItems;
		} finally {
			stat.close();
		}
	}
}
