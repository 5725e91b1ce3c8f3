/*
 * Produces yearly occurrences on the month and day taken from yearlyDate. On the first getNext
 * call, if the start is not on that date, it moves to the first matching date on or after the
 * start's day. Otherwise it moves on through CalendarUtils.getNextYearDay. dtNow holds the last
 * returned time, and it equals dtStart until the first call.
 */
package oms.ods.syncml.datastore.calendar;

import java.util.Calendar;

import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.ui.calendar.CalendarUtils;

class YearlyIterator implements IRecurIterator
{
	private long dtStart ;
	private long dtNow ;
	/**
	 * Zero-based Calendar month and day of month of yearlyDate.
	 */
	private int month ;
	private int day ;
	private long dtYearly ;
	
	public YearlyIterator(long startTime, EventRecurrence recurrence, long yearlyDate)
	{
		// 7 is the yearly frequency
		if (recurrence.freq != 7) {
			throw new RuntimeException("This is not a yearly recurrence.");
		}
		dtStart = startTime ;
		dtNow = dtStart ;
		dtYearly = yearlyDate ;
		Calendar cal = Calendar.getInstance() ;
		cal.setTimeInMillis(dtYearly) ;
		month = cal.get(Calendar.MONTH) ;
		day = cal.get(Calendar.DAY_OF_MONTH) ;
	}
	
	public long getNext()
	{
		if (dtNow == dtStart && !isStartTimeLegal()) {
			Calendar originCal = Calendar.getInstance() ;
			originCal.setTimeInMillis(dtStart) ;
			int oYear = originCal.get(Calendar.YEAR) ;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dtYearly) ;
			int year = cal.get(Calendar.YEAR) ;
			if (isLeapYear(year) && (!isLeapYear(year) || !isLeapYear(oYear))){	// yearly date in a leap year, start year not a leap year
				// 29 February moves to the first leap year after the start year, since the start
				// year has no such day.
				if (month == Calendar.FEBRUARY && day == 29) {
					do {
						oYear++ ;
					} while (!isLeapYear(oYear)) ;
					cal.set(Calendar.YEAR, oYear) ;
					cal.set(Calendar.MONTH, month) ;
					cal.set(Calendar.DAY_OF_MONTH, day) ;
				} else {
					cal.set(Calendar.YEAR, originCal.get(Calendar.YEAR));
					// If the date has already passed within the start year, the next year is used;
					// the time of day comes from yearlyDate.
					if (cal.get(Calendar.DAY_OF_YEAR) < originCal.get(Calendar.DAY_OF_YEAR)) {
						cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
					}
				}
			} else {
				cal.set(Calendar.YEAR, originCal.get(Calendar.YEAR));
				if (cal.get(Calendar.DAY_OF_YEAR) < originCal.get(Calendar.DAY_OF_YEAR)) {
					int nYear = cal.get(Calendar.YEAR) + 1 ;
					// For 29 February, the loop skips ahead to a leap year when the following year
					// is not one.
					while (month == Calendar.FEBRUARY && day == 29 && !isLeapYear(nYear)) {
						nYear++ ;
					}
					cal.set(Calendar.YEAR, nYear);
					cal.set(Calendar.MONTH, month) ;
					cal.set(Calendar.DAY_OF_MONTH, day) ;
				}
			}
			dtNow = cal.getTimeInMillis() ;
			return dtNow ;
		} else {
			// Each later step is computed from the last returned time.
			dtNow = CalendarUtils.getNextYearDay(dtNow) ;
			return dtNow ;
		}
	}

	private boolean isLeapYear(int year)
	{
		// Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1900 is not a
		// leap year and 2000 is.
		if(((year%4 == 0) && (year%100 != 0)) || (year%400 == 0))  
		{
			return true ;	
		} else {
			return false ;	
		}
	}
	
	public long getNowTime()
	{
		return dtNow ;
	}
	
	@Override
	public long getStartTime() {
		return dtStart ;
	}

	@Override
	public boolean isStartTimeLegal() {
		Calendar cal = Calendar.getInstance() ;
		cal.setTimeInMillis(dtStart) ;
		// Only month and day are compared with yearlyDate; the year and the time of day are not
		// checked.
		if (cal.get(Calendar.MONTH) != month) {
			return false ;
		}
		if (cal.get(Calendar.DATE) != day) {
			return false ;
		}
		return true ;
	}
}
