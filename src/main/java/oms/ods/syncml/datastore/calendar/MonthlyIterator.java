package oms.ods.syncml.datastore.calendar;

import java.util.Calendar;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * This class handles recurrences for monthly events, on one day of the month (the 15th, or -1
 * for the last day) or on one weekday of one week of the month (the second Tuesday, or -1 for
 * the last Friday). Months without such a day are passed over. Every occurrence keeps the start's
 * time of day.
 */
class MonthlyIterator implements IRecurIterator {
	private long dtStart;
	private long dtNow;
	/**
	 * Calendar.SUNDAY to SATURDAY for a weekday rule, 0 for a month day rule.
	 */
	private int weekDay;
	/**
	 * The week of the month (1 to 5, -1 for the last) for a weekday rule, else the day of the
	 * month (-1 for the last).
	 */
	private int number;

	public MonthlyIterator(long startTime, EventRecurrence recurrence) {
		if (recurrence.repeatsMonthlyOnDayCount()) {
			for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
				if (EventRecurrence.calendarDay2Day(day) == recurrence.byday[0]) {
					weekDay = day;
				}
			}
			number = recurrence.bydayNum[0];
		} else if (recurrence.freq == EventRecurrence.MONTHLY && recurrence.bydayCount == 0
				&& recurrence.bymonthdayCount == 1) {
			number = recurrence.bymonthday[0];
		} else {
			throw new RuntimeException("This is not a monthly recurrence.");
		}
		dtStart = startTime;
		dtNow = startTime;
	}

	/**
	 * The first occurrence after the current one, which may lie in the same month when the start
	 * is not an occurrence itself.
	 */
	public long getNext() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dtNow);
		while (true) {
			int day = getDayInMonth(cal);
			if (day > 0) {
				cal.set(Calendar.DAY_OF_MONTH, day);
				if (cal.getTimeInMillis() > dtNow) {
					dtNow = cal.getTimeInMillis();
					return dtNow;
				}
			}
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
		}
	}

	/**
	 * The day of the month of the occurrence in the calendar's month, or 0 when that month has
	 * none. The calendar's day is left on the 1st.
	 */
	private int getDayInMonth(Calendar cal) {
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day;
		if (weekDay == 0) {
			day = number == -1 ? lastDay : number;
		} else {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			int first = 1 + (weekDay - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			day = number == -1 ? first + (lastDay - first) / 7 * 7 : first + (number - 1) * 7;
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return day <= lastDay ? day : 0;
	}

	public long getNowTime() {
		return dtNow;
	}

	public long getStartTime() {
		return dtStart;
	}

	public boolean isStartTimeLegal() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dtStart);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return getDayInMonth(cal) == day;
	}
}
