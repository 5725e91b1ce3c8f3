/*
 * Produces the occurrence times of a weekly rule, one per call. The constructor marks the allowed
 * weekdays in OccurMap and, through setInitialTime, fills TimeMap with a time for each day of the
 * start's week, Sunday first. getNext walks forward one day at a time from the current day and
 * stops on the next marked day. When the walk passes Saturday, every TimeMap entry is moved on by
 * one week. A null rule marks every day, so consecutive days are produced.
 */
package oms.ods.syncml.datastore.calendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * Increase weekly iterator.
 * 
 */
public class WeeklyIterator implements IRecurIterator {
	/**
	 * A day is a fixed 24 hours of milliseconds, and times advance by adding it rather than
	 * through Calendar.
	 */
	private static final long MillisPerDay = 3600000l * 24;

	private static final long MillisPerWeek = MillisPerDay * 7;

	/**
	 * Index 0 is Sunday; an entry is true where the rule occurs.
	 */
	private boolean[] OccurMap = new boolean[7];

	/**
	 * Time of each weekday in the current week, keeping the time of day of dtstart.
	 */
	private long[] TimeMap = new long[7];

	private long dtStart;

	private long dtNow;

	/**
	 * Index of the current day of week in TimeMap (0 is Sunday).
	 */
	private int today;

	/**
	 * Constructor
	 * 
	 * @param dtstart
	 *            Start time of recurrence.
	 */
	public WeeklyIterator(long dtstart, EventRecurrence recur) {
		Arrays.fill(OccurMap, false);
		Arrays.fill(TimeMap, 0);

		dtStart = dtstart;
		dtNow = dtstart;

		setInitialTime(dtstart);

		if (recur == null) {
			Arrays.fill(OccurMap, true);
			return;
		}

		// 5 is the weekly frequency
		if (recur.freq != 5 || recur.byday == null) {
			// A weekly rule without byday is rejected.
			throw new RuntimeException("This is not a weekly recurrence.");
		}

		// EventRecurrence weekday values, Sunday..Saturday
		for (int i = 0; i < recur.bydayCount; i++){
			switch (recur.byday[i]){
			case 65536:
				OccurMap[0] = true;
				break;
			case 131072:
				OccurMap[1] = true;
				break;
			case 262144:
				OccurMap[2] = true;
				break;
			case 524288:
				OccurMap[3] = true;
				break;
			case 1048576:
				OccurMap[4] = true;
				break;
			case 2097152:
				OccurMap[5] = true;
				break;
			case 4194304:
				OccurMap[6] = true;
				break;
			default:
				throw new RuntimeException("Unknown weekday type.");
			}
		}
	}

	@Override
	public long getNext() {
		// The search starts from the day after today, so the start time itself is never returned.
		// From a Wednesday start with Monday, Friday and Saturday marked, calls return Friday,
		// Saturday and then the next week's Monday.
		int pos = nextDay(today);
		while (!OccurMap[pos]) {
			pos = nextDay(pos);
		}
		this.today = pos;
		dtNow = TimeMap[pos];
		return dtNow;
	}

	@Override
	public long getNowTime() {
		return dtNow;
	}

	@Override
	public long getStartTime() {
		return dtStart;
	}

	private int nextDay(int pos) {
		// Moving past index 6 shifts every TimeMap entry one week forward before wrapping to index
		// 0.
		int day = pos + 1;
		if (day >= 7) {
			nextWeek();
			day = day % 7;
		}
		return day;
	}

	private void nextWeek() {
		for (int i = 0; i < TimeMap.length; i++) {
			TimeMap[i] += MillisPerWeek;
		}
	}

	/**
	 * Initialize time map with dtstart
	 * 
	 * @param dtstart
	 */
	private void setInitialTime(long dtstart) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dtstart);

		int dow = cal.get(Calendar.DAY_OF_WEEK);
		// Day of week is 1 based, but we use 0 based.
		today = dow - 1;
		TimeMap[today] = dtstart;

		// Earlier days get dtstart minus whole days, and later days get dtstart plus whole days; a
		// Wednesday start puts Sunday three days before it.
		int preday = today - 1;
		long predayTime = dtstart - MillisPerDay;
		while (preday >= 0){
			TimeMap[preday] = predayTime;
			preday--;
			predayTime -= MillisPerDay;
		}

		int postday = today + 1;
		long posttime = dtstart + MillisPerDay;
		while (postday <= 6){
			TimeMap[postday] = posttime;
			postday++;
			posttime += MillisPerDay;
		}
	}

	@Override
	public boolean isStartTimeLegal() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dtStart);

		int week = cal.get(Calendar.DAY_OF_WEEK);
		// The start is legal only when its own weekday is marked.
		return OccurMap[week - 1];
	}

	/**
	 * Prints whether the current time falls on a marked day, then the next twelve Monday, Friday
	 * or Saturday occurrences.
	 */
	public static void main(String[] args) {
		Date dt = new Date();

		EventRecurrence recur = new EventRecurrence();
		recur.freq = 5;
		recur.bydayCount = 3;
		recur.byday = new int[] { 131072, 2097152, 4194304 };

		WeeklyIterator week = new WeeklyIterator(dt.getTime(), recur);
		if (week.isStartTimeLegal()) {
			System.out.println("StartTime legal: " + dt);
		} else {
			System.out.println("unlegal");
		}
		for (int i = 0; i < 12; i++) {
			long time = week.getNext();
			Date dt2 = new Date(time);
			System.out.println(dt2);
		}
	}

}
