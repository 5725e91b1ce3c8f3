/*
 * Serves one device sync source on the SyncML server side. It applies the device's add, replace,
 * delete and map commands to a PIM backend through mPimSync, and keeps the MAP table, which pairs
 * server item ids with device item ids and a sync key for each. For the other direction,
 * prepareSyncServer compares the backend's current keys with the MAP rows to build a change list,
 * and getNextSyncItem walks it. putSentItem parks each sent item until handleSyncingItemStatus
 * matches the device's status to it. Every outcome is counted through mSyncLog, and syncEnd saves
 * the device's next anchor only on result 0.
 */
package oms.ods.syncml.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.IServerSyncLogListener;
import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.ServerIdSyncKey;
import oms.sync.OrderedObjectSelection;
import oms.sync.SelectionComparor;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;

/**
 * All state is for one session of one sync source: the three pending maps and the change list
 * inside mRecordManager are built fresh for each instance.
 */
public class GeneralServerDatastore implements IServerDatastore {
	private final static String TAG = "GeneralDatastore";
	/** Data access interface implement */
	private IPimSyncInterface mPimSync;

	/**
	 * The sync mode drives branching: 203 wipes backend content, 201, 203 and 205 clear the MAP
	 * rows, and 202 and 203 send no server changes.
	 */
	private int mSyncMode;
	/**
	 * Written to DEVICE_SYNC_SOURCES.ARCHOR only when syncEnd gets result 0, so a failed session
	 * keeps the old anchor.
	 */
	private String mDeviceNextAnchor;

	private IServerSyncListener mListener;
	private IServerSyncLogListener mSyncLog;
	/**
	 * Shared by every query here; each one filters on mSyncSourceId, so one MAP table holds the
	 * rows of many sync sources.
	 */
	private Connection mConn;
	private int mSyncSourceId;

	private RecordManager mRecordManager;

	/** Items sent to the device for add/delete/update, waiting for their status. */
	private HashMap<String, ISyncServerItem> mAddPutItemsHash;
	/**
	 * Add items are keyed by their source URI, while the delete and update maps are keyed by
	 * target URI, matching the refs handleSyncingItemStatus uses for each command.
	 */
	private HashMap<String, ISyncServerItem> mDelPutItemsHash;
	private HashMap<String, ISyncServerItem> mUpdatePutItemsHash;
	
	/**
	 * Only stores its arguments and creates empty maps; no database or backend work happens until
	 * prepareForSync.
	 */
	public GeneralServerDatastore(IPimSyncInterface pimSync, Connection conn,
			int syncSourceId, String nextAnchor, int syncMode, IServerSyncListener Listener,
			boolean isOdsServer, IServerSyncLogListener syncLog) {
		mPimSync = pimSync;
		mConn = conn;
		mSyncSourceId = syncSourceId;
		mDeviceNextAnchor = nextAnchor;
		mSyncMode = syncMode;
		mRecordManager = new RecordManager();	
		mAddPutItemsHash = new HashMap<String, ISyncServerItem>();
		mDelPutItemsHash = new HashMap<String, ISyncServerItem>();
		mUpdatePutItemsHash = new HashMap<String, ISyncServerItem>();
		mListener = Listener;
		mSyncLog = syncLog;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getNoc() {
		// Delegates to the change list, so prepareSyncServer must have run first; modes 202 and
		// 203 report 0.
		return mRecordManager.getNoc();
	}

	@Override
	public void prepareForSync() {
		// The start time is stamped before backend init and any wipe, so the logged session
		// includes them.
		mSyncLog.syncBegin(mSyncMode);
		mPimSync.init();
		// Mode 203 empties the backend, and the MAP rows are cleared just below, so every incoming
		// device item then has no server id and goes through slowSyncAdd.
		switch (mSyncMode) {
		case 203:
			deleteAllContent();
			break;
		default:
			break;
		}
		// A failure to clear MAP is only printed; preparation goes on with the old rows.
		try {
			mRecordManager.prepareSyncClient(mSyncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void prepareSyncServer() {
		// builds the change list used by getNoc() and getNextSyncItem()
		try {
			// An SQL error during the comparison is printed and leaves the new strategy with empty
			// lists, so nothing is sent.
			mRecordManager.prepareSync(mSyncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

	private void deleteAllContent() {
		mPimSync.deleteAll();
	}

	@Override
	public void handleSyncingItemStatus(TagStatus status) {
		// putSentItem keys add items by source URI and the rest by target URI, so Add statuses are
		// matched through SrcRef and Replace or Delete through TgtRef.
		boolean isAdd = "Add".equals(status.getCmd());
		List<String> refs = isAdd ? status.getSrcRef() : status.getTgtRef();
		if (refs == null || refs.size() == 0) {
			// no SrcRef (Add) or TgtRef: match by the status items, or else by the sent items
			if (status.getItems() != null && status.getItems().size() != 0) {
				for (TagItem item: status.getItems()) {
					setSyncingItemStatus(status.getCmd(), 
							(isAdd ? item.getSrcLocUri() : item.getTarLocUri()),
							status.getStatus());
				}
			} 
			else {
				HashMap<String, ISyncServerItem> maps = null;
				if ("Add".equals(status.getCmd())) {
					maps = mAddPutItemsHash;
				}
				else if ("Delete".equals(status.getCmd())) {
					maps = mDelPutItemsHash;
				}
				else if ("Replace".equals(status.getCmd())) {
					maps = mUpdatePutItemsHash;
				}
				
				// the map is changed while iterating, so restart after each hit
				do {
					boolean tryAgain = false;
					// Worked case: pending deletes "a" and "b" with no refs; pass one settles "a"
					// and restarts, pass two settles "b", pass three finds the map empty and
					// leaves. For Add, a pass that matches no pending key also ends the loop.
					for (ISyncServerItem item: maps.values()) {
						if (setSyncingItemStatus(status.getCmd(), 
								(isAdd ? item.getSrcLocUri() : item.getTagLocUri()),
								status.getStatus()) == true) {
							tryAgain = true;
							break;
						}
					}
					if (tryAgain == false) {
						break;
					}
				} while (true);
			}
		}
		// Null refs stop here; an empty list falls through, but its loops below do nothing.
		if (refs == null) {
			return;
		}
		// Each ref gets the same status code, so one status can settle several pending items.
		if (isAdd) {
			for (String src: status.getSrcRef()) {
				setSyncingItemStatus(status.getCmd(), src, status.getStatus());
			}
		}
		else {
			for (String tag: status.getTgtRef()) {
				setSyncingItemStatus(status.getCmd(), tag, status.getStatus());
			}
		}
	}

	/**
	 * Returns true when the status was consumed: Add only when the key is pending, while Replace
	 * and Delete always return true and act even on an unknown key.
	 */
	private boolean setSyncingItemStatus(String cmd, String key, int status) {
		if ("Add".equals(cmd)) {
			ISyncServerItem item = mAddPutItemsHash.get(key);
			if (item != null) {
				// 201 counts a successful client add, other failure codes a failed one; a success
				// code other than 201 removes the item without counting it.
				if (status == 201) {
					mSyncLog.clientAdd(true);
				}
				else if (StatusValue.isSuccess(status) == false)
					mSyncLog.clientAdd(false);
				mAddPutItemsHash.remove(key);
				
				return true;
			}
		}
		else if ("Replace".equals(cmd)) {
			try {
				// Replace keys are device ids; MAP turns one into a server id, and the backend's
				// current sync key is stored so the next comparison sees the item as unchanged.
				String serverId = getServerId(key);
				if (serverId != null && StatusValue.isSuccess(status)) {
					String syncKey = getSyncKey(serverId);
					mRecordManager.update(serverId, syncKey);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The pending entry is dropped and the result counted even when the lookup fails or
			// the status is an error.
			mUpdatePutItemsHash.remove(key);
			mSyncLog.clientModify(StatusValue.isSuccess(status));
			return true;
		}
		else if ("Delete".equals(cmd)) {
			// The MAP row for that device id is removed whatever the status code.
			mDelPutItemsHash.remove(key);
			mRecordManager.delete(key);
			mSyncLog.clientDel(StatusValue.isSuccess(status));
			return true;
		}
		return false;
	}

	/**
	 * Writes mDeviceNextAnchor to this source's row; the finally block closes the statement even
	 * when the update throws.
	 */
	private void updateLastAnchor() throws SQLException {
		PreparedStatement stat = mConn.prepareStatement(
		"UPDATE DEVICE_SYNC_SOURCES SET ARCHOR=? WHERE (ID=?)");
		try {
			stat.setString(1, mDeviceNextAnchor);
			stat.setInt(2, mSyncSourceId);
			stat.executeUpdate();
		} finally {
			stat.close();
		}
	}

	@Override
	public void syncEnd(int result) {
		// Only result 0 saves the anchor; the log record is closed for every result.
		if (result == 0) { // success
			try {
				updateLastAnchor();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (mSyncLog != null) {
			mSyncLog.syncEnd(result);
		}
	}

	/**
	 * The backend supplies the sync key for a server id; MAP stores it, and later comparisons use
	 * it to detect server-side changes.
	 */
	private String getSyncKey(String serverId) throws SQLException {
		return mPimSync.getSyncKey(serverId);
	}

	@Override
	public ISyncServerItem getNextSyncItem() {
		ISyncServerItem item = null;
		// Items whose isValid is false, such as an add or replace without content, are skipped;
		// null means the change list is used up.
		do {
			item = mRecordManager.getNextSync();
		} while (item!= null && item.isValid() == false);
		return item;
	}

	@Override
	public void putSentItem(ISyncServerItem item) {
		// Codes 0, 1 and 2 are add, replace and delete; a second item with the same key overwrites
		// the first in its map.
		switch (item.getCmd()) {
		case 0: // add
			mAddPutItemsHash.put(item.getSrcLocUri(), item);
			break;
		case 1: // replace
			mUpdatePutItemsHash.put(item.getTagLocUri(), item);
			break;
		case 2: // delete
			mDelPutItemsHash.put(item.getTagLocUri(), item);
			break;
		default:
			break;
		}
	}

	@Override
	public int addItem(TagItem item) {
		// Stays 500 and is returned at once when the data is missing or not binary.
		int status = 500;
		String id = null;
		try {
			if (item.getData() == null || !(item.getData() instanceof TagDataBinary))
				return status;
			// an item that is already mapped is updated instead of added
			String serverId = getServerId(item.getSrcLocUri());
			if (serverId == null) {
				//Slow Sync interface will be used
				SlowSyncAddResult result = mPimSync.slowSyncAdd(
						((TagDataBinary) item.getData()).data(), mSyncSourceId);				
				if (result != null) {
					// The backend action picks the status: 0 gives 201, and 1 and 2 give 200, each
					// with a new MAP row. Action 3 gives 500. Action 4 gives 200 with sync key "0"
					// but leaves id null, so it is counted as a failed add. A null result or an
					// unknown action stays 500.
					switch (result.action) {
					case 0:
						mListener.handlePhone(0);
						mRecordManager.add(result.id, item.getSrcLocUri(), getSyncKey(result.id));
						status = 201;
						id = result.id;
						break;
					case 1:
						mListener.handlePhone(1);
						mRecordManager.add(result.id, item.getSrcLocUri(), getSyncKey(result.id));
						status = 200;
						id = result.id;
						break;
					case 2:
						mRecordManager.add(result.id, item.getSrcLocUri(), getSyncKey(result.id));
						status = 200;
						id = result.id;
						mListener.handlePhone(3);
						break;
					case 3:
						status = 500;
						break;
					case 4:
						mRecordManager.add(result.id, item.getSrcLocUri(), "0");
						status = 200;
					    break;
					}
				}
				if (id == null) {
					mSyncLog.serverAdd(false);
				}
				else {
					// Among the 200 cases only action 1 is counted, as a server modify; actions 2
					// and 4 add nothing here.
					if (status == 201) {
						mSyncLog.serverAdd(true);
					}
					else if (status == 200) {
						if (result.action == 1)
							mSyncLog.serverModify(true);
					}
				}
			}
			else {
				//it is an update here
				boolean replaceResult = mPimSync.update(serverId, 
						((TagDataBinary)item.getData()).data());
				// Refreshing the MAP sync key after the write keeps this device-made change from
				// being sent back as a server change.
				if (replaceResult) {
					status = 200;
					String syncKey = getSyncKey(serverId);
					mRecordManager.update(serverId, syncKey);
					mSyncLog.serverModify(true);
				}
				else {
					mSyncLog.serverModify(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		return status;
	}

	@Override
	public void handleMap(TagMapItem item) {
		// The map pairs the server id (target) with the device id (source); storing the current
		// backend key makes the next comparison treat the item as unchanged.
		String serverId = item.Target.LocURI;
		try {
			mRecordManager.add(serverId, item.Source.LocURI, getSyncKey(serverId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the server id of the first MAP row for this source and device id, or null when
	 * unmapped; addItem uses null to choose add over update.
	 */
	private String getServerId(String deviceId) throws SQLException {
		String serverId = null;
		PreparedStatement stat = mConn.prepareStatement(
			"SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=? AND CLIENT_ITEM_ID=?)");
		stat.setInt(1, mSyncSourceId);
		stat.setString(2, deviceId);
		ResultSet result = stat.executeQuery();
		if (result.next()) {
			serverId = result.getString(1);
		}
		result.close();
		stat.close();
		return serverId;
	}

	@Override
	public int deleteItem(TagItem item) {
		// The listener is told of a delete before any work, even if the item turns out to be
		// unmapped or the delete fails.
		mListener.handlePhone(2);
		int status = 500;
		boolean result = false;
		try {
			String deviceId = item.getSrcLocUri();
			String serverId = getServerId(deviceId);
			// no mapped server item: treated as already deleted
			if (serverId != null) {
				result = mPimSync.delete(serverId);
			}
			else {
				result = true;
			}
			if (result) {
				mRecordManager.delete(deviceId);
				status = 200;
				mSyncLog.serverDel(true);
			}
			else {
				mSyncLog.serverDel(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public int replaceItem(TagItem item) {
		// Unlike addItem, an unmapped device id is not added: replaceResult stays false and the
		// status is 500.
		mListener.handlePhone(1);
		int status = 500;
		boolean replaceResult = false;
		try {
			if (item.getData() != null &&
					item.getData() instanceof TagDataBinary) {
				String deviceId = item.getSrcLocUri();
				String serverId = getServerId(deviceId);
				if (serverId != null) {
					replaceResult = mPimSync.update(serverId, 
							((TagDataBinary)item.getData()).data());
				}
				if (replaceResult) {
					status = 200;
					String syncKey = getSyncKey(serverId);
					mRecordManager.update(serverId, syncKey);
					mSyncLog.serverModify(true);
				}
				else {
					mSyncLog.serverModify(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void release() {
		mPimSync.release();
	}
	
	/**
	 * Lets OrderedObjectSelection relate a current backend key (IdSyncKey) to a MAP row
	 * (ServerIdSyncKey): compareKey orders them by server id with String.compareTo, and
	 * compareHash reports equal sync keys.
	 */
	private static class ServerSelectionComparor implements 
		SelectionComparor {
		
		@Override
		public boolean compareHash(Object cur, Object pre) {
			if (((IdSyncKey)cur).syncKey.compareTo(((ServerIdSyncKey)pre).syncKey) == 0)
				return true;
			return false;
		}

		@Override
		public int compareKey(Object cur, Object pre) {
			return ((IdSyncKey)cur).id.compareTo(((ServerIdSyncKey)pre).serverId);
		}
	}
		

	/**
	 * Loads every MAP row of this source as server id, device id and sync key, in the order the
	 * database returns them; these are the previous state for the comparison.
	 */
	List<ServerIdSyncKey> getPrevious() throws SQLException {
		List<ServerIdSyncKey> keys = new ArrayList<ServerIdSyncKey>();
		PreparedStatement preStat = mConn.prepareStatement(
		"SELECT SERVER_ITEM_ID,CLIENT_ITEM_ID,SYNC_KEY FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)");
		preStat.setInt(1, mSyncSourceId);
		ResultSet result = preStat.executeQuery();
		while(result.next()) {
			keys.add(new ServerIdSyncKey(result.getString(1),
					result.getString(2), result.getString(3)));
		}
		result.close();
		preStat.close();
		return keys;
	}
	
	/**
	 * Owns the MAP writes and the change-list strategy; add and delete print and swallow SQL
	 * errors, while reset and update throw them to the caller.
	 */
	private class RecordManager {
		private IFillModified fillModified;
		
		public RecordManager() {}
		
		/**
		 * Clears the mapping records of this sync source for
		 * sync modes 201, 203 and 205.
		 * @param syncMode
		 * @throws SQLException 
		 */
		public void prepareSyncClient(int syncMode) throws SQLException {
			if (syncMode == 201 ||
				syncMode == 203 ||
				syncMode == 205) {
				reset();
			}
		}

		private void reset() throws SQLException {
			PreparedStatement stat = mConn.prepareStatement(
				"DELETE FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)");
			stat.setInt(1, mSyncSourceId);
			stat.executeUpdate();
			stat.close();
		}
		
		/**
		 * No existing row is checked first; a duplicate pair is inserted again or rejected by the
		 * database, and a rejection is only printed.
		 */
		public void add(String serverId, String deviceId, String syncKey) {
			PreparedStatement insertStat = null;
			try {
				insertStat = mConn.prepareStatement("INSERT INTO MAP " +
					"(DEVICE_SYNC_SOURCE_ID,SERVER_ITEM_ID,CLIENT_ITEM_ID,SYNC_KEY) " +
					"VALUES (?,?,?,?)");
				try {
					insertStat.setInt(1, mSyncSourceId);
					insertStat.setString(2, serverId);
					insertStat.setString(3, deviceId);
					insertStat.setString(4, syncKey);
					insertStat.executeUpdate();
				} finally {
					insertStat.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}

		/**
		 * Removes every row with this device id in this source; SQL errors are printed, not
		 * thrown.
		 */
		public void delete(String deviceId) {
			try {
				PreparedStatement insertStat = mConn.prepareStatement("DELETE FROM MAP " +
					"WHERE (DEVICE_SYNC_SOURCE_ID=? AND CLIENT_ITEM_ID=?)");
				try {
					insertStat.setInt(1, mSyncSourceId);
					insertStat.setString(2, deviceId);
					insertStat.executeUpdate();
				} finally {
					insertStat.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}

		/**
		 * Matches by server id, so every row with that id in this source gets the new key;
		 * matching zero rows is not reported.
		 */
		public void update(String serverId, String syncKey) throws SQLException {
			PreparedStatement insertStat = mConn.prepareStatement("UPDATE MAP " +
				"SET SYNC_KEY=? WHERE (DEVICE_SYNC_SOURCE_ID=? AND SERVER_ITEM_ID=?)");
			try {
				insertStat.setString(1, syncKey);
				insertStat.setInt(2, mSyncSourceId);
				insertStat.setString(3, serverId);
				insertStat.executeUpdate();
			} finally {
				insertStat.close();
			}
		}
		
		/**
		 * fillModified is set only by prepareSync, which must run before this and getNoc.
		 */
		public ISyncServerItem getNextSync() {
			return fillModified.getNext();
		}
		
		public int getNoc() {
			return fillModified.getNumberOfChange();
		}
		
		/**
		 * Modes 202 and 203 send nothing to the device; all other modes compute real changes.
		 */
		public void prepareSync(int syncMode) throws SQLException {
			switch (syncMode) {
			case 202:
			case 203:
				fillModified = new SuperNoFillModified();
				break;
			default:
				fillModified = new SuperFillModified();
				break;
			}
			fillModified.init();
		
		}
		
		private class SuperNoFillModified implements IFillModified {

			SuperNoFillModified() {
			}
			
			@Override
			public ISyncServerItem getNext() {
				return null;
			}

			@Override
			public int getNumberOfChange() {
				return 0;
			}

			@Override
			public void init() {
			}
			
		}
		
		/**
		 * The three lists come from one comparison, and each has its own cursor so getNext can
		 * hand them out in a fixed order.
		 */
		private class SuperFillModified implements IFillModified {
			private List<ServerIdSyncKey> mDeletedItems = new ArrayList<ServerIdSyncKey>();
			private List<IdSyncKey> mAddedItems = new ArrayList<IdSyncKey>();
			private List<AbstractMap.SimpleEntry> mUpdatedItems = 
				new ArrayList<AbstractMap.SimpleEntry>();
			private int mDeletedPos, mAddedPos, mUpdatedPos;

			SuperFillModified() {
			}

			@Override
			public ISyncServerItem getNext() {
				ISyncServerItem item = null;
				// Deletes go first, then updates, then adds: with 1 delete, 2 updates and 1 add,
				// calls 1 to 4 return them in that order and call 5 returns null.
				if (mDeletedPos < mDeletedItems.size()) {
					item = 
					mPimSync.genDeleteItem(mDeletedItems.get(mDeletedPos).clientId);
					mDeletedPos++;
				}
				else if (mUpdatedPos < mUpdatedItems.size()) {
					// A modified entry holds its MAP row as the value, which gives both the server
					// and the device id for the update item.
					ServerIdSyncKey pair = 
						(ServerIdSyncKey) mUpdatedItems.get(mUpdatedPos).getValue();
					item = mPimSync.genUpdateItem(pair.serverId, pair.clientId);
					mUpdatedPos++;
				}
				else if (mAddedPos < mAddedItems.size()){
					item =
					mPimSync.genAddItem(mAddedItems.get(mAddedPos).id);
					mAddedPos++;
				}
				return item;
			}

			@Override
			public int getNumberOfChange() {
				// Counted before any item is generated, so it includes items that getNextSyncItem
				// later skips as invalid.
				return mDeletedItems.size() + mAddedItems.size() + mUpdatedItems.size();
			}

			@Override
			public void init() throws SQLException {
				// The backend's current item count is reported to the listener before the
				// comparison.
				List<IdSyncKey> currentItems = mPimSync.getCurSyncKeys();
				mListener.setCurrentServerSize(currentItems.size());
				List<ServerIdSyncKey> previousItems = getPrevious();
				OrderedObjectSelection selection = 
					new OrderedObjectSelection(new ServerSelectionComparor());
				// Deleted entries come back as MAP rows and added ones as current keys, so getNext
				// reads clientId from the first and id from the second.
				selection.selection(currentItems, previousItems);
				mDeletedItems = selection.getDeleted();
				mAddedItems = selection.getAdded();
				mUpdatedItems = selection.getModified();
			}	
		}
	}

	/**
	 * init fills the change list, and getNext returns null once it is used up.
	 */
	private interface IFillModified {
		ISyncServerItem getNext();
		int getNumberOfChange();
		void init() throws SQLException;
	}
}
