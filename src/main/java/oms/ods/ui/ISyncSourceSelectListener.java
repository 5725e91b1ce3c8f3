package oms.ods.ui;

/**
 * Told which source screen to show (its type number, as the source buttons and MainFrame use it),
 * with optional data for that screen such as the calendar's view and date.
 */
public interface ISyncSourceSelectListener {
	public void selectSource(int type, Object data);
}
