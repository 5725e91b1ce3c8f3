/*
 * Thin wrapper that passes calendar add, get, update, delete and search requests to mOperator,
 * which comes from OutlookInteropBase; the constructor passes 4 to the base.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import oms.mapi.OutlookCalendarItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

public class CalendarOutlookOperator extends OutlookInteropBase{
    private static final String TAG = "CalendarOutlookOperator";

    private static final long MAX_SIZE = 79870636800000L;

    public CalendarOutlookOperator(){
        super(4);
    }

    public OutlookCalendarItem addItemToOutlook(OutlookCalendarItem item) {
        mOperator.addCalendar(item);
        return item;
    }

    public OutlookCalendarItem getOutlookItemById(String entryId) {
        return mOperator.getCalendar(entryId);
    }

    /**
     * Overwrites the caller's item EntryId with entryId before updating, so the object passed in
     * is changed by this call.
     */
    public boolean modifyItemInOutlook(String entryId,OutlookCalendarItem item) {
        item.EntryId = entryId;
        return mOperator.updateCalendar(item);
    }

    public boolean deleteItemOutlook(String entryId) {
        return mOperator.deleteCalendar(entryId);
    }

    public String[] search(final OutlookCalendarItem filterItem){
        return mOperator.searchCalendar(filterItem);
    }
}
