package oms.ods.ui.layout;

import oms.ods.ui.MainFrame;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * The look of one skin: lays out and decorates the main window's parts and the source tables.
 */
public interface MainFrameLayout {

	public void setTopPanelLayout(TopPanel topPanel);

	/**
	 * Places the top panel, the source buttons and what lies between them in the shell.
	 */
	public void setMainFrameLayout(MainFrame mainFrame);

	public void setMainFrameRightPanelLayout(MainFrame mainFrame, Composite rightPanel);

	public void setSyncSourceButtonsLayout(SyncSourceButtons syncSourceButtons);

	/**
	 * Also creates the status labels of the bottom panel.
	 */
	public void setMainFrameBottomPanelLayout(MainFrame mainFrame, Composite bottomPanel);

	/**
	 * Column widths and divider lines for a source table of the given column count.
	 */
	public void setTableLayout(Table table, int columnNumber);

	/**
	 * Width of the middle columns that setTableLayout gives for that column count.
	 */
	public int getColumnWidth(int columnNumber);

	public int getMessageOrEmailColumnWidth();

	public void setMessageOrEmailTableLayout(Table table);
}
