package oms.ods.syncml.datastore;

import java.sql.SQLException;
import java.util.List;

import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;

/**
 * The PC's store of one sync source as GeneralServerDatastore uses it. Ids are server ids.
 */
public interface IPimSyncInterface {

	/** Stores a device item; returns its server id, or null when nothing was added. */
	public String add(byte[] data);

	/** Slow sync: stores a device item unless the same item is already stored. */
	public SlowSyncAddResult slowSyncAdd(byte[] data, int syncSourceId);

	public boolean update(String serverId, byte[] data);

	public boolean delete(String serverId);

	public void deleteAll();

	public ISyncServerItem genAddItem(String serverId);

	public ISyncServerItem genDeleteItem(String deviceId);

	public ISyncServerItem genUpdateItem(String serverId, String deviceId);

	public void init();

	public void release();

	/** The current sync key of one item. */
	public String getSyncKey(String serverId) throws SQLException;

	/** Ids and sync keys of every item now stored. */
	public List<IdSyncKey> getCurSyncKeys() throws SQLException;
}
