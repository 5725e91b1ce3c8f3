/*
 * Applies an edited copy of a recurring event to storage according to the scope code chosen in
 * EventActionDialog, using the original's id and the start of the selected occurrence.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;

public class RecurrenceOperatorHelp {
	private int mEventId;
	private EventStruct mOriginalEvent;
	private EventStruct mEventToUpdate;
	private int mEventAction;
	private long mInstanceStart;
	
	public RecurrenceOperatorHelp(EventStruct originalEvent, 
			EventStruct eventToUpdate, int eventAction, long instanceStart){
		mEventId = (int) originalEvent.getEventId();
		mOriginalEvent = originalEvent;
		mEventToUpdate = eventToUpdate;
		mInstanceStart = instanceStart;
		mEventAction = eventAction;
	}
	
	public void updateEvent() throws SQLException {
		try {
			switch(mEventAction){
				// only this occurrence: store as a standalone exception event
				case 1:{
					mEventToUpdate.setRrules(null);
					mEventToUpdate.setExdates(null);
					mEventToUpdate.setRdates(null);
					mEventToUpdate.setExrules(null);
					mEventToUpdate.setExceptions(null);
					mEventToUpdate.setOriginalEventId(mEventId);
					mEventToUpdate.setExceptionStartTime(mInstanceStart);
					EventOperator.instance().add(mEventToUpdate);
					break;
				}
				// this and future occurrences
				case 2:{
					// When the selected occurrence is not the series start, the edited event
					// becomes a new series with the original rules and no exceptions, and the
					// original is cut at instanceStart with the flag false, where deletion passes
					// true.
					if(mOriginalEvent != null){
						if(mOriginalEvent.getDtStart() == mInstanceStart)
							EventOperator.instance().update(mEventId, mEventToUpdate);
						else{
							mEventToUpdate.setRrules(mOriginalEvent.getRrules());
							mEventToUpdate.setExdates(null);
							mEventToUpdate.setRdates(null);
							mEventToUpdate.setExrules(null);
							mEventToUpdate.setExceptions(null);
							EventOperator.instance().add(mEventToUpdate);
							EventRecurrencOperator.updateRecurrenceUntil(mInstanceStart, mOriginalEvent, false);
						}
					}
					break;
				}
				// all occurrences
				case 3:{
					EventOperator.instance().update(mEventId, mEventToUpdate);
					break;
				}
				// Any other code, including the 0 a non-recurring edit passes, rewrites the event
				// in place like case 3.
				default:{
					EventOperator.instance().update(mEventId, mEventToUpdate);
					break;
				}
			}
		} catch (SQLException e) {
			// The error is printed and rethrown so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
	}
}
