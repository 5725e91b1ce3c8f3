package oms.ods.ui.calendar.views;

/**
 * Supplies the events that overlap a time span.
 */
public interface IEventLoader {
	/**
	 * Events from start up to but not including end, in milliseconds.
	 */
	public IEvent[] loadEvent(long start, long end);
}
