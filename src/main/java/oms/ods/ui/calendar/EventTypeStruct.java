package oms.ods.ui.calendar;

import java.util.Date;

/**
 * What the calendar screen opens with: the view (one of the SELECTED_*_VIEW values of
 * CalendarContentDisplay) and the date to show, null for today.
 */
public class EventTypeStruct {
	/** The day view unless set, so a date alone opens that day. */
	public int eventType = CalendarContentDisplay.SELECTED_DAY_VIEW;
	public Date date;
}
