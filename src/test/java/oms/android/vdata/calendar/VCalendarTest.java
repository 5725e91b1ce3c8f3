/*
 * Exercises the calendar code both ways: a task through the vCalendar 1.0 operator, 1.0 and RRULE
 * recurrence text, duration text, a vEvent parsed into an EventStruct, and an event written as
 * iCalendar and read back. Each test also checks refusals: wrong versions, bad rules, bad
 * durations and malformed calendars. One test changes the JVM default time zone and restores it in
 * finally.
 */
package oms.android.vdata.calendar;

import static org.junit.Assert.*;

import android.syncml.pim.VDataBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.syncml.datastore.tasks.VTaskOperator;

import org.junit.Test;

public class VCalendarTest {

	private static String lines(String... lines) {
		return String.join("\r\n", lines) + "\r\n";
	}

	@Test
	public void taskThroughVCalendar10ComesBackUnchanged() throws Exception {
		TaskStruct task = new TaskStruct();
		task.setTitle("Buy milk \u725b\u5976; fresh");
		// A bare LF in the notes comes back as CRLF, as asserted below; every other field must
		// match exactly.
		task.setNotes("first line\nsecond line");
		task.setDueStart(1283562000000L);
		task.setDueEnd(1283648400000L);
		task.setCreated(1283400000000L);
		task.setPriority(2);
		task.setState(1);
		VTaskOperator operator = new VTaskOperator(true);
		byte[] text = operator.compose(task);
		assertNotNull(text);
		TaskStruct back = (TaskStruct) operator.parse(text);
		assertEquals(task.getTitle(), back.getTitle());
		assertEquals("first line\r\nsecond line", back.getNotes());
		assertEquals(task.getDueStart(), back.getDueStart());
		assertEquals(task.getDueEnd(), back.getDueEnd());
		assertEquals(task.getCreated(), back.getCreated());
		assertEquals(task.getPriority(), back.getPriority());
		assertEquals(Integer.valueOf(1), back.getState());

		// a 2.0 text is refused by the 1.0 parser; a calendar without tasks is not written
		String v20 = lines("BEGIN:VCALENDAR", "VERSION:2.0", "END:VCALENDAR");
		assertFalse(new VCalParser_V10().parse(new ByteArrayInputStream(v20.getBytes(StandardCharsets.UTF_8)),
				"UTF-8", new VDataBuilder()));
		try {
			// create throws VCalException for an empty CalendarStruct; fail() runs only if it
			// returns instead.
			new VCalendarOperator("UTF-8", true).create(new CalendarStruct(), CalendarStruct.VERSION.VER_10);
			fail();
		} catch (VCalException expected) {
		}
	}

	@Test
	public void vCalendar10RulesAreParsedAndWrittenBack() {
		// Each rule must parse to exactly one recurrence and be written back as the same text. The
		// writer's token order and its '#0' and until forms must therefore match the input.
		for (String rule : new String[] { "D1 #5", "W2 MO WE 20101231T000000Z", "MD1 15 #0", "YM1 6 #3",
				"MP1 2+ TU TH #10", "MD2 1 2- LD #4" }) {
			EventRecurrence[] parsed = EventRecurrence_10.parse(rule);
			assertEquals(rule, 1, parsed.length);
			assertEquals(rule, EventRecurrence_10.create(parsed[0]));
		}

		EventRecurrence weekly = EventRecurrence_10.parse("W2 MO WE 20101231T000000Z")[0];
		assertEquals(EventRecurrence.WEEKLY, weekly.freq);
		assertEquals(2, weekly.interval);
		assertEquals("20101231T000000Z", weekly.until);
		assertArrayEquals(new int[] { EventRecurrence.MO, EventRecurrence.WE }, weekly.byday);

		// '1-' parses to -1 in bydayNum, which repeatsMonthlyOnDayCount accepts.
		EventRecurrence lastFriday = EventRecurrence_10.parse("MP1 1- FR #0")[0];
		assertTrue(lastFriday.repeatsMonthlyOnDayCount());
		assertArrayEquals(new int[] { -1 }, lastFriday.bydayNum);

		// A string holding two rules parses to an array of two; the second rule's day numbers land
		// in byyearday.
		EventRecurrence[] two = EventRecurrence_10.parse("D2 #3 YD1 1 100");
		assertEquals(EventRecurrence.DAILY, two[0].freq);
		assertEquals(3, two[0].count);
		assertArrayEquals(new int[] { 1, 100 }, two[1].byyearday);

		// An unknown weekday token, or a text with no frequency at all, parses to null rather than
		// to an empty array.
		assertNull(EventRecurrence_10.parse("W1 XX #2"));
		assertNull(EventRecurrence_10.parse("MO WE"));
	}

	@Test
	public void rruleTextGoesThroughRecurrenceBothWays() {
		// Three RRULE values, one per line, as stored. The order of their parts matches what
		// createRecurrenceValue writes, because the loop below compares the text exactly.
		String stored = "FREQ=WEEKLY;UNTIL=20101231T000000Z;WKST=SU;BYDAY=MO,TU,WE,TH,FR\n"
				+ "FREQ=MONTHLY;COUNT=6;INTERVAL=2;BYDAY=-1FR\n"
				+ "FREQ=YEARLY;BYMONTHDAY=15;BYMONTH=6";
		EventRecurrence[] rules = Recurrence.createRecurrenceArray(stored);
		assertEquals(3, rules.length);
		assertTrue(rules[0].repeatsOnEveryWeekDay());
		assertEquals("20101231T000000Z", rules[0].until);
		assertEquals(EventRecurrence.SU, rules[0].wkst);
		assertTrue(rules[1].repeatsMonthlyOnDayCount());
		assertEquals(6, rules[1].count);
		assertEquals(2, rules[1].interval);
		assertArrayEquals(new int[] { EventRecurrence.FR }, rules[1].byday);
		assertArrayEquals(new int[] { -1 }, rules[1].bydayNum);
		// without BYDAY the day arrays stay null: the calendar sync picks the repeat type by that
		assertNull(rules[2].bydayNum);
		assertArrayEquals(new int[] { 6 }, rules[2].bymonth);

		String[] lines = stored.split("\n");
		for (int i = 0; i < rules.length; i++) {
			assertEquals(lines[i], Recurrence.createRecurrenceValue(rules[i]));
		}

		// a line that is not a rule is skipped; nothing left gives null
		assertEquals(1, Recurrence.createRecurrenceArray("FREQ=SOMETIMES\nFREQ=DAILY").length);
		assertNull(Recurrence.createRecurrenceArray("BYDAY=MO"));
	}

	@Test
	public void durationTextBothWays() throws Exception {
		// 26 hours after start is one day and two hours, so the text is P1DT2H and parses back to
		// 26 * 3600000 ms.
		Date start = new Date(1283562000000L);
		Dur dur = new Dur(start, new Date(start.getTime() + 26 * 3600000L));
		assertEquals("P1DT2H", dur.toString());
		Duration duration = new Duration();
		duration.parse(dur.toString());
		assertEquals(26 * 3600000L, duration.getMillis());

		// Dur(0, 0, -15, 0) gives a negative 15 minutes. It is written with a leading minus and
		// read back as -900000 ms.
		Dur before = new Dur(0, 0, -15, 0);
		assertEquals("-PT15M", before.toString());
		assertTrue(before.isNegative());
		assertEquals(15, before.getMinutes());
		duration.parse(before.toString());
		assertEquals(-15 * 60000L, duration.getMillis());

		// a week of days is written in days, so minute counts that skip weeks stay right
		assertEquals("P7D", new Dur(start, new Date(start.getTime() + 7 * 86400000L)).toString());
		// P1W keeps a week count of 1, and getTime adds 604800000 ms, seven days, to start.
		assertEquals(1, new Dur("P1W").getWeeks());
		assertEquals(start.getTime() + 604800000L, new Dur("P1W").getTime(start).getTime());
		// A zero span is written as PT0S, and a seconds-only value such as P3600S parses to one
		// hour.
		assertEquals("PT0S", new Dur(start, start).toString());
		duration.parse("P3600S");
		assertEquals(3600000L, duration.getMillis());

		// Each must throw DateException: null, empty, a missing leading P, a T with nothing after
		// it, an unknown unit, and a number without a unit.
		for (String bad : new String[] { null, "", "1D", "PT", "P1X", "PT5" }) {
			try {
				duration.parse(bad);
				fail(bad);
			} catch (DateException expected) {
			}
		}
	}

	@Test
	public void vEventPropertiesLandInTheEvent() {
		CalendarStruct calendar = MyVCalendar.parse(lines("BEGIN:VCALENDAR", "VERSION:1.0", "BEGIN:VEVENT",
				"SUMMARY:Team meeting", "DTSTART:20100906T010000Z", "DTEND:20100906T020000Z",
				"RRULE:W1 MO #4", "EXDATE:20100913T010000Z;20100920T010000Z", "AALARM:20100906T004500Z;;;",
				"STATUS:CONFIRMED", "TRANSP:1", "END:VEVENT", "END:VCALENDAR"));
		EventStruct event = calendar.getEventList().get(0);

		assertEquals("Team meeting", event.getTitle());
		// DTSTART becomes epoch milliseconds, and the one-hour gap to DTEND is kept as the
		// duration PT1H rather than as an end time.
		assertEquals(Long.valueOf(1283734800000L), event.getDtStart());
		assertEquals("PT1H", event.getDuration());
		// The 1.0 rule 'W1 MO #4' is converted to RRULE form with COUNT=4 and a WKST of SU.
		assertEquals("FREQ=WEEKLY;COUNT=4;WKST=SU;BYDAY=MO",
				Recurrence.createRecurrenceValue(event.getRrules()[0]));
		// Each ';'-separated EXDATE value becomes its own millisecond time.
		assertArrayEquals(new long[] { 1284339600000L, 1284944400000L }, event.getExdates());
		// The AALARM time, 15 minutes before DTSTART, becomes a reminder of 15 minutes.
		assertEquals(15, event.getReminderList().get(0).getMinutes());
		assertEquals(Integer.valueOf(1), event.getStatus());
		assertEquals(Integer.valueOf(1), event.getTransparency());
	}

	@Test
	public void aTimedEventOnAZeroOffsetMachineStaysTimed() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is set to UTC so that local and UTC times coincide; finally puts back
		// the previous zone so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			EventStruct event = MyVCalendar.parse(lines("BEGIN:VCALENDAR", "VERSION:1.0", "BEGIN:VEVENT",
					"SUMMARY:Standup", "DTSTART:20100906T090000Z", "DTEND:20100906T120000Z", "END:VEVENT",
					"END:VCALENDAR")).getEventList().get(0);
			// The test passes when getAllDay is false or null.
			assertNotEquals(Boolean.TRUE, event.getAllDay());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void iCalendarEventComesBackUnchanged() throws Exception {
		EventStruct event = new EventStruct();
		// The title mixes ',', ';' and a backslash, which iCalendar text must escape, and the
		// description contains a newline.
		event.setTitle("Review, part 2; room \\A");
		event.setDescription("agenda:\nitem one");
		event.setDtStart(1283734800000L);
		event.setDtEnd(1283738400000L);
		event.setStatus(2);
		event.setTransparency(0);
		event.addReminderList(new CalendarStruct.Reminder(1, 10));
		CalendarStruct calendar = new CalendarStruct();
		calendar.addEventList(event);

		String text = new VCalendarOperator("UTF-8", true).create(calendar, CalendarStruct.VERSION.VER_20);
		// The 10-minute reminder is written as a TRIGGER 10 minutes before the start.
		assertTrue(text, text.contains("TRIGGER:-PT10M\r\n"));
		// The replace inserts CRLF and a space inside the escaped description, making a folded
		// line, so parseCalendar must unfold it before unescaping.
		ICalendar.Component root = ICalendar.parseCalendar(text.replace("DESCRIPTION:agenda:\\nit",
				"DESCRIPTION:agenda:\\nit\r\n "));
		EventStruct back = MyICalendar.fillEvent(root.getComponents().get(0));

		assertEquals(event.getTitle(), back.getTitle());
		assertEquals(event.getDescription(), back.getDescription());
		assertEquals(event.getDtStart(), back.getDtStart());
		assertEquals(event.getDtEnd(), back.getDtEnd());
		assertEquals(Integer.valueOf(2), back.getStatus());
		assertEquals(Integer.valueOf(0), back.getTransparency());
		assertEquals(Arrays.asList(new CalendarStruct.Reminder(1, 10)), back.getReminderList());

		try {
			// A VEVENT closed by END:VCALENDAR instead of END:VEVENT must throw VCalException.
			ICalendar.parseCalendar(lines("BEGIN:VCALENDAR", "BEGIN:VEVENT", "END:VCALENDAR"));
			fail();
		} catch (VCalException expected) {
		}
	}
}
