/*
 * Walks a daily recurrence one day at a time. dtNow starts at the start time, and each getNext
 * call moves it forward one day with CalendarUtils.getNextDay and returns it. dtStart stays fixed.
 */
package oms.ods.syncml.datastore.calendar;

import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.ui.calendar.CalendarUtils;

/**
 * This class handles recurrences for daily events.
 */
class DailyIterator implements IRecurIterator{
	private long dtStart;
	private long dtNow;
	public DailyIterator(long startTime,EventRecurrence recurrence)
	{
		// Only DAILY recurrences are accepted; any other frequency throws when the object is
		// constructed.
		if (recurrence.freq != EventRecurrence.DAILY) {
			throw new RuntimeException("This is not a daily recurrence.");
		}
		this.dtStart = startTime;
		this.dtNow = startTime;
	}
	public long getNext() {
		this.dtNow = CalendarUtils.getNextDay(this.dtNow, 1);
		return this.dtNow;
	}
	public long getNowTime() {
		return this.dtNow;
	}
	public long getStartTime() {
		return this.dtStart;
	}
	public boolean isStartTimeLegal() {
		return true;
	}
}
