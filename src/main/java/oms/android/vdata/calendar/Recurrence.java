package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the repeat properties of a vCalendar 1.0 event (RRULE and EXRULE in the 1.0 rule
 * grammar, RDATE and EXDATE as date lists), and converts rules to and from the RFC 2445 text the
 * calendar store keeps.
 */
public class Recurrence implements EventComplexItemInterface {
	private List<EventRecurrence> rrules = new ArrayList<EventRecurrence>();
	private List<EventRecurrence> exrules = new ArrayList<EventRecurrence>();
	private List<Long> rdates = new ArrayList<Long>();
	private List<Long> exdates = new ArrayList<Long>();

	@Override
	public boolean parse(PropertyNode prop, CalendarStruct.EventStruct event) {
		if ("RRULE".equalsIgnoreCase(prop.propName)) {
			addRules(rrules, prop.propValue);
		} else if ("EXRULE".equalsIgnoreCase(prop.propName)) {
			addRules(exrules, prop.propValue);
		} else if ("RDATE".equalsIgnoreCase(prop.propName)) {
			addDates(rdates, prop.propValue);
		} else if ("EXDATE".equalsIgnoreCase(prop.propName)) {
			addDates(exdates, prop.propValue);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A rule the 1.0 grammar refuses adds nothing.
	 */
	private static void addRules(List<EventRecurrence> list, String value) {
		EventRecurrence[] rules = EventRecurrence_10.parse(value);
		if (rules != null) {
			for (EventRecurrence rule : rules) {
				list.add(rule);
			}
		}
	}

	/**
	 * Dates are separated by ';' (or ',' as in iCalendar); one that does not parse is skipped.
	 */
	private static void addDates(List<Long> list, String value) {
		for (String date : value.split("[;,]")) {
			Long time = CalendarStruct.parseDateTime(date.trim());
			if (time != null) {
				list.add(time);
			}
		}
	}

	/**
	 * Sets only the parts that were read, so an event without them keeps null.
	 */
	@Override
	public void put(CalendarStruct.EventStruct event) {
		if (!rrules.isEmpty()) {
			event.setRrules(rrules.toArray(new EventRecurrence[rrules.size()]));
		}
		if (!exrules.isEmpty()) {
			event.setExrules(exrules.toArray(new EventRecurrence[exrules.size()]));
		}
		if (!rdates.isEmpty()) {
			event.setRdates(toArray(rdates));
		}
		if (!exdates.isEmpty()) {
			event.setExdates(toArray(exdates));
		}
	}

	private static long[] toArray(List<Long> list) {
		long[] array = new long[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * The rule as RFC 2445 text, e.g. "FREQ=DAILY;COUNT=5".
	 */
	public static String createRecurrenceValue(EventRecurrence rule) {
		return rule.toString();
	}

	/**
	 * Reads rules in RFC 2445 text, one per line as joined by "\n". A line that is not a rule is
	 * skipped; null comes back when no rule is left.
	 */
	public static EventRecurrence[] createRecurrenceArray(String value) {
		List<EventRecurrence> rules = new ArrayList<EventRecurrence>();
		for (String line : value.split("\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			EventRecurrence rule = new EventRecurrence();
			try {
				rule.parse(line.trim());
				rules.add(rule);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return rules.isEmpty() ? null : rules.toArray(new EventRecurrence[rules.size()]);
	}
}
