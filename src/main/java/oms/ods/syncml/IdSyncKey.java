package oms.ods.syncml;

/**
 * Pairs an item id with its sync key, both stored as strings. Ordering compares ids as text, so
 * ids built from 9 and 10 sort "10" before "9".
 */
public class IdSyncKey implements Comparable<Object> {
	public String id;
	public String syncKey;
	
	public IdSyncKey(String id, String syncKey) {
		this.id = id;
		this.syncKey = syncKey;
	}
	
	public IdSyncKey(int id, int syncKey){
		this.id = Integer.toString(id);
		this.syncKey = Integer.toString(syncKey);
	}
	
	@Override
	public int compareTo(Object other) {
		// Any argument that is not an IdSyncKey throws ClassCastException.
		IdSyncKey o = (IdSyncKey) other;
		return this.id.compareTo(o.id);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the syncKey
	 */
	public String getSyncKey() {
		return syncKey;
	}
}
