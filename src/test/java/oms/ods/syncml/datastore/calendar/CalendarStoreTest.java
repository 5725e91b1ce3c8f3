/*
 * Tests the calendar store through the instances the calendar screen is given for a time window.
 * It covers single, all-day and repeating events, a cancelled occurrence, a moved event, a series
 * cut short, monthly rules with an interval, and one round trip through vEvent text. Times are
 * built in the default zone, which is set to Europe/Berlin before each test and restored after it,
 * while all-day events use UTC midnight. shown formats each instance as its title plus start and
 * end, so a whole window compares as one list.
 */
package oms.ods.syncml.datastore.calendar;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.syncml.db.TestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Timed events are local, all-day ones sit at UTC midnight; the tests run in a zone with
 * daylight saving (from 31 March 2024) so the two differ. Each test uses its own year, as the
 * database is shared.
 */
public class CalendarStoreTest {

	private TimeZone savedZone;

	@Before
	public void setZone() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * The month is 1-based here and turned into Calendar's 0-based value; clear() zeroes seconds
	 * and milliseconds. local(2024, 3, 12, 10, 0) is 10:00 in Berlin, 09:00 UTC.
	 */
	private static long local(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTimeInMillis();
	}

	/**
	 * utcMidnight(2024, 3, 20) is 00:00 UTC, which is 01:00 in Berlin; shown formats all-day
	 * events in UTC, so they read 00:00.
	 */
	private static long utcMidnight(int year, int month, int day) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis();
	}

	/**
	 * The zone is UTC for all-day events and the current default otherwise; the duration is
	 * derived from start and end.
	 */
	private static EventStruct event(String title, long start, long end, boolean allDay, EventRecurrence[] rules) {
		EventStruct event = new EventStruct();
		event.setTitle(title);
		event.setDtStart(start);
		event.setDtEnd(end);
		event.setAllDay(allDay);
		event.setTimezone(allDay ? "UTC" : TimeZone.getDefault().getID());
		event.setDuration(new Dur(new Date(start), new Date(end)).toString());
		event.setRrules(rules);
		return event;
	}

	/** What the calendar screen is given for the window: title, start and end; all-day in UTC. */
	private static List<String> shown(long from, long to) throws SQLException {
		// The expected lists below are in start order.
		List<String> shown = new ArrayList<String>();
		for (EventStruct event : new InstanceOperator().loadAllByTime(from, to)) {
			// A new format for each event, because only all-day events switch it to UTC; the
			// others format in the default zone.
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			if (event.getAllDay()) {
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			shown.add(event.getTitle() + " " + format.format(new Date(event.getDtStart())) + " to "
					+ format.format(new Date(event.getDtEnd())));
		}
		return shown;
	}

	@Test
	public void eventsShowAsTheirInstancesAndFollowTheirChanges() throws Exception {
		TestDatabase.connection();
		EventOperator events = EventOperator.instance();
		// The id is kept so the meeting can be reloaded and moved later.
		int meeting = events.add(event("Meeting", local(2024, 3, 12, 10, 0), local(2024, 3, 12, 11, 0), false, null));
		events.add(event("Holiday", utcMidnight(2024, 3, 20), utcMidnight(2024, 3, 21), true, null));
		// weekly on Tuesdays, as the event dialog builds the rule from the start
		long standup = local(2024, 3, 5, 9, 0);
		EventRecurrencOperator rules = new EventRecurrencOperator();
		rules.setStartTime(standup);
		// The standup lasts 1800000 ms, which is 30 minutes.
		int weekly = events.add(event("Standup", standup, standup + 1800000, false, rules.getRecurrenceRule(3)));
		// the occurrence of 19 March deleted, as the calendar screen does it: a cancelled exception
		EventStruct deleted = event("Standup", local(2024, 3, 19, 9, 0), local(2024, 3, 19, 9, 30), false, null);
		// The exception links to the series by id and by the start of the occurrence it replaces;
		// with it, 03-19 is missing below.
		deleted.setOriginalEventId(weekly);
		deleted.setExceptionStartTime(local(2024, 3, 19, 9, 0));
		deleted.setStatus(2);
		events.add(deleted);

		long from = local(2024, 3, 1, 0, 0);
		long to = local(2024, 5, 1, 0, 0);
		// Window from 1 March to 1 May: every Tuesday except 19 March. Standups after 31 March
		// still read 09:00 because local applies daylight saving, and Holiday reads 00:00 to 00:00
		// in UTC.
		assertEquals(Arrays.asList("Standup 03-05 09:00 to 03-05 09:30", "Standup 03-12 09:00 to 03-12 09:30",
				"Meeting 03-12 10:00 to 03-12 11:00", "Holiday 03-20 00:00 to 03-21 00:00",
				"Standup 03-26 09:00 to 03-26 09:30", "Standup 04-02 09:00 to 04-02 09:30",
				"Standup 04-09 09:00 to 04-09 09:30", "Standup 04-16 09:00 to 04-16 09:30",
				"Standup 04-23 09:00 to 04-23 09:30", "Standup 04-30 09:00 to 04-30 09:30"), shown(from, to));

		// the meeting moved to 3 April; the standups deleted from 9 April on
		EventStruct moved = (EventStruct) events.load(meeting);
		moved.setDtStart(local(2024, 4, 3, 14, 0));
		moved.setDtEnd(local(2024, 4, 3, 15, 0));
		events.update(meeting, moved);
		// Ending the series at the 9 April occurrence leaves 04-02 as the last standup shown.
		EventRecurrencOperator.updateRecurrenceUntil(local(2024, 4, 9, 9, 0), (EventStruct) events.load(weekly), true);
		assertEquals(Arrays.asList("Standup 03-05 09:00 to 03-05 09:30", "Standup 03-12 09:00 to 03-12 09:30",
				"Holiday 03-20 00:00 to 03-21 00:00", "Standup 03-26 09:00 to 03-26 09:30",
				"Standup 04-02 09:00 to 04-02 09:30", "Meeting 04-03 14:00 to 04-03 15:00"), shown(from, to));
	}

	@Test
	public void repeatRulesGiveTheRightDates() throws Exception {
		TestDatabase.connection();
		EventOperator events = EventOperator.instance();
		// the second Tuesday, as the dialog builds it from a start on one
		long club = local(2025, 1, 14, 18, 0);
		EventRecurrencOperator rules = new EventRecurrencOperator();
		rules.setStartTime(club);
		EventRecurrence[] secondTuesday = rules.getRecurrenceRule(4);
		events.add(event("Club", club, club + 3600000, false, secondTuesday));
		// the last Friday, and weekly without a weekday (taken from the start), as a phone sends them
		EventRecurrence[] lastFriday = EventRecurrencOperator.getEventRecurrence("FREQ=MONTHLY;BYDAY=-1FR");
		events.add(event("Payday", local(2025, 1, 31, 8, 0), local(2025, 1, 31, 9, 0), false, lastFriday));
		// Weekly from Wednesday 1 January until 15 January 23:59:59 UTC gives 1, 8 and 15 January.
		events.add(event("Gym", local(2025, 1, 1, 7, 0), local(2025, 1, 1, 8, 0), false,
				EventRecurrencOperator.getEventRecurrence("FREQ=WEEKLY;UNTIL=20250115T235959Z")));

		// Second Tuesdays of 2025 are 14 January, 11 February, 11 March and 8 April; last Fridays
		// are 31 January, 28 February, 28 March and 25 April.
		assertEquals(Arrays.asList("Gym 01-01 07:00 to 01-01 08:00", "Gym 01-08 07:00 to 01-08 08:00",
				"Club 01-14 18:00 to 01-14 19:00", "Gym 01-15 07:00 to 01-15 08:00",
				"Payday 01-31 08:00 to 01-31 09:00", "Club 02-11 18:00 to 02-11 19:00",
				"Payday 02-28 08:00 to 02-28 09:00", "Club 03-11 18:00 to 03-11 19:00",
				"Payday 03-28 08:00 to 03-28 09:00", "Club 04-08 18:00 to 04-08 19:00",
				"Payday 04-25 08:00 to 04-25 09:00"), shown(local(2025, 1, 1, 0, 0), local(2025, 5, 1, 0, 0)));

		// the dialog moves a series' start to the first occurrence of the repeat chosen for it
		IRecurIterator iterator = RecurIteratorFactory.getIterator(local(2025, 1, 2, 18, 0), secondTuesday[0], club);
		assertFalse(iterator.isStartTimeLegal());
		assertEquals(club, iterator.getNext());
		assertEquals(local(2025, 2, 11, 18, 0), iterator.getNext());
		// 31 January is itself a last Friday, so it is legal, and getNext moves on to 28 February,
		// then 28 March.
		iterator = RecurIteratorFactory.getIterator(local(2025, 1, 31, 8, 0), lastFriday[0], 0);
		assertTrue(iterator.isStartTimeLegal());
		assertEquals(local(2025, 2, 28, 8, 0), iterator.getNext());
		assertEquals(local(2025, 3, 28, 8, 0), iterator.getNext());
	}

	@Test
	public void monthlyRulesKeepTheirInterval() throws Exception {
		TestDatabase.connection();
		EventOperator events = EventOperator.instance();
		// every other month, on the 15th and on the second Tuesday, as a phone sends them
		events.add(event("Rent", local(2027, 1, 15, 8, 0), local(2027, 1, 15, 9, 0), false,
				EventRecurrencOperator.getEventRecurrence("FREQ=MONTHLY;INTERVAL=2;BYMONTHDAY=15")));
		events.add(event("Board", local(2027, 1, 12, 18, 0), local(2027, 1, 12, 19, 0), false,
				EventRecurrencOperator.getEventRecurrence("FREQ=MONTHLY;INTERVAL=2;BYDAY=2TU")));

		List<String> shown = new ArrayList<String>();
		// Only Rent and Board are kept, so other events in the window do not affect the check.
		for (String event : shown(local(2027, 1, 1, 0, 0), local(2027, 7, 1, 0, 0))) {
			if (event.startsWith("Rent") || event.startsWith("Board")) {
				shown.add(event);
			}
		}
		assertEquals(Arrays.asList("Board 01-12 18:00 to 01-12 19:00", "Rent 01-15 08:00 to 01-15 09:00",
				"Board 03-09 18:00 to 03-09 19:00", "Rent 03-15 08:00 to 03-15 09:00",
				"Board 05-11 18:00 to 05-11 19:00", "Rent 05-15 08:00 to 05-15 09:00"), shown);
	}

	@Test
	public void anEventGoesThroughCalendarWbxmlAndBackUnchanged() {
		// Carries a location, description, alarm with reminder, and a cancelled exception on 8
		// June, so all of them go through compose and parse.
		EventStruct event = event("Review", local(2026, 6, 1, 14, 0), local(2026, 6, 1, 15, 30), false,
				EventRecurrencOperator.getEventRecurrence("FREQ=WEEKLY;UNTIL=20260630T000000Z;BYDAY=MO"));
		event.setLocation("Room 2");
		event.setDescription("Agenda: budget");
		event.setStatus(0);
		event.setHasAlarm(true);
		event.addReminderList(new Reminder(1, 15));
		EventStruct deleted = event("Review", local(2026, 6, 8, 14, 0), local(2026, 6, 8, 15, 30), false, null);
		deleted.setExceptionStartTime(local(2026, 6, 8, 14, 0));
		deleted.setStatus(2);
		event.addException(deleted);

		VEventOperator operator = new VEventOperator();
		// compose gives the text and parse builds a new struct; the timezone, reminder and
		// exception are also asserted directly below.
		EventStruct back = (EventStruct) operator.parse(operator.compose(event));

		assertTrue(new EventComparor().contentSame(event, back));
		assertEquals(event.getTimezone(), back.getTimezone());
		assertEquals(Arrays.asList(new Reminder(1, 15)), back.getReminderList());
		EventStruct exception = back.getExceptions().get(0);
		assertEquals(deleted.getExceptionStartTime(), exception.getExceptionStartTime());
		assertEquals(Integer.valueOf(2), exception.getStatus());
	}
}
