/*
 * Checks the date stepping and conversion helpers of CalendarUtils against expected times built in
 * a zone that has daylight saving. This shows month, week and day steps keeping the wall-clock
 * hour across the spring change. Setup sets the default zone before each test and teardown puts it
 * back, since the helpers and the local builder both read that zone. The local and utc builders
 * turn one-based field values into epoch milliseconds for the expected side of each assertion.
 */
package oms.ods.ui.calendar;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalendarUtilsTest {
	/**
	 * Default zone found before each test, restored after it so later tests in the same JVM keep
	 * their own zone.
	 */
	private TimeZone saved;

	@Before
	public void useZoneWithDaylightSaving() {
		saved = TimeZone.getDefault();
		// Adding fixed millisecond counts across March's change in this zone would shift the local
		// hour, which the assertions would catch.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static long local(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, which getInstance() would otherwise take from
		// the current time.
		calendar.clear();
		// Calendar months are zero-based, so a month of 3 becomes MARCH.
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTimeInMillis();
	}

	private static long utc(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	@Test
	public void stepsKeepTheClockAcrossYearEndsShortMonthsAndLeapDays() {
		assertEquals(local(2011, 1, 15, 9, 30), CalendarUtils.getNextMonthDay(local(2010, 12, 15, 9, 30), 1));
		// February has no 31st, and the clock stays at 9:30 across the change to summer time
		assertEquals(local(2011, 3, 31, 9, 30), CalendarUtils.getNextMonthDay(local(2011, 1, 31, 9, 30), 1));
		assertEquals(local(2011, 1, 1, 9, 30), CalendarUtils.getNextDay(local(2010, 12, 31, 9, 30), 1));
		assertEquals(local(2011, 3, 14, 9, 30), CalendarUtils.getNextWeekDay(local(2011, 3, 7, 9, 30), 1));
		// 29 February 2012 next falls in 2016, four years on, not on 28 February 2013.
		assertEquals(local(2016, 2, 29, 8, 0), CalendarUtils.getNextYearDay(local(2012, 2, 29, 8, 0)));
		assertTrue(CalendarUtils.isNextYearDay(local(2012, 2, 29, 8, 0), local(2016, 2, 29, 8, 0)));
		assertFalse(CalendarUtils.isNextYearDay(local(2012, 2, 29, 8, 0), local(2013, 2, 28, 8, 0)));
	}

	@Test
	public void nthAndLastWeekdayOfTheNextMonth() {
		// Friday 31 December 2010 is the last Friday; the next are 28 January and 25 February
		assertEquals(local(2011, 1, 28, 18, 0), CalendarUtils.getNextMonthDayByWeek(local(2010, 12, 31, 18, 0), -1));
		assertEquals(local(2011, 2, 25, 18, 0), CalendarUtils.getNextMonthDayByWeek(local(2011, 1, 28, 18, 0), -1));
		// December 2010 begins on a Wednesday, so the 14th is its second Tuesday; January 2011's
		// second Tuesday is the 11th.
		assertEquals(2, CalendarUtils.getDayOfWeekInMonth(local(2010, 12, 14, 10, 0)));
		assertEquals(local(2011, 1, 11, 10, 0), CalendarUtils.getNextMonthDayByWeek(local(2010, 12, 14, 10, 0), 2));
		// the next fifth Saturday after 29 January 2011 is 30 April
		assertEquals(local(2011, 4, 30, 10, 0), CalendarUtils.getNextMonthDayByWeek(local(2011, 1, 29, 10, 0), 5));
	}

	@Test
	public void allDayTimesAreUtcMidnightsAndUntilFollowsItsForm() {
		long utcMidnight = CalendarUtils.parseAllDayToLongUtc("2011-03-05");
		assertEquals(utc(2011, 3, 5, 0, 0, 0), utcMidnight);
		assertEquals(local(2011, 3, 5, 0, 0), CalendarUtils.UtcLongToLocalLong(utcMidnight));
		assertEquals(utcMidnight, CalendarUtils.LocalLongToUtcLong(local(2011, 3, 5, 0, 0)));
		// true steps one day back and false one day forward, crossing February's end.
		assertEquals("2011-02-28", CalendarUtils.getAlldayTime("2011-03-01", true));
		assertEquals("2011-03-02", CalendarUtils.getAlldayTime("2011-03-01", false));
		// Wednesday 9 March 2011 belongs to the week starting at local midnight on Sunday 6 March.
		assertEquals(local(2011, 3, 6, 0, 0), CalendarUtils.getCurrentWeekStartTime(local(2011, 3, 9, 10, 0)));

		assertEquals(utc(2010, 12, 31, 0, 0, 0), CalendarUtils.parseUntilDateString("20101231T000000Z", "Asia/Shanghai", false));
		// Without a trailing Z the time is read in the zone given, so noon in Shanghai (UTC+8) is
		// 04:00 UTC.
		assertEquals(utc(2010, 12, 31, 4, 0, 0), CalendarUtils.parseUntilDateString("20101231T120000", "Asia/Shanghai", false));
		assertEquals(local(2010, 12, 31, 12, 0), CalendarUtils.parseUntilDateString("20101231T120000", null, false));
		// A date alone, with true, gives the last second of that day in UTC.
		assertEquals(utc(2010, 12, 31, 23, 59, 59), CalendarUtils.parseUntilDateString("20101231", null, true));
		// A form with dashes is not parsed and yields 0.
		assertEquals(0, CalendarUtils.parseUntilDateString("2010-12-31", null, false));
	}
}
