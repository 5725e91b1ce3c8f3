/*
 * Declares callbacks for the start and end of a sync by type, and for the outcome of each client
 * or server add, modify or delete.
 */
package oms.syncml.ds.client;

public interface ISyncLogInterface {
	void syncBegin(int type);
	void syncEnd(int type);
	
	void clientAdd(boolean result);
	void clientModify(boolean result);
	void clientDel(boolean result);
	
	void serverAdd(boolean result);
	void serverModify(boolean result);
	void serverDel(boolean result);
	
	
	
}
