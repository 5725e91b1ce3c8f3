/*
 * Groups a server id, client id and sync key; compareTo orders instances by server id alone, so
 * sorting ignores the other two fields.
 */
package oms.ods.syncml;

public class ServerIdSyncKey implements Comparable<Object> {
	public String serverId;
	public String clientId;
	public String syncKey;
	
	public ServerIdSyncKey(String _serverId, String _clientId, String _syncKey) {
		this.serverId = _serverId;
		this.clientId = _clientId;
		this.syncKey = _syncKey;
	}
	public int compareTo(Object o) {
		ServerIdSyncKey data = (ServerIdSyncKey) o;
		return this.serverId.compareTo(data.serverId);
	}
	
	
}
