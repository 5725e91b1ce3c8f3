/*
 * Receives a sync's outcome: success flag, error code and results.
 */
package oms.ods.ui;

import java.util.List;

import oms.ods.syncml.SyncEndResult;

public interface ISyncOperatorListener {
	public void syncEnd(boolean isSuccess, int errCode, List<SyncEndResult> srList);
}
