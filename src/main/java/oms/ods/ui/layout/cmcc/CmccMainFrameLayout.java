/*
 * Gives the main window its fixed pixel geometry and background images, and draws thin gray
 * separators. Callers pass widgets they have already created; the methods set FormLayout and
 * FormData on them. The status labels and an action strip are the only widgets created here. Form
 * attachments chain the parts together: top panel, then the action strip, then the sync source
 * button column, then the bottom panel. The right panel sits between the button column and both
 * bars, so the MainFrame fields these methods read must already hold those widgets. Table methods
 * pair fixed column widths with paint listeners that draw lines on the column boundaries.
 */
package oms.ods.ui.layout.cmcc;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class CmccMainFrameLayout implements MainFrameLayout {
	/**
	 * Two chains are built. The window buttons run leftward from the close button at the right
	 * edge, and the menu buttons run rightward from x=130. Neither chain depends on the panel's
	 * width beyond its right edge.
	 */
	public void setTopPanelLayout(TopPanel topPanel) {
		// set layout
		topPanel.setLayout(new FormLayout());
		topPanel.setBackgroundImage(Res.image("top_panel_bg.png"));

		// set main frame button's properties
		setMainFrameButtonAttr(topPanel.minButton);
		setMainFrameButtonAttr(topPanel.maxButton);
		setMainFrameButtonAttr(topPanel.closeButton);

		// set logo layout
		FormData logoData = new FormData();
		logoData.left = new FormAttachment(0, 0);
		logoData.top = new FormAttachment(0, 0);
		logoData.bottom = new FormAttachment(100, 0);
		logoData.width = 120;
		topPanel.logoLabel.setLayoutData(logoData);
		topPanel.logoLabel.setBackgroundImage(Res.image("top_logo.png"));

		// set min, max, close button layout
		FormData closeButtonData = new FormData();
		// With panel width W, close spans W-24..W-5. Max spans W-45..W-26 and min spans
		// W-66..W-47, each 2 px left of its neighbour and 4 px from the top.
		closeButtonData.right = new FormAttachment(100, -5);
		closeButtonData.top = new FormAttachment(0, 4);
		closeButtonData.width = 19;
		closeButtonData.height = 19;
		topPanel.closeButton.setLayoutData(closeButtonData);

		FormData maxButtonData = new FormData();
		maxButtonData.right = new FormAttachment(topPanel.closeButton, -2);
		maxButtonData.top = new FormAttachment(0, 4);
		maxButtonData.width = 19;
		maxButtonData.height = 19;
		topPanel.maxButton.setLayoutData(maxButtonData);

		FormData minButtonData = new FormData();
		minButtonData.right = new FormAttachment(topPanel.maxButton, -2);
		minButtonData.top = new FormAttachment(0, 4);
		minButtonData.width = 19;
		minButtonData.height = 19;
		topPanel.minButton.setLayoutData(minButtonData);

		// set top panel buttons
		FormData deviceButtonData = new FormData();
		// Starting at 130 leaves a 10 px gap after the 120 px logo. The next buttons attach to the
		// previous right edge with no gap, so device, tools and help span 130-200, 200-270 and
		// 270-340. With the 67 px top panel set in setMainFrameLayout, bottom offset -4 and height
		// 30 place them at y=33..63.
		deviceButtonData.left = new FormAttachment(0, 130);
		deviceButtonData.bottom = new FormAttachment(100, -4);
		deviceButtonData.width = 70;
		deviceButtonData.height = 30;
		topPanel.deviceMenuButton.setLayoutData(deviceButtonData);

		FormData toolsButtonData = new FormData();
		toolsButtonData.left = new FormAttachment(topPanel.deviceMenuButton, 0);
		toolsButtonData.bottom = new FormAttachment(100, -4);
		toolsButtonData.width = 70;
		toolsButtonData.height = 30;
		topPanel.toolsMenuButton.setLayoutData(toolsButtonData);

		// set top panel's help menu button layout
		FormData helpButtonData = new FormData();
		helpButtonData.left = new FormAttachment(topPanel.toolsMenuButton, 0);
		helpButtonData.bottom = new FormAttachment(100, -4);
		helpButtonData.width = 70;
		helpButtonData.height = 30;
		topPanel.helpMenuButton.setLayoutData(helpButtonData);

	}

	/**
	 * Switches the button to an image background instead of a text one and gives it separate
	 * images for the default, hovered and selected states. setTopPanelLayout calls it for the min,
	 * max and close buttons.
	 */
	private void setMainFrameButtonAttr(ODSButton button) {
		Image bgDefault = Res.image("main_frame_button_background_default.png");
		Image bgHovered = Res.image("main_frame_button_background_hovered.png");
		Image bgSelected = Res.image("main_frame_button_background_selected.png");
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);
		button.setDefaultBackgroundImage(bgDefault);
		button.setHoveredBackgroundImage(bgHovered);
		button.setSelectedBackgroundImage(bgSelected);
	}

	/**
	 * Lays out the shell's left side top to bottom. The top panel is 67 px tall, then a 40 px
	 * action strip, then the sync source column stretching down to the bottom panel.
	 */
	public void setMainFrameLayout(MainFrame mainFrame) {
		// Set mainFrame layout to formLayout
		mainFrame.mShell.setLayout(new FormLayout());

		// Set top panel layout
		FormData topPanelData = new FormData();
		topPanelData.top = new FormAttachment(0, 0);
		topPanelData.left = new FormAttachment(0, 0);
		topPanelData.right = new FormAttachment(100, 0);
		topPanelData.height = 67;
		mainFrame.topPanel.setLayoutData(topPanelData);

		// A new Composite is added to the shell on every call. It is 173 px wide, one pixel wider
		// than the 172 px button column attached below it.
		Composite comp = new Composite(mainFrame.mShell, SWT.NONE);
		Image image = Res.image("action_panel_bg.png");
		comp.setBackgroundImage(image);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(mainFrame.topPanel, 0);
		formData.height = 40;
		formData.width = 173;
		comp.setLayoutData(formData);

		// Set left panel layout
		FormData leftData = new FormData();
		leftData.top = new FormAttachment(comp, 0);
		// FormAttachment keeps the control it is given, so mainFrame.bottomPanel is read at call
		// time, not when layout runs.
		leftData.bottom = new FormAttachment(mainFrame.bottomPanel, 0);
		leftData.left = new FormAttachment(0, 0);
		leftData.width = 172;
		mainFrame.syncSourceButtons.setLayoutData(leftData);
	}

	/**
	 * Fills the space right of the sync source column.
	 */
	public void setMainFrameRightPanelLayout(final MainFrame mainFrame, final Composite rightPanel) {
		// set rightPanel's layout
		FormData rightData = new FormData();
		rightData = new FormData();
		rightData.left = new FormAttachment(mainFrame.syncSourceButtons, 0);
		// The offsets push the panel one pixel past the shell's right edge. They also make it
		// overlap the top panel and the bottom panel by 2 px each.
		rightData.right = new FormAttachment(100, 1);
		rightData.top = new FormAttachment(mainFrame.topPanel, -2);
		rightData.bottom = new FormAttachment(mainFrame.bottomPanel, 2);
		rightPanel.setLayoutData(rightData);

		// draw line
		rightPanel.addPaintListener(new PaintListener() {
			@SuppressWarnings("deprecation")
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Only the height of the bounds is used. The GC draws in panel-local coordinates,
				// so x=0 is the edge against the button column. Starting at y=2 begins the line
				// just below the 2 px that overlap the top panel.
				Rectangle bounds = rightPanel.getBounds();
				gc.setLineWidth(1);
				// A Color built with a constructor holds a native resource, so it is created per
				// paint and disposed right after drawing. Dropping the dispose would leak one
				// Color on every repaint.
				Color color = new Color(e.display, 167, 167, 167);
				gc.setForeground(color);
				gc.drawLine(0, 2, 0, bounds.height); // vertical line
				color.dispose();
			}
		});
	}

	/**
	 * Stacks seven full-width, 79 px buttons. Each one attaches to the bottom of the one above, so
	 * moving or removing a button shifts every button below it.
	 */
	public void setSyncSourceButtonsLayout(SyncSourceButtons syncSourceButtons) {
		syncSourceButtons.setBackgroundImage(Res.image("left_panel_bg.png"));
		syncSourceButtons.setLayout(new FormLayout());
		ODSButton contact = syncSourceButtons.mContactsButton;
		ODSButton calendar = syncSourceButtons.mCalendarButton;
		ODSButton task = syncSourceButtons.mTasksButton;
		ODSButton message = syncSourceButtons.mMsgButton;
		ODSButton email = syncSourceButtons.mEmailButton;
		ODSButton note = syncSourceButtons.mNotesButton;
		ODSButton bookmark = syncSourceButtons.mBookmarkButton;

		FormData contactData = new FormData();
		// The -1 offset pushes the first button's top row above the panel. With seven 79px buttons
		// stacked, the column spans y=-1 to 552.
		contactData.top = new FormAttachment(0, -1);
		contactData.left = new FormAttachment(0, 0);
		contactData.right = new FormAttachment(100, 0);
		contactData.height = 79;
		contact.setLayoutData(contactData);

		FormData calendarData = new FormData();
		calendarData.left = new FormAttachment(0, 0);
		calendarData.right = new FormAttachment(100, 0);
		calendarData.height = 79;
		calendarData.top = new FormAttachment(contact, 0);
		calendar.setLayoutData(calendarData);

		FormData taskData = new FormData();
		taskData.left = new FormAttachment(0, 0);
		taskData.right = new FormAttachment(100, 0);
		taskData.height = 79;
		// The third argument -1 is SWT.DEFAULT alignment. It attaches to the calendar button's
		// bottom edge, the same as the two-argument form used for calendarData.
		taskData.top = new FormAttachment(calendar, 0, -1);
		task.setLayoutData(taskData);

		FormData messageData = new FormData();
		messageData.left = new FormAttachment(0, 0);
		messageData.right = new FormAttachment(100, 0);
		messageData.height = 79;
		messageData.top = new FormAttachment(task, 0, -1);
		message.setLayoutData(messageData);

		FormData emailData = new FormData();
		emailData.left = new FormAttachment(0, 0);
		emailData.right = new FormAttachment(100, 0);
		emailData.height = 79;
		emailData.top = new FormAttachment(message, 0, -1);
		email.setLayoutData(emailData);

		FormData notesData = new FormData();
		notesData.left = new FormAttachment(0, 0);
		notesData.right = new FormAttachment(100, 0);
		notesData.height = 79;
		notesData.top = new FormAttachment(email, 0, -1);
		note.setLayoutData(notesData);

		FormData bookmarkData = new FormData();
		bookmarkData.left = new FormAttachment(0, 0);
		bookmarkData.right = new FormAttachment(100, 0);
		bookmarkData.height = 79;
		bookmarkData.top = new FormAttachment(note, 0, -1);
		bookmark.setLayoutData(bookmarkData);
	}

	/**
	 * No height is set, so FormLayout sizes the bar from its preferred size, which comes from the
	 * two labels created below.
	 */
	public void setMainFrameBottomPanelLayout(MainFrame mainFrame, Composite bottomPanel) {
		FormData bottomData = new FormData();
		bottomPanel.setLayout(new FormLayout());
		bottomData.left = new FormAttachment(0, 0);
		bottomData.right = new FormAttachment(100, 0);
		bottomData.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(bottomData);
		// Draw the line
		bottomPanel.addPaintListener(new PaintListener() {
			@SuppressWarnings("deprecation")
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				Color color = new Color(e.display, 154, 154, 154);
				gc.setForeground(color);
				// A full-width line at y=0 separates the status bar from the panels above it.
				gc.drawLine(0, 0, bounds.width, 0);
				color.dispose();
			}
		});
		mainFrame.mLabelStatus = new CLabel(bottomPanel, SWT.NONE);
		mainFrame.mLabelStatus.setAlignment(SWT.LEFT);
		FormData fd_status = new FormData();
		fd_status.left = new FormAttachment(0, 0);
		fd_status.width = 200;
		// A top offset of 1 keeps both labels below the y=0 line, so their backgrounds do not
		// paint over it.
		fd_status.top = new FormAttachment(0, 1);
		fd_status.bottom = new FormAttachment(100);
		mainFrame.mLabelStatus.setLayoutData(fd_status);
		mainFrame.mLabelStatus.setText(LanguageManager.DISCONNECTED);
		mainFrame.mLabelInfo = new CLabel(bottomPanel, SWT.NONE);
		mainFrame.mLabelInfo.setAlignment(SWT.RIGHT);
		FormData fd_info = new FormData();
		fd_info.bottom = new FormAttachment(100, 0);
		fd_info.top = new FormAttachment(0, 1);
		fd_info.right = new FormAttachment(100, 0);
		// The info label fills from the status label's right edge (x=200) to the bar's right edge,
		// with right-aligned text.
		fd_info.left = new FormAttachment(mainFrame.mLabelStatus, 0);
		mainFrame.mLabelInfo.setLayoutData(fd_info);
		mainFrame.mLabelInfo.setBackground(Res.getColor("statusBarBackgroundColor"));
		mainFrame.mLabelStatus.setBackground(Res.getColor("statusBarBackgroundColor"));
		// One font is shared by both labels, and its disposal is tied to the bottom panel that
		// parents them. Display.getCurrent only returns a display on the UI thread, so this method
		// must run there.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NONE);
		mainFrame.mLabelStatus.setFont(font);
		mainFrame.mLabelInfo.setFont(font);
		bottomPanel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	/**
	 * Only 4 or 5 columns get widths and boundary lines. Any other count gets an empty TableLayout
	 * and no lines, but the background image is still applied.
	 */
	public void setTableLayout(Table table, int columnNumber) {
		TableLayout layout = new TableLayout();
		switch (columnNumber) {
		case 4:
			// The widths sum to 765 px. The lines fall on the column boundaries at 40, 282
			// (40+242) and 524 (282+242); changing a width without moving its line would misalign
			// them.
			layout.addColumnData(new ColumnPixelData(40, false));
			layout.addColumnData(new ColumnPixelData(242, false));
			layout.addColumnData(new ColumnPixelData(242, false));
			layout.addColumnData(new ColumnPixelData(241, false));
			table.addPaintListener(new PaintListener() {
				@SuppressWarnings("deprecation")
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Rectangle bounds = ((Composite) e.getSource()).getBounds();
					gc.setLineWidth(1);
					Color color = new Color(e.display, 214, 214, 214);
					gc.setForeground(color);
					gc.drawLine(40, 0, 40, bounds.height);// vertical line
					gc.drawLine(282, 0, 282, bounds.height);
					gc.drawLine(524, 0, 524, bounds.height);
					color.dispose();
				}
			});
			break;
		case 5:
			// 40+185+185+185+170 = 765 px, the same total as the 4-column case. The boundaries are
			// 40, 225, 410 and 595.
			layout.addColumnData(new ColumnPixelData(40, false));
			layout.addColumnData(new ColumnPixelData(185, false));
			layout.addColumnData(new ColumnPixelData(185, false));
			layout.addColumnData(new ColumnPixelData(185, false));
			layout.addColumnData(new ColumnPixelData(170, false));
			table.addPaintListener(new PaintListener() {
				@SuppressWarnings("deprecation")
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Rectangle bounds = ((Composite) e.getSource()).getBounds();
					gc.setLineWidth(1);
					Color color = new Color(e.display, 214, 214, 214);
					gc.setForeground(color);
					gc.drawLine(40, 0, 40, bounds.height); // vertical line
					gc.drawLine(225, 0, 225, bounds.height); // vertical line
					gc.drawLine(410, 0, 410, bounds.height); // vertical line
					gc.drawLine(595, 0, 595, bounds.height);
					color.dispose();
				}
			});
			break;
		default:
			break;
		}
		table.setLayout(layout);
		table.setBackgroundImage(Res.image("table_bg.png"));
	}
	
	/**
	 * Returns the width of the repeated middle columns that setTableLayout uses for the same
	 * count, and 0 for any count that method does not handle.
	 */
	public int getColumnWidth(int columnNumber){
		switch (columnNumber) {
		case 4: return 242;
		case 5: return 185;
		default: return 0;
		}
	}

	/**
	 * Must match the 202 px middle columns in setMessageOrEmailTableLayout.
	 */
	public int getMessageOrEmailColumnWidth() {
		return 202;
	}

	public void setMessageOrEmailTableLayout(Table table) {
		TableLayout layout = new TableLayout();
		// The widths sum to 645 px. The drawn lines at 40, 242 (40+202) and 444 (242+202) must
		// move with these widths.
		layout.addColumnData(new ColumnPixelData(40, false));
		layout.addColumnData(new ColumnPixelData(202, false));
		layout.addColumnData(new ColumnPixelData(202, false));
		layout.addColumnData(new ColumnPixelData(201, false));
		table.addPaintListener(new PaintListener() {
			@SuppressWarnings("deprecation")
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				Color color = new Color(e.display, 214, 214, 214);
				gc.setForeground(color);
				gc.drawLine(40, 0, 40, bounds.height); // vertical line
				gc.drawLine(242, 0, 242, bounds.height); // vertical line
				gc.drawLine(444, 0, 444, bounds.height);
				color.dispose();
			}
		});
		table.setLayout(layout);
		table.setBackgroundImage(Res.image("table_bg.png"));
	}
	
}
