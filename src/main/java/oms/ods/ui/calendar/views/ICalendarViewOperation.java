package oms.ods.ui.calendar.views;

import java.util.List;

/**
 * A calendar view as the calendar screen drives it: the day, week, month and list views.
 */
public interface ICalendarViewOperation {

	/**
	 * Shows the period that contains date.
	 */
	public void refresh(long date);

	/**
	 * Disposes the view.
	 */
	public void release();

	public void deselectAll();

	/**
	 * The selected events, never null.
	 */
	public List<IEvent> getSelection();

	public void selectAll();

	public void setListener(IViewEventsListener listener);

	/**
	 * Start of the selected time span, or null when no span is selected.
	 */
	public Long getSelectedStart();

	/**
	 * End of the selected time span, or null when no span is selected.
	 */
	public Long getSelectedEnd();
}
