package oms.ods.syncml.datastore;

import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;

/**
 * The server side of one sync session with a device sync source, driven by SyncMLServer.
 */
public interface IServerDatastore {

	public String getName();

	/** Number of server changes to send. */
	public int getNoc();

	/** Called once the alert is accepted, before the device's changes arrive. */
	public void prepareForSync();

	/** Builds the list of server changes to send. */
	public void prepareSyncServer();

	public void handleSyncingItemStatus(TagStatus status);

	/** result 0 is success. */
	public void syncEnd(int result);

	/** The next server change, or null when all are sent. */
	public ISyncServerItem getNextSyncItem();

	/** Keeps a sent item until its status arrives. */
	public void putSentItem(ISyncServerItem item);

	/** Returns the SyncML status code. */
	public int addItem(TagItem item);

	public void handleMap(TagMapItem item);

	/** Returns the SyncML status code. */
	public int deleteItem(TagItem item);

	/** Returns the SyncML status code. */
	public int replaceItem(TagItem item);

	public void release();
}
