package oms.ods.syncml;

/**
 * Listener for sync. 
 */
public interface IServerSyncListener {
	
	/** Sync phase. */
	public static final int PHASE_NONE = 0;
	public static final int PHASE_DATA_CONNECTION = 1;
	public static final int PHASE_INITIALIZATION = 2;
	public static final int PHASE_DEVICE_PREPARE = 3;
	public static final int PHASE_SYNC_PHONE_TO_PC = 4;
	public static final int PHASE_SYNC_PC_TO_PHONE = 5;
	public static final int PHASE_SEND_MAP_TO_PC = 6;

	/** Phone operation. */
	public static final int PHONE_OPERATION_ADD = 0;
	public static final int PHONE_OPERATION_UPDATE = 1;
	public static final int PHONE_OPERATION_DELETE = 2;
	public static final int PHONE_OPERATION_MERGE = 3;

	/** Set phase. */
	public void setPhase(int phase);

	/** Send data to client. */
	public void sendToClient(int count);

	/** Set current local number of changes. */
	public void setLocalNoc(int i);

	/** Set current phone number of changes. */
	public void setPhoneNoc(int i);
	

	/** Sync ends listener. 
     * @param result
     *            the sync end result code
     * */
	public void endSync(int result);
	
	/**
	 * Check local data.
	 */
	public void checkingLocalData();
	
	/**
	 * Show idle animation.
	 */
	public void pleaseWaiting();
	
	/** Handle phone operations.  */
	public void handlePhone(int operation);

	/** Set the delete all total count. */
	public void setDeleteAllCount(int total);

	/** Delete one from the delete all list. */
	public void deletedOneItemOfAll();
	
	/**
	 * Set current server size
	 */
	 public void setCurrentServerSize(int currentServerSize);

}
