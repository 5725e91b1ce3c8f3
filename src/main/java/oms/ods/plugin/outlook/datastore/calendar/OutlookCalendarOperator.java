/*
 * Implements item storage by passing each call to one CalendarOutlookOperator and casting generic
 * items to OutlookCalendarItem. init and release map to initFolder and releaseFolder. getSameObjId
 * adds matching logic of its own. It narrows the search hits to ids not already listed in the MAP
 * table for the sync source, and returns the first one that compares equal to the given item.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookCalendarItem;
import oms.ods.OdsLog;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

/*
 * Calendar item operations on Outlook, delegated to CalendarOutlookOperator.
 */
public class OutlookCalendarOperator implements IOutlookOperator {

	/**
	 * Created in the constructor and used by every method.
	 */
	private CalendarOutlookOperator op;
	
	public OutlookCalendarOperator(){		
		op = new CalendarOutlookOperator();		
	}	
	
	@Override
	public BaseOutlookItemData add(BaseOutlookItemData d) {
		// Returns the same object passed in, whatever the add call did.
		op.addItemToOutlook((OutlookCalendarItem)d); 		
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
		OutlookCalendarItem calendar = (OutlookCalendarItem) d;
		// After a failed modification, logs a warning and returns null.
		if (op.modifyItemInOutlook(id, calendar)) {
			return calendar;
		}
		OdsLog.w("OutlookCalendarOperator", "Update Calendar failed.");
		return null;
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

	@Override
	public String getSameObjId(BaseOutlookItemData obj, Connection conn, int syncSourceId)
	{
		String sameId = null;
		OutlookCalendarItem calendar = (OutlookCalendarItem) obj;
		String[] ids = op.search(calendar);
		Log.d("MAPI Search: ", (ids == null) ? "NULL" : ("found " + ids.length));
		
		
		if (ids != null && ids.length > 0){
			ArrayList<String> sortIds = new ArrayList<String>(ids.length);

			for (String id : ids){
				sortIds.add(id);
			}
			
			// Sorting makes the choice repeatable: candidates are tried in ascending string order,
			// so the lowest matching id wins.
			Collections.sort(sortIds);
			
			// skip items that are already mapped to a server item
			String sql = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
			
		    try {
				PreparedStatement stat = conn.prepareStatement(sql);
				try {
					stat.setInt(1, syncSourceId);
					ResultSet result = stat.executeQuery();
					try {
						while(result.next()){
							// remove drops only the first equal entry, so an id repeated in the
							// search result keeps its other copies.
							sortIds.remove(result.getString(1));
						}
					} finally {
						result.close();
					}
				} finally {
					stat.close();
				}
				
				// Each remaining candidate is loaded and compared, and the first with compareTo
				// equal to 0 ends the loop.
				for (String id : sortIds){
					OutlookCalendarItem item = op.getOutlookItemById(id);
					if(item.compareTo(calendar) == 0){
						sameId = id;
						break;
					}
				}
				
			} catch (SQLException e) {
				// An SQL error is reported to the caller rather than treated as no match.
				throw new RuntimeException(e);
			}
			
		}
		return sameId;
	}


}
