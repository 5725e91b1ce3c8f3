package oms.ods.syncml.datastore;

/**
 * The outcome of IPimSyncInterface.slowSyncAdd.
 */
public class SlowSyncAddResult {
	/** 0 added, 1 client won (stored item updated), 2 same item, 3 failed, 4 server won. */
	public int action;
	/** Server id of the added or matched item. */
	public String id;
}
