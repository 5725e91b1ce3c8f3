package oms.ods.syncml.datastore.calendar;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * Chooses the iterator for a repeat rule's frequency.
 */
public class RecurIteratorFactory {

	/**
	 * @param start
	 *            start time of the repeating event
	 * @param recurrence
	 *            the rule
	 * @param from
	 *            the time the rule was built from; a yearly rule, which names no date, repeats
	 *            on its month and day
	 * @return the iterator, or null for an unknown frequency
	 */
	public static IRecurIterator getIterator(long start, EventRecurrence recurrence, long from) {
		switch (recurrence.freq) {
		case EventRecurrence.DAILY:
			return new DailyIterator(start, recurrence);
		case EventRecurrence.WEEKLY:
			return new WeeklyIterator(start, recurrence);
		case EventRecurrence.MONTHLY:
			return new MonthlyIterator(start, recurrence);
		case EventRecurrence.YEARLY:
			return new YearlyIterator(start, recurrence, from);
		default:
			return null;
		}
	}
}
