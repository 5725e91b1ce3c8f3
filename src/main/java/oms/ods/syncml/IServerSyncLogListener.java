package oms.ods.syncml;

public interface IServerSyncLogListener {
	/** begin new sync; */
	public void syncBegin(int syncMode);
	
	/** end current sync; */
	public void syncEnd(int result);
	
	/** for update time sync ; */
	public void serverAdd(boolean sccess);
	
	/** for update time and item sync; */
	public void serverModify(boolean sccess);
	
	/** for update time and item sync; */
	public void serverDel(boolean sccess);
	
	/** for update time sync */
	public void clientAdd(boolean sccess);
	
	/** for update time and item sync */
	public void clientModify(boolean sccess);
	
	/** for update time and item sync */
	public void clientDel(boolean sccess);
	
	public int getSavedLogId();
}
