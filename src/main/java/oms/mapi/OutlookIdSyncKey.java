package oms.mapi;

/**
 * An item's entry id with its sync key, as Outlook lists a folder.
 */
public class OutlookIdSyncKey {
	public String id;
	public long key;

	public OutlookIdSyncKey(String id, long key) {
		this.id = id;
		this.key = key;
	}
}
