/*
 * Adapts TasksOutlookOperator to the generic IOutlookOperator contract: each call casts the
 * BaseOutlookItemData it receives to OutlookTaskItem and forwards it. init opens the Outlook
 * folder and release closes it, and every other call goes through the same op instance.
 * getSameObjId does more than forward. It looks for an existing Outlook task that equals an
 * incoming one and is not yet listed in the MAP table for the sync source.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

public class OutlookTaskOperator implements IOutlookOperator{
	private TasksOutlookOperator op = new TasksOutlookOperator();
	@Override
	public BaseOutlookItemData add(BaseOutlookItemData d) {
		// The cast throws ClassCastException for anything but an OutlookTaskItem, and the argument
		// object itself is returned.
		op.addItemToOutlook((OutlookTaskItem)d);
		return d;
	}

	@Override
	public boolean delete(String id) {
		return op.deleteItemOutlook(id);
	}

	@Override
	public BaseOutlookItemData load(String id) {
		return op.getOutlookItemById(id);
	}

	@Override
	public BaseOutlookItemData update(String id, BaseOutlookItemData d) {
		OutlookTaskItem task = (OutlookTaskItem)d;
		op.modifyItemInOutlook(id, task);
		return task;
	}

	@Override
	public void deleteAll() {
		op.deleteAllItemsInOutlook();
	}
	@Override
	public void init() {
		op.initFolder();
	}
	@Override
	public void release() {
		op.releaseFolder();
	}
	@Override
	public List<IdSyncKey> getCurSyncKeys() {
		return op.getCurrentItemsInOutlook();
	}
	@Override
	public String getSyncKey(String serverId) {
		return op.getItemSyncKey(serverId);
	}
	/**
	 * Returns the id of an Outlook task that meets three tests: search reports it as a candidate,
	 * it is not already mapped for syncSourceId, and it compares equal to obj. Returns null when
	 * there is none, and SQL errors are rethrown unchecked.
	 */
	@Override
	public String getSameObjId(BaseOutlookItemData obj, Connection conn,
			int syncSourceId) {
		String sameId = null;
		OutlookTaskItem task = (OutlookTaskItem)obj;
		String ids[] = op.search(task);
		// A null or empty search result skips the database query entirely and yields null.
		if(ids != null && ids.length > 0){
			ArrayList<String> sortIds = new ArrayList<String>(ids.length);
			for(String id : ids){
				sortIds.add(id);
			}
			// Sorting makes the scan deterministic. If several unmapped candidates compare equal,
			// the lowest id in string order wins: of "B" and "A", "A" is returned.
			Collections.sort(sortIds);
			String sql = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
			try{
				PreparedStatement stat = conn.prepareStatement(sql);
				try{
					stat.setInt(1, syncSourceId);
					ResultSet result = stat.executeQuery();
					// Each id already mapped for this sync source is dropped, so an incoming item
					// is never matched to a task already paired with a device item. remove drops
					// one occurrence per row.
					while(result.next()){
						sortIds.remove(result.getString(1));
					}
					result.close();
				}finally{
					stat.close();
				}
				for(String id : sortIds){
					// Candidates are loaded one at a time, and the loop stops at the first whose
					// compareTo with the incoming task is zero.
					OutlookTaskItem item = op.getOutlookItemById(id);
					if(item.compareTo(task) == 0){
						sameId = id;
						break;
					}
				}
			}catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return sameId;
	}
}
