/*
 * Entry points for editing and deleting calendar events, where a recurring event needs a scope
 * first. Both paths load the event through EventOperator; when it recurs, showEventAction opens an
 * EventActionDialog whose code 1 (this occurrence), 2 (this and later) or 3 (all) selects the
 * branch, and -1 means the dialog was cancelled. actionDelWithMode takes the code from the caller
 * instead of asking.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.syncml.datastore.calendar.InstanceOperator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class EventModifyHelper {
	private static final String TAG = "EventModifyHelper";

	/**
	 * The 0 mode is ignored, because a non-null shell makes delete show the dialog.
	 */
	public static int actionDel(int eventId, long instanceStart, long instanceEnd, Shell shell){
		return delete(eventId, instanceStart, instanceEnd, shell, 0);
	}
	
	public static int actionDelWithMode(int eventId, long instanceStart, long instanceEnd, int actionMode){
		return delete(eventId, instanceStart, instanceEnd, null, actionMode);
	}
	
	/**
	 * Returns -1 when the event is missing, the dialog is cancelled or loading fails, and
	 * otherwise the result of CalendarDialog.open; a non-recurring event reaches that dialog with
	 * scope 0.
	 */
	public static int actionEdit(Shell shell, int eventId, int instanceId, long instanceStart, long instanceEnd) {
        EventStruct event;
        int eventAction = 0;
		try {
			event = (EventStruct) EventOperator.instance().load(eventId);
			if(event == null)
			    return -1;
	        EventRecurrence[] rules = event.getRrules();
	        //if have recurrence events, show edit option dialog.
	        if(rules!=null&& rules.length>0){
	        	eventAction = showEventAction(shell, EventActionDialog.EDIT);
	        }
	        if(eventAction==-1)return -1;
	        
	        //Modify this event
            CalendarDialog calendarDialog = CalendarDialog.editCalendar(shell, eventId, instanceId, instanceStart, instanceEnd, eventAction);
            return calendarDialog.open();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	private static int showEventAction(Shell shell, int mode){
		EventActionDialog eventActionDialog = new EventActionDialog(shell, mode);
		if(eventActionDialog.open() == IDialogConstants.OK_ID){
			return eventActionDialog.getEventAction();
		}else{
			return -1;		
		}
	}

	/**
	 * Returns the applied scope: 0 for a missing or non-recurring event, and -1 after a cancelled
	 * dialog, which changes nothing.
	 */
	private static int delete(int eventId, long instanceStart, long instanceEnd, Shell shell, int actionMode){
		int action = 0;
		try {
			EventStruct event = (EventStruct) EventOperator.instance().load(eventId);
			if(event == null)
			    return action;
			//Delete simply event.
			if(event.getRrules() == null){
				// An event with an original event id is kept with status 2, the value case 1
				// writes for a cancelled occurrence, instead of being removed.
				if(event.getOriginalEventId() != 0){
					event.setStatus(2);
					EventOperator.instance().update(eventId, event);
				}
				else{
					EventOperator.instance().delete(eventId);
				}
				return action;
			}
			if(shell != null){
				action = showEventAction(shell, EventActionDialog.DELETE);			
			}else{
				action = actionMode;
			}
			switch(action){
				// only this occurrence: add a cancelled exception event
				case 1:{
					EventStruct eventStruct = new EventStruct();
					eventStruct.setTitle(event.getTitle());
					eventStruct.setDtStart(instanceStart);
					eventStruct.setDtEnd(instanceEnd);
					eventStruct.setOriginalEventId(eventId);
					eventStruct.setExceptionStartTime(instanceStart);
					eventStruct.setStatus(2);
					eventStruct.setTimezone(event.getTimezone());
					EventOperator.instance().add(eventStruct);
					break;
				}
				// this and future occurrences
				case 2:{
					if(event != null){
						// Starting at the series start, or at the earliest instance
						// InstanceOperator still has, removes the whole event; otherwise the
						// series is cut at instanceStart with the flag true, where editing passes
						// false.
						if(event.getDtStart() == instanceStart)
							EventOperator.instance().delete(eventId);
						else{
							//Delete invisible event if there is no more visible event.
							InstanceOperator op = new InstanceOperator();
							long minInstance = op.getMinInstance(eventId);
							if(minInstance == instanceStart){
								OdsLog.d(TAG, "Delete invisible event.");
								EventOperator.instance().delete(eventId);
							}
							else
							EventRecurrencOperator.updateRecurrenceUntil(instanceStart, event, true);
						}
					}
					break;
				}
				// all occurrences
				case 3:{
					EventOperator.instance().delete(eventId);
					break;
				}
				default:
					break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return action;
	}
}
