package oms.ods.ui.calendar.views;

/**
 * Told by a calendar view when its selection changes, an event is double-clicked or another view
 * type is asked for.
 */
public interface IViewEventsListener {

	public void selection();

	public void doubleClicked(EventShow event);

	public void changeView(long date, int viewType);
}
