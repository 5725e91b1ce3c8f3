package oms.ods.ui.calendar.views;

/**
 * A pane that holds EventShows. Two panes of a view are partners: a selection made in one is
 * passed to the other with forward false, so it is not passed back.
 */
public interface IEventShowContainer {

	public void mouseDoubleClick(EventShow event);

	/**
	 * Makes eventShow the only selected event.
	 */
	public void selected(EventShow eventShow, boolean forward);

	/**
	 * Adds eventShow to the selection.
	 */
	public void addSelected(EventShow eventShow, boolean forward);

	public void setParter(IEventShowContainer parter);

	public EventShow[] getSelection();
}
