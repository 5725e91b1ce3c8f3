/*
 * Holds one MapiOperator per instance plus the folder id a subclass passes in, and implements the
 * folder session and item-listing calls that item-type operators share. initFolder and
 * releaseFolder run their steps in mirrored order: init, logon, open going in; close, logoff,
 * release going out.
 */
package oms.ods.plugin.outlook.interop;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oms.mapi.MapiOperator;
import oms.mapi.OutlookIdSyncKey;
import oms.ods.syncml.IdSyncKey;

public abstract class OutlookInteropBase {
	private static final String TAG = "OutlookInteropBase";
	protected MapiOperator mOperator;
	private int folderId;

	public OutlookInteropBase(int folderId) {
		this.folderId = folderId;
		mOperator = new MapiOperator();
	}

	public List<IdSyncKey> getCurrentItemsInOutlook() {
		LinkedList<IdSyncKey> lstItems = new LinkedList<IdSyncKey>();
		// Each numeric key becomes its decimal string, so 42 becomes "42". A null array gives an
		// empty list, and the result is sorted by IdSyncKey's natural order.
		OutlookIdSyncKey[] items = mOperator.getItems();
		if (items != null) {
			for (OutlookIdSyncKey item : items) {
				lstItems.add(new IdSyncKey(item.id, Long.toString(item.key)));
			}
		}
		Collections.sort(lstItems);
		return lstItems;
	}

	public void deleteAllItemsInOutlook() {
		mOperator.deleteAll();
	}

	public String getItemSyncKey(String id) {
		Log.e(getClass().toString(), "getItemSyncKey id=" + id);
		return Long.toString(mOperator.getSyncKey(id));
	}

	public void initFolder() {
		mOperator.init();
		mOperator.logon();
		mOperator.openFolder(folderId);
	}

	public void releaseFolder() {
		mOperator.closeFolder();
		mOperator.logoff();
		mOperator.release();
	}
}
