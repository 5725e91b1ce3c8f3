/*
 * Only callbacks returning nothing: five take no argument and seven take one int, so an
 * implementation learns of progress solely through these calls.
 */
package oms.syncml.ds.client;

/**
 * Progress of a client sync, reported by its datastore.
 */
public interface ISyncListener {
	void setPhase(int phase);

	void pleaseWaiting();

	void checkingLocalData();

	void analyzeDeviceItem();

	void setLocalNoc(int localNoc);

	void setServerNoc(int serverNoc);

	void setCurrentDeviceSize(int itemsListSize);

	void handleLocal();

	void handleServer(int serverNoc);

	void setDeleteAllCount(int delAllCount);

	void deletedOneItemOfAll();

	void endSync(int resultCode);
}
