/*
 * Drives the server side of one SyncML session against a database Connection, keeping per-session
 * state in instance fields. checkCred decodes Basic credentials, resolves the user by the target
 * URI and registers or refreshes the device row. handleAlert then needs that accepted state: it
 * maps the alerted path to a local store, finds or creates the device-sync-source row and picks
 * the sync mode by comparing anchors. getDatastore finally builds a GeneralServerDatastore from
 * those fields, so the calls must come in that order.
 */
package oms.ods.syncml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oms.ods.plugin.outlook.server.CalendarOutlookServerPimSync;
import oms.ods.plugin.outlook.server.ContactsOutlookServerPimSync;
import oms.ods.plugin.outlook.server.NotesOutlookServerPimSync;
import oms.ods.plugin.outlook.server.TasksOutlookServerPimSync;
import oms.ods.syncml.datastore.GeneralServerDatastore;
import oms.ods.syncml.datastore.IPimSyncInterface;
import oms.ods.syncml.datastore.IServerDatastore;
import oms.ods.syncml.datastore.SyncLogListener;
import oms.ods.syncml.datastore.bookmark.BookmarkInterface;
import oms.ods.syncml.datastore.calendar.EventInterface;
import oms.ods.syncml.datastore.contacts.ContactsPimSync;
import oms.ods.syncml.datastore.email.EmailInterface;
import oms.ods.syncml.datastore.email.account.EmailAccountInterface;
import oms.ods.syncml.datastore.email.folder.EmailFolderInterface;
import oms.ods.syncml.datastore.mms.MmsInterface;
import oms.ods.syncml.datastore.msgfolder.MsgFolderPimSync;
import oms.ods.syncml.datastore.notes.NotesInterface;
import oms.ods.syncml.datastore.sms.SmsPimSync;
import oms.ods.syncml.datastore.tasks.TasksInterface;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagSyncHdr;

import org.apache.commons.codec.binary.Base64;

public class DeviceOperator {
	
	private Connection mConn;
	private int mUserId;
	private int mDeviceId;
	/**
	 * Keeps its previous value, 0 on a fresh instance, when no DATA_STORE row matches the local
	 * path.
	 */
	private int mDataStoreId;
	private int mDeviceSyncSourceId;
	private String mDeviceName;
	/**
	 * Holds the last status from checkCred (212, 401 or 407); authAccepted and passInit read it
	 * later.
	 */
	private int mCheckCredResult;
	private String mDeviceNextAnchor;
	private int mSyncMode;
	private String mServerSyncDataPath;
	private String mDeviceSyncDataPath;
	private String mLocalSyncDataPath;
	/**
	 * Set only after handleAlert finishes its database work without an SQLException.
	 */
	private boolean mAlertPass;
	private IServerSyncLogListener mSyncLogListener;
	
	public DeviceOperator(Connection conn) {
		mConn = conn;
	}
	
	public int getSyncMode() {
		return mSyncMode;
	}
	
	/**
	 * Valid only after getDatastore has built a datastore; before that the listener field is still
	 * null.
	 */
	public int getSavedLogId() {
		return mSyncLogListener.getSavedLogId();
	}
	
	/**
	 * check user by the server UUID
	 *
	 * @param serverUuid
	 * @param userName
	 * @param password
	 * @return true if success, or fail
	 * @throws SQLException
	 */
	private boolean checkUser(String serverUuid, String userName, String password) throws SQLException {
		boolean retValue = false;
		// Only the UUID is matched here; a row found sets mUserId, which deviceConnect uses
		// afterwards.
		PreparedStatement stat = mConn.prepareStatement("SELECT ID FROM USERS WHERE (UUID=?)");
		try {
			stat.setString(1, serverUuid);		
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				mUserId = result.getInt(1);
				retValue = true;
			}
		} finally {
			stat.close();
		}

		return retValue;
	}
	
	/**
	 * Returns 407 when the header has no Cred, 401 when no user matches the target URI, and 212 on
	 * success, after which the device is connected.
	 */
	public int checkCred(TagSyncHdr reqSyncHdr) throws SQLException {
		TagCred cred = reqSyncHdr.Cred;		
		if (cred != null) {
			String userName = null;
			String password = null;
			if (cred.Data != null) {						
				TagDataBinary data = (TagDataBinary)(cred.Data.PcData);
				// The credential bytes are Base64 text; decoded "user:pw" splits at the first
				// colon into "user" and "pw", while "user" with no colon leaves password null.
				String b64 = new String(data.data());				
				String usernamePassword = new String(Base64.decodeBase64(b64));
				int atColon = usernamePassword.indexOf(':');
				if (atColon >= 0) {
					userName = usernamePassword.substring(0, atColon);
					password = usernamePassword.substring(atColon + 1);
				} else {
					userName = usernamePassword;
				}
			}

			// The target LocURI is used as the server UUID that identifies the user.
			if (checkUser(reqSyncHdr.Target.LocURI, userName,
				password)) {
				mCheckCredResult = 212;
				mDeviceName = reqSyncHdr.Source.LocURI;
				
				// Needs mDeviceName and mUserId already set, since both are keys of the DEVICES
				// lookup and insert.
				deviceConnect();				
			} else {
				mCheckCredResult = 401;
			}
		} else {
			mCheckCredResult = 407;
		}

		return mCheckCredResult;
	}

	/**
	 * Connect a device, if the device hasn't been connect, insert one for it.
	 * otherwise update the LAST_CONNECT field for the last connect time
	 *
	 * @throws SQLException
	 */
	private void deviceConnect() throws SQLException {
		// A device is identified by its name together with its user, so the same name under two
		// users gives two rows.
		PreparedStatement getStat = mConn.prepareStatement(
			"SELECT ID FROM DEVICES WHERE (DEVICE_NAME=? AND USER_ID=?)");
		try {
			getStat.setString(1, mDeviceName);
			getStat.setInt(2, mUserId);
			ResultSet result = getStat.executeQuery();
			if (result.next()) {
				mDeviceId = result.getInt(1);
			} else {
				mDeviceId = 0;
			}
			result.close();
		} finally {
			getStat.close();
		}

		// mDeviceId of 0 means no row was found; an existing row only gets LAST_CONNECT refreshed
		// to the current time in milliseconds.
		if (mDeviceId != 0) {
			PreparedStatement updateStat = mConn.prepareStatement(
				"UPDATE DEVICES SET LAST_CONNECT=? WHERE (ID=?)");
			try {
				updateStat.setLong(1, System.currentTimeMillis());
				updateStat.setInt(2, mDeviceId);
				updateStat.executeUpdate();
			} finally {
				updateStat.close();
			}
		} else {
			PreparedStatement insertStat = mConn.prepareStatement(
				"INSERT INTO DEVICES (DEVICE_NAME,USER_ID,LAST_CONNECT) VALUES (?,?,?)",
				Statement.RETURN_GENERATED_KEYS);
			try {
				insertStat.setString(1, mDeviceName);
				insertStat.setInt(2, mUserId);
				insertStat.setLong(3, System.currentTimeMillis());
				insertStat.executeUpdate();
				ResultSet result = insertStat.getGeneratedKeys();
	            if (result.next()) {
	            	// The generated key is read as a string and parsed, so mDeviceId stays 0 if
	            	// the driver returns no key.
	            	mDeviceId = Integer.parseInt(result.getString(1));
	            }
	            result.close();
			} finally {
				insertStat.close();
			}
		}
	}

	/**
	 * Prefixes are tested from most to least specific: "./email_folder/x" and "./email_account"
	 * would also match "./email", so they must come first.
	 */
	private String convertServerPath(String path) throws SQLException {
		if (path.startsWith("./email_folder")) {
			return EmailFolderInterface.convertServerPath(
				mDeviceName, path, mConn);
		} else if (path.startsWith("./email_account")) {
			return path;
		} else if (path.startsWith("./email")) {
			return EmailInterface.convertServerPath(mDeviceName, path, mConn);
		} else if (path.startsWith("./sms")) {
			return SmsPimSync.convertServerPath(mDeviceName, path, mConn);
		} else if (path.startsWith("./mms")) {
			return MmsInterface.convertServerPath(mDeviceName, path, mConn);
		} else {
			return path;
		}
	}
	
	/**
	 * Uses only the first item of the Alert; its target URI gives the server path and its source
	 * URI gives the device path.
	 */
	public int handleAlert(TagAlert tag, boolean forceSlowSync) {
		TagItem item = tag.Item.get(0);
		String anchorLast = null;
		
		// Without an accepted checkCred, this returns the stored credential status unchanged
		// instead of an alert status.
		if (!authAccepted()) {
			return mCheckCredResult;
		}
		
		try {
			mServerSyncDataPath = item.getTarLocUri();
			mLocalSyncDataPath = convertServerPath(mServerSyncDataPath);
			mDeviceSyncDataPath = item.getSrcLocUri();
			
			// The DATA_STORE row is looked up by the converted local path, not by the path the
			// device sent.
			PreparedStatement dataStoreQuery = mConn.prepareStatement(
				"SELECT ID FROM DATA_STORE WHERE (NAME=?)");
			try {
				dataStoreQuery.setString(1, mLocalSyncDataPath);
				ResultSet result = dataStoreQuery.executeQuery();
				if (result.next()) {
					mDataStoreId = result.getInt(1);
				}
				result.close();
			} finally {
				dataStoreQuery.close();
			}
			
			PreparedStatement deviceQueyStat = mConn.prepareStatement(
				"SELECT ID,ARCHOR FROM DEVICE_SYNC_SOURCES WHERE(device_id = ? and data_store_id=? )");			
			try {
				deviceQueyStat.setInt(1, mDeviceId);			
				deviceQueyStat.setInt(2, mDataStoreId);			
				ResultSet result = deviceQueyStat.executeQuery();				
				if (result.next()) {
					mDeviceSyncSourceId = result.getInt(1);
					anchorLast = result.getString(2);
				}
				result.close();
			} finally {
				deviceQueyStat.close();
			}
			

			// A first sync of this device and store pair gets a new row, so mDeviceSyncSourceId is
			// nonzero for the datastore built later.
			if (mDeviceSyncSourceId == 0) {
				PreparedStatement insertStat = mConn.prepareStatement(
					"INSERT INTO DEVICE_SYNC_SOURCES (DEVICE_ID,DATA_STORE_ID,LAST_TRY_SYNC) VALUES (?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
				try {
                    insertStat.setInt(1, mDeviceId);
                    insertStat.setInt(2, mDataStoreId);
                    insertStat.setLong(3, System.currentTimeMillis());
                    insertStat.executeUpdate();
                    ResultSet result = insertStat.getGeneratedKeys();
                    if (result.next()) {
                    	mDeviceSyncSourceId =
                    		Integer.parseInt(result.getString(1));
                    }
                    result.close();	
				} finally {
					insertStat.close();
				}				
			}
				
			// The item must carry Meta with an Anchor; its Next value is kept for the datastore to
			// store after the sync.
			TagAnchor deviceAnchor = item.Meta.Anchor;
			mDeviceNextAnchor = deviceAnchor.Next;
			
			/* compute sync mode here */

			// anchors do not match: fall back to slow sync unless the device asked for a one-way refresh
			int deviceAlertData = Integer.parseInt(tag.Data);
			// Stays 200 unless the device's requested mode has to be overridden below.
			int alertStatusData = 200;

			// Example: the stored anchor "5" equals the device's Last "5" and the device alerts
			// 200, so the mode is 200 with status 200. If the anchors differ, an alert of 200
			// becomes mode 201 with status 508, while an alert of 203 or 205 is kept as is.
			if (forceSlowSync
					|| deviceAnchor.Last == null
					|| anchorLast == null
					|| (!anchorLast.equals(deviceAnchor.Last))) {
				if (deviceAlertData == 203 || deviceAlertData == 205) {					
					mSyncMode = deviceAlertData;
				} else {	
					mSyncMode = 201; 
					if (deviceAlertData != 201) {
						alertStatusData = 508;
					}
				}
			} else {
				mSyncMode = deviceAlertData;
			}
			mAlertPass=true;
			return alertStatusData;
		} catch (SQLException e) {
			e.printStackTrace();
			// Any database failure during the alert is reported as 511, and mAlertPass stays
			// false.
			return 511;
		}
	}
	
	private boolean authAccepted() {
		if (mCheckCredResult == 212) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only four exact local paths are supported; any other path gives null.
	 */
	private IServerDatastore getOutlookDatastore(boolean syncWithPhone,
						     IServerSyncListener iSyncListener) {	
		IServerDatastore datastore = null;
		IPimSyncInterface pim = null;

		if ("./contacts".equals(mLocalSyncDataPath)) {
			pim = ContactsOutlookServerPimSync.pimSync(syncWithPhone, mConn);
		} else if ("./tasks".equals(mLocalSyncDataPath)) {
			pim = TasksOutlookServerPimSync.pimSync(mConn);
		} else if ("./event".equals(mLocalSyncDataPath)) {			
			pim = CalendarOutlookServerPimSync.pimSync(mConn);		
		} else if ("./notes".equals(mLocalSyncDataPath)) {
			pim = NotesOutlookServerPimSync.pimSync(mConn);	
		}
					
		if (pim != null) {
			// A new log listener is created for each datastore, so getSavedLogId reflects the most
			// recently built one.
			mSyncLogListener = new SyncLogListener(mDeviceSyncSourceId);
			datastore = new GeneralServerDatastore(pim, mConn,
					mDeviceSyncSourceId, mDeviceNextAnchor, mSyncMode,
					iSyncListener, false, mSyncLogListener);
		}

		return datastore;
	}
	
	/**
	 * storeType 1 selects the built-in stores and 2 the Outlook ones; any other value returns
	 * null.
	 */
	public IServerDatastore getDatastore(boolean syncWithPhone,int storeType,
			IServerSyncListener iSyncListener) {
		switch (storeType) {
		case 1:
			return getOdsDatastore(syncWithPhone, iSyncListener);
		case 2:
			return getOutlookDatastore(syncWithPhone, iSyncListener);
		}
		return null;	
	}
	

	/**
	 * Unlike the Outlook variant, sms, mms, email and email_folder are matched by prefix and
	 * receive the full path, so sub-paths reach the same handler.
	 */
	private IServerDatastore getOdsDatastore(boolean syncWithPhone,
			IServerSyncListener iSyncListener) {
		IServerDatastore datastore = null;
		IPimSyncInterface pim = null;

		if ("./contacts".equals(mLocalSyncDataPath)) {
			pim = ContactsPimSync.pimSync(syncWithPhone, mConn);
		} else if ("./tasks".equals(mLocalSyncDataPath)) {
			pim = new TasksInterface(mConn);
		} else if (mLocalSyncDataPath.startsWith("./sms")) {
			pim = SmsPimSync.pimSync(mConn, mLocalSyncDataPath);
		} else if ("./event".equals(mLocalSyncDataPath)) {
			pim = new EventInterface(mConn);
		} else if (mLocalSyncDataPath.startsWith("./mms")) {
			pim = MmsInterface.pimSync(mConn, mLocalSyncDataPath);
		} else if ("./msg_folders".equals(mLocalSyncDataPath)) {
			pim = new MsgFolderPimSync(mConn);
		} else if ("./email_account".equals(mLocalSyncDataPath)) {
			pim = new EmailAccountInterface(mConn);
		} else if (mLocalSyncDataPath.startsWith("./email_folder")) {
			pim = EmailFolderInterface.pimSync(mConn, mLocalSyncDataPath);
		} else if (mLocalSyncDataPath.startsWith("./email")) {
			pim = EmailInterface.pimSync(mConn, mLocalSyncDataPath);
		} else if ("./notes".equals(mLocalSyncDataPath)) {
			pim = new NotesInterface(mConn);
		} else if ("./bookmark".equals(mLocalSyncDataPath)) {
			pim = new BookmarkInterface(mConn);
		}

		if (pim != null) {
			mSyncLogListener = new SyncLogListener(mDeviceSyncSourceId);
			datastore = new GeneralServerDatastore(pim, mConn,
					mDeviceSyncSourceId, mDeviceNextAnchor, mSyncMode,
					iSyncListener, true, mSyncLogListener);
		}

		return datastore;
	}
	
	public boolean isAlertPass() {
		return mAlertPass;
	}
	
	/**
	 * Accepts a credential status of 200 as well as 212, but only once handleAlert has passed.
	 */
	public boolean passInit() {			
		if ((mCheckCredResult == 212 || mCheckCredResult == 200) && mAlertPass){
			return true;
		} else {
			return false;
		}	
	}

	public String getDeviceSyncDataPath(){
		return mDeviceSyncDataPath;
	}
	
	public String getSererSyncDataPath(){
		return mServerSyncDataPath;
	}
	
	public String getLocalDataPath(){
		return mLocalSyncDataPath;
	}
	
}
