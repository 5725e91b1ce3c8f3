package oms.ods.syncml.datastore.calendar;

/**
 * Walks the occurrences of one repeat rule from a start time.
 */
public interface IRecurIterator {

	/**
	 * Moves to the next occurrence after the current one and returns it.
	 */
	public long getNext();

	/**
	 * The current occurrence; the start time until getNext is first called.
	 */
	public long getNowTime();

	public long getStartTime();

	/**
	 * Whether the start time is itself an occurrence of the rule.
	 */
	public boolean isStartTimeLegal();
}
