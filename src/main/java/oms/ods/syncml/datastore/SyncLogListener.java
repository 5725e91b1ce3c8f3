/*
 * Counts one session's successes and failures for each side and operation in a LogData record, and
 * stamps its mode and start time at syncBegin. At syncEnd it stores the result and end time and
 * writes the record to the log table through the shared database connection. getSavedLogId returns
 * the new row id, or -1 until a save succeeds.
 */
package oms.ods.syncml.datastore;

import java.sql.SQLException;
import java.util.Calendar;

import oms.ods.syncml.IServerSyncLogListener;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;

public class SyncLogListener implements IServerSyncLogListener {
	/**
	 * Counters only grow, so a listener reused for a second session carries the first session's
	 * counts forward.
	 */
	SyncTables.LogData mLog = new SyncTables.LogData();
	private int logId;
	
	public SyncLogListener(int id) {
		mLog.syncSourceId = id;
		logId = -1;
	}
	
	@Override
	public void serverAdd(boolean result) {
		if (result)
			mLog.serverAdd++;
		else
			mLog.serverAddFail++;
	}

	@Override
	public void serverDel(boolean result) {
		if (result)
			mLog.serverDel++;
		else
			mLog.serverDelFail++;
	}

	@Override
	public void serverModify(boolean result) {
		if (result)
			mLog.serverModify++;
		else
			mLog.serverModifyFail++;
	}

	@Override
	public void clientAdd(boolean result) {
		if (result)
			mLog.clientAdd++;
		else
			mLog.clientAddFail++;
	}

	@Override
	public void clientDel(boolean result) {
		if (result)
			mLog.clientDel++;
		else
			mLog.clientDelFail++;
	}

	@Override
	public void clientModify(boolean result) {
		if (result)
			mLog.clientModify++;
		else
			mLog.clientModifyFail++;		
	}

	@Override
	public void syncBegin(int mode) {
		mLog.syncMode = mode;
		Calendar cal = Calendar.getInstance();
		mLog.startTime = cal.getTimeInMillis();
	}

	@Override
	public void syncEnd(int status) {
		mLog.result = status;
		Calendar cal = Calendar.getInstance();
		mLog.endTime = cal.getTimeInMillis();
		try {
			// A failed insert is only printed, leaving logId at its earlier value.
			logId = SyncTables.Logs.addLog(mLog, DatabaseOperator.instance()
					.getConn());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getSavedLogId() {
		return logId;
	}
}
