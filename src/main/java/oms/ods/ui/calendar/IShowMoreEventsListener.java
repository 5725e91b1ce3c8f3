package oms.ods.ui.calendar;

import java.util.Date;

/**
 * Asked to show all events of one date.
 */
public interface IShowMoreEventsListener {
	public void showMoreEvents(Date date);
}
