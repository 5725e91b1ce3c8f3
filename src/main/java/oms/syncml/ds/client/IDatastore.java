package oms.syncml.ds.client;

import java.util.List;

import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

/**
 * The client side of one sync source, driven by DsOperator: its anchors and mode, its changes to
 * send, and the server's changes applied to it.
 */
public interface IDatastore {
	/** The alert code 200-205. */
	int getSyncMode();

	void setSyncMode(int mode);

	long getLastAnchor();

	long getNextAnchor();

	void updateLastAnchor(long anchor);

	/** The local URI of the source. */
	String getName();

	/** The server's URI of the source. */
	String getServerUri();

	/** Number of local changes to send; valid after prepareSync. */
	int getNoc();

	/** Called once the server's mode is known, before any change is sent or applied. */
	void prepareSync(TagDevInf serverInf);

	/** The next local change, or null when all are sent. */
	ISyncClientItem getNextSyncItem();

	/** Keeps a sent item until its status arrives. */
	void putSentItem(ISyncClientItem item);

	void handleSyncingItemStatus(TagStatus status);

	/** Returns the SyncML status code. */
	int addItem(TagItem item);

	/** Returns the SyncML status code. */
	int replaceItem(TagItem item);

	/** Returns the SyncML status code. */
	int deleteItem(TagItem item);

	/** Local id (Source) to server id (Target) of the items added from the server. */
	List<TagMapItem> mappings();

	/** Forgets the mappings once they are sent. */
	void delMap();

	/** result 0 is success, 1 canceled, 2 failed. */
	void syncEnd(int result);
}
