/*
 * Decides whether a local and a remote calendar event hold the same content by checking one field
 * at a time and returning false at the first mismatch, after logging which field differed and both
 * values. Missing numbers and flags count as 0 or false, so a null and a zero match. Start and end
 * times match when they fall in the same whole minute. Recurrence rules are compared with their
 * date-time stamps removed, and their UNTIL times may be up to two minutes apart.
 */
package oms.ods.syncml.datastore.calendar;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.android.vdata.calendar.Recurrence;
import oms.ods.OdsLog;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.IContentComparor;
import oms.ods.ui.calendar.CalendarUtils;

public class EventComparor 
	implements IContentComparor<CalendarStruct.EventStruct>{
	
	private final static String tag = "EventComparor";

	@Override
	public boolean contentSame(CalendarStruct.EventStruct local, CalendarStruct.EventStruct remote) {
		OdsLog.d(tag, "SLOW SYNC comparing: " + local.getTitle() + ", " + remote.getTitle());
		
		// Titles are compared through equalsWithLimit with a limit of 256, against 128 for
		// location and 10000 for description.
		if(!TextUtils.equalsWithLimit(local.getTitle(), remote.getTitle(), 256)){
			OdsLog.d(tag, "TITLE: " + local.getTitle() + "<>" + remote.getTitle());
			return false;
		}
		
		// putLongValue turns a missing start into 0, so two events with no start match. Example:
		// 90000 and 119999 both truncate to 60000 and count as equal.
		if(!compareTimeWithoutSec(putLongValue(local.getDtStart()), putLongValue(remote.getDtStart()))){
			OdsLog.d(tag, "DT START: " + local.getDtStart() + "<>" + remote.getDtStart());
			return false;
		}

		if(!compareTimeWithoutSec(putLongValue(local.getDtEnd()), putLongValue(remote.getDtEnd()))){
			OdsLog.d(tag, "DT END: " + local.getDtEnd() + "<>" + remote.getDtEnd());
			return false;
		}
		
		// A null all-day flag counts as false, so null and false match while null and true do not.
		if(convertBooleanToInt(local.getAllDay()) != convertBooleanToInt(remote.getAllDay())){
			OdsLog.d(tag, "ALL DAY: " + local.getAllDay() + "<>" + remote.getAllDay());
			return false;
		}

		if(convertBooleanToInt(local.getHasAlarm()) != convertBooleanToInt(remote.getHasAlarm())){
			OdsLog.d(tag, "HAS ALARM: " + local.getHasAlarm() + "<>" + remote.getHasAlarm());
			return false;
		}

		// Rules are checked here, before location and description, so a rule mismatch is logged
		// even if later fields also differ.
		if(!compareRruleWithoutSec(local, remote)){
			OdsLog.d(tag, "RRULE: " + EventRecurrencOperator.getRecureRuleValue(local) + "<>" 
					+ EventRecurrencOperator.getRecureRuleValue(remote));
			return false;
		}

		if(!TextUtils.equalsWithLimit(local.getLocation(), remote.getLocation(), 128)){
			OdsLog.d(tag, "LOCATION: " + local.getLocation() + "<>" + remote.getLocation());
			return false;
		}

		//ignore leading and trailing whitespace in descriptions.
		String localTmp = local.getDescription() != null ? local.getDescription().trim() : null;
		// Nulls stay null rather than becoming empty strings, so they reach equalsWithLimit
		// unchanged.
		String remoteTmp = remote.getDescription() != null ? remote.getDescription().trim() : null;
		if(!TextUtils.equalsWithLimit(localTmp, remoteTmp, 10000)){
			OdsLog.d(tag, "DESCRIPTION: " + local.getDescription() + "<>" + remote.getDescription());
			return false;
		}

		// Duration is compared exactly, with no length limit and no trimming.
		if(!TextUtils.equals(local.getDuration(), remote.getDuration())){
			OdsLog.d(tag, "Duration: " + local.getDuration() + "<>" + remote.getDuration());
			return false;
		}
		
		// A missing status counts as 0.
		if(putIntegerValue(local.getStatus()) != putIntegerValue(remote.getStatus())){
			OdsLog.d(tag, "STATUS: " + local.getStatus() + "<>" + remote.getStatus());
			return false;
		}
		
		if(local.getOriginalEventId() != remote.getOriginalEventId()){
			OdsLog.d(tag, "ORIGINAL EVENT ID: " + local.getOriginalEventId() + "<>" + remote.getOriginalEventId());
			return false;
		}
		
		OdsLog.d(tag, "The same.");
		return true;
	}

	/**
	 * Gives 1 only for a non-null true, and 0 for null or false.
	 */
	private int convertBooleanToInt(Boolean b) {
		int r = 0;
		if(b != null && b)
			r = 1;
		return r;
	}
	
	private long putLongValue(Long value){
		return (value == null? 0 : value);
	}
	
	private int putIntegerValue(Integer value){
		return (value == null? 0 : value);
	}
	
	//compares with a precision of one minute.
	private boolean compareTimeWithoutSec(long local, long remote){
		long lTime = local - (local % 60000);
		long rTime = remote - (remote % 60000);
		if(lTime==rTime){
			return true;
		}
		return false;
	}
	
    /**
     * Rules match only when both arrays are non-null, have the same length and agree pair by pair
     * in index order, or when both are null. Two empty arrays match; one null array or unequal
     * lengths never do.
     */
    private boolean compareRruleWithoutSec(CalendarStruct.EventStruct local,CalendarStruct.EventStruct remote){
        EventRecurrence[] lrr = local.getRrules();
        EventRecurrence[] rrr = remote.getRrules();
        if(lrr != null && rrr != null && lrr.length==rrr.length ){
        	for(int i=0; i<lrr.length; i++){
        		// The pattern removes every run of eight digits, a T, six digits and an optional
        		// Z, so rules that differ only in such stamps become equal strings.
        		String sec = "\\d{8}T\\d{6}Z?";
        		String lrrv =  Recurrence.createRecurrenceValue(lrr[i]);
        		String rrrv =  Recurrence.createRecurrenceValue(rrr[i]);
        		
        		//strip date-time values before comparing the rules.
        		lrrv = lrrv.replaceAll(sec, "").trim();
        		rrrv = rrrv.replaceAll(sec, "").trim();
        		
        		if (!lrrv.equals(rrrv)) {
        			return false;
        		}else if(lrr[i].until != null && rrr[i].until != null){

        			//UNTIL values less than two minutes apart count as the same.
        			long ln = CalendarUtils.parseUntilDateString(lrr[i].until, local.getTimezone(), (local.getAllDay() != null ? local.getAllDay() : false));
        			long rn = CalendarUtils.parseUntilDateString(rrr[i].until, remote.getTimezone(), (remote.getAllDay() != null ? remote.getAllDay() : false));
        			// Example: values 119999 ms apart still match, while 120000 ms apart do not,
        			// in either direction.
        			if ((ln - rn) >= 120000L || (ln - rn) <= -120000L) {
        				return false;
        			}
        		}     
        	}
			return true;
        }else if(lrr ==null && rrr ==null){
        	return true;
        }else{
        	return false;
        }
    }

}
