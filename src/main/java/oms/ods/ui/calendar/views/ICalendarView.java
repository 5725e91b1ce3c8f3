package oms.ods.ui.calendar.views;

/**
 * The view that holds the event panes; they report to it.
 */
public interface ICalendarView {

	public void selectionChange();

	/**
	 * Asks for another view type showing date.
	 */
	public void changeView(int viewType, long date);

	public void doubleClicked(EventShow event);
}
