/*
 * Sets up the themed main window with SWT FormLayout attachments, fixed pixel sizes and images
 * loaded through Res.image. The top panel gets a logo, three window buttons and a row of menu
 * buttons. The shell gets a background image that is rescaled on every resize and a painted
 * picture above the sync source buttons. The right panel and the sync source buttons get thin
 * painted border lines, and the bottom panel gets status and info labels. The shell layout and the
 * right panel layout attach to mainFrame.topPanel, bottomPanel and syncSourceButtons, so those
 * fields must already hold the sibling controls before the layout runs.
 */
package oms.ods.ui.layout.dell;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;
import oms.ods.ui.email.EmailPanel;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.messages.MessagePanel;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class DellMainFrameLayout implements MainFrameLayout {

	@Override
	public void setTopPanelLayout(final TopPanel topPanel) {
		// The logo is pinned to the left edge, 2 px down from the top and stretched to the full
		// panel height, in a fixed 55 px wide column.
		topPanel.setLayout(new FormLayout());

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 2);
		data.bottom = new FormAttachment(100, 0);
		data.width = 55;
		topPanel.logoLabel.setLayoutData(data);
		topPanel.logoLabel.setImage(Res.image("top_logo.png")); //$NON-NLS-1$

		// close button
		data = new FormData();
		// The window buttons are 19x19 and sit 15 px from the top, chained right to left with 10
		// px gaps. For a panel of width W the close button spans W-29..W-10, max spans W-58..W-39
		// and min spans W-87..W-68.
		data.right = new FormAttachment(100, -10);
		data.top = new FormAttachment(0, 15);
		data.width = 19;
		data.height = 19;
		topPanel.closeButton.setLayoutData(data);

		// max button
		data = new FormData();
		data.right = new FormAttachment(topPanel.closeButton, -10);
		data.top = new FormAttachment(0, 15);
		data.width = 19;
		data.height = 19;
		topPanel.maxButton.setLayoutData(data);

		// min button
		data = new FormData();
		data.right = new FormAttachment(topPanel.maxButton, -10);
		data.top = new FormAttachment(0, 15);
		data.width = 19;
		data.height = 19;
		topPanel.minButton.setLayoutData(data);

		// device button
		data = new FormData();
		// The menu buttons start at x=60, 5 px past the 55 px logo, and sit 10 px above the
		// bottom. Each one's left edge attaches to the previous button's right edge, so their
		// widths come from their preferred sizes.
		data.left = new FormAttachment(0, 60);
		data.bottom = new FormAttachment(100, -10);
		data.height = 20;
		topPanel.deviceMenuButton.setLayoutData(data);

		// tools button
		data = new FormData();
		data.left = new FormAttachment(topPanel.deviceMenuButton, 0);
		data.bottom = new FormAttachment(100, -10);
		data.height = 20;
		topPanel.toolsMenuButton.setLayoutData(data);

		// help button
		data = new FormData();
		data.left = new FormAttachment(topPanel.toolsMenuButton, 0);
		data.bottom = new FormAttachment(100, -10);
		data.height = 20;
		topPanel.helpMenuButton.setLayoutData(data);

		// 设置mainframe上的三个按钮的属性
		setMainFrameButtonAttr(topPanel.closeButton, topPanel);
		setMainFrameButtonAttr(topPanel.minButton, topPanel);
		setMainFrameButtonAttr(topPanel.maxButton, topPanel);
	}

	/**
	 * Picks the icon triple by comparing the button with the panel's close, min and max buttons. A
	 * button that matches none of them gets null for all three icons.
	 */
	private void setMainFrameButtonAttr(ODSButton button, TopPanel topPanel) {

		Image defaultIcon = null;
		Image hoveredIcon = null;
		Image selectedIcon = null;
		if (button.equals(topPanel.closeButton)) {
			defaultIcon = Res.image("icon_close_default.png"); //$NON-NLS-1$
			hoveredIcon = Res.image("icon_close_hovered.png"); //$NON-NLS-1$
			selectedIcon = Res.image("icon_close_selected.png"); //$NON-NLS-1$
		} else if (button.equals(topPanel.minButton)) {
			defaultIcon = Res.image("icon_min_default.png"); //$NON-NLS-1$
			hoveredIcon = Res.image("icon_min_hovered.png"); //$NON-NLS-1$
			selectedIcon = Res.image("icon_min_selected.png"); //$NON-NLS-1$
		} else if (button.equals(topPanel.maxButton)) {
			defaultIcon = Res.image("icon_max_default.png"); //$NON-NLS-1$
			hoveredIcon = Res.image("icon_max_hovered.png"); //$NON-NLS-1$
			selectedIcon = Res.image("icon_max_selected.png"); //$NON-NLS-1$
		}
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);
		button.setDefaultIcon(defaultIcon);
		button.setHoveredIcon(hoveredIcon);
		button.setSelectedIcon(selectedIcon);
	}

	@Override
	public void setMainFrameLayout(final MainFrame mainFrame) {
		final Shell shell = mainFrame.mShell;
		shell.setLayout(new FormLayout());
		shell.addControlListener(new ControlAdapter() {
			// Holds the scaled image currently shown, so the next resize can free it.
			private Image mBackground;

			@Override
			public void controlResized(ControlEvent e) {
				// The source image is stretched to the shell's full bounds without keeping its
				// aspect ratio; for example, an 800x600 shell gets an 800x600 copy.
				Image image = Res.image("main_frame_background.png");//$NON-NLS-1$
				ImageData data = image.getImageData();
				Rectangle bounds = shell.getBounds();
				data = data.scaledTo(bounds.width, bounds.height);
				Image newImage = new Image(shell.getDisplay(), data);
				shell.setBackgroundImage(newImage);
				// The old image is disposed only after the new one is installed, so the shell
				// never points at a disposed image.
				if (mBackground != null) {
					mBackground.dispose();
				}
				mBackground = newImage;
			}
		});
		// INHERIT_DEFAULT lets child controls that have no background of their own show the
		// shell's background image.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		FormData topData = new FormData();
		// The -1 offset lifts the 45 px top panel one pixel above the shell's top edge.
		topData.top = new FormAttachment(0, -1);
		topData.left = new FormAttachment(0, 0);
		topData.right = new FormAttachment(100, 0);
		topData.height = 45;
		mainFrame.topPanel.setLayoutData(topData);

		// This composite has no children; it only reserves a 200x120 area, 40 px below the top
		// panel and 50 px from the left, for painting the phone image.
		final Composite comp = new Composite(shell, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(mainFrame.topPanel, 40);
		data.left = new FormAttachment(0, 50);
		data.width = 200;
		data.height = 120;
		comp.setLayoutData(data);
		comp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Image image = Res.image("phone.png");
				Rectangle imageBounds = image.getBounds();
				// An Image's bounds always start at 0,0, so the picture is drawn at the
				// composite's top-left corner and is clipped to 200x120.
				gc.drawImage(image, imageBounds.x, imageBounds.y);
			}
		});

		data = new FormData();
		// The sync source column hangs directly under the phone area and stretches down to the top
		// of the bottom panel. It starts 30 px from the left, 20 px left of the phone area.
		data.top = new FormAttachment(comp, 0);
		data.bottom = new FormAttachment(mainFrame.bottomPanel, 0);
		data.left = new FormAttachment(0, 30);
		data.width = 200;
		mainFrame.syncSourceButtons.setLayoutData(data);
	}

	@Override
	public void setMainFrameRightPanelLayout(final MainFrame mainFrame, final Composite rightPanel) {
		
		FormData data = new FormData();
		
		data = new FormData();
		// The right panel fills the space 40 px right of the sync source column and 30 px from the
		// right edge. It starts 30 px below the top panel, and its bottom edge reaches 2 px past
		// the top of the bottom panel.
		data.left = new FormAttachment(mainFrame.syncSourceButtons, 40);
		data.right = new FormAttachment(100, -30);
		data.top = new FormAttachment(mainFrame.topPanel, 30);
		data.bottom = new FormAttachment(mainFrame.bottomPanel, 2);
		rightPanel.setLayoutData(data);
		
		// 为rightPanel绘制左边框，但有区别，当为message或者email时，只显示灰色，其它则显示灰色和深灰色
		rightPanel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Only the height is used, because the lines are drawn in the panel's own
				// coordinates at x=0.
				Rectangle bounds = rightPanel.getBounds();
				
				gc.setLineWidth(1);
				// Message and email panels get one gray line starting at y=42. Other panels get a
				// dark segment from 4 to 62 and then gray down to height-4; for a height of 400
				// that is gray from 62 to 396. Colors are created and disposed on every paint.
				if (rightPanel instanceof MessagePanel || rightPanel instanceof EmailPanel) {
					Color gray = new Color(e.display, 167, 167, 167);
					gc.setForeground(gray);
					gc.drawLine(0, 42, 0, bounds.height-4);
					gray.dispose();
				}else {
					Color dark = new Color(e.display, 51, 51, 51);
					gc.setForeground(dark);
					gc.drawLine(0, 4, 0, 62);
					dark.dispose();
					
					Color gray = new Color(e.display, 167, 167, 167);
					gc.setForeground(gray);
					gc.drawLine(0, 62, 0, bounds.height-4);
					gray.dispose();
					
				}
			}
		});
	}

	@Override
	public void setSyncSourceButtonsLayout(SyncSourceButtons sBtns) {
		sBtns.setLayout(new FormLayout());

		ODSButton contact = sBtns.mContactsButton;
		ODSButton calendar = sBtns.mCalendarButton;
		ODSButton task = sBtns.mTasksButton;
		ODSButton message = sBtns.mMsgButton;
		ODSButton email = sBtns.mEmailButton;
		ODSButton note = sBtns.mNotesButton;
		ODSButton bookmark = sBtns.mBookmarkButton;

		FormData data = new FormData();
		// Every button spans the full column width at a fixed height of 50 px. The contacts button
		// has no top attachment, so FormLayout places it at the top.
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		contact.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		// Only the contacts-to-calendar step has a 1 px gap. With seven 50 px buttons the stack is
		// 7*50 + 1 = 351 px tall.
		data.top = new FormAttachment(sBtns.mContactsButton, 1);
		calendar.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		// The third argument, -1, is SWT.DEFAULT, which attaches this top edge to the bottom of
		// the referenced button.
		data.top = new FormAttachment(sBtns.mCalendarButton, 0, -1);
		task.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		data.top = new FormAttachment(sBtns.mTasksButton, 0, -1);
		message.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		data.top = new FormAttachment(sBtns.mMsgButton, 0, -1);
		email.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		data.top = new FormAttachment(sBtns.mEmailButton, 0, -1);
		note.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 50;
		data.top = new FormAttachment(sBtns.mNotesButton, 0, -1);
		bookmark.setLayoutData(data);
		
		//为SyncSourceButtons上的元素绘制下边框
		PaintListener listener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				
				GC gc = e.gc;
				// This listener is shared by all seven buttons. The source must be an ODSButton, or
				// the cast fails.
				Rectangle bounds = ((ODSButton)e.getSource()).getBounds();
				
				gc.setLineWidth(1);
				Color light = new Color(e.display, 210, 209, 209);
				gc.setForeground(light);
				// Draws a light line along the button's last pixel row, starting 20 px in from the
				// left, followed by a white line one row lower.
				gc.drawLine(20, bounds.height-1, bounds.width, bounds.height-1);
				light.dispose();
				
				
				gc.setLineWidth(1);
				Color white = new Color(e.display, 255, 255, 255);
				gc.setForeground(white);
				gc.drawLine(20, bounds.height, bounds.width, bounds.height);
				white.dispose();
				
			}
		};
		
		contact.addPaintListener(listener);
		calendar.addPaintListener(listener);
		task.addPaintListener(listener);
		message.addPaintListener(listener);
		email.addPaintListener(listener);
		note.addPaintListener(listener);
		bookmark.addPaintListener(listener);
		
	}

	@Override
	public void setMainFrameBottomPanelLayout(MainFrame mainFrame, Composite bottomPanel) {
		// The bottom panel is pinned to the shell's bottom edge across its full width. It has no
		// top or height, so its height comes from its preferred size.
		FormData data = new FormData();
		bottomPanel.setLayout(new FormLayout());
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(data);

		mainFrame.mLabelStatus = new CLabel(bottomPanel, SWT.NONE);
		mainFrame.mLabelStatus.setAlignment(SWT.LEFT);
		FormData fd_status = new FormData();
		fd_status.left = new FormAttachment(0, 0);
		fd_status.width = 200;
		fd_status.top = new FormAttachment(0, 1);
		// FormAttachment(100) is the parent's bottom edge, so both labels fill the panel height
		// below a 1 px top margin. The status label takes the left 200 px, and the info label
		// takes the rest, right-aligned.
		fd_status.bottom = new FormAttachment(100);
		mainFrame.mLabelStatus.setLayoutData(fd_status);
		mainFrame.mLabelStatus.setText(LanguageManager.DISCONNECTED);

		mainFrame.mLabelInfo = new CLabel(bottomPanel, SWT.NONE);
		mainFrame.mLabelInfo.setAlignment(SWT.RIGHT);
		FormData fd_info = new FormData();
		fd_info.bottom = new FormAttachment(100, 0);
		fd_info.top = new FormAttachment(0, 1);
		fd_info.right = new FormAttachment(100, 0);
		fd_info.left = new FormAttachment(mainFrame.mLabelStatus, 0);
		mainFrame.mLabelInfo.setLayoutData(fd_info);
		
		// Display.getCurrent() is non-null only on the UI thread. The labels share this one font,
		// which is freed when the bottom panel that contains them is disposed.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NONE);
		mainFrame.mLabelStatus.setFont(font);
		mainFrame.mLabelInfo.setFont(font);
		bottomPanel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	@Override
	public void setTableLayout(Table table, int columnNumber) {
		TableLayout layout = new TableLayout();

		// The layouts total 40+3*190 = 610 px for four columns and 40+4*142 = 608 px for five. Any
		// other count adds no column data. The widths must stay in step with getColumnWidth.
		switch (columnNumber) {
		case 4:
			layout.addColumnData(new ColumnPixelData(40, false));
			layout.addColumnData(new ColumnPixelData(190, false));
			layout.addColumnData(new ColumnPixelData(190, false));
			layout.addColumnData(new ColumnPixelData(190, false));
			break;
		case 5:
			layout.addColumnData(new ColumnPixelData(40, false));
			layout.addColumnData(new ColumnPixelData(142, false));
			layout.addColumnData(new ColumnPixelData(142, false));
			layout.addColumnData(new ColumnPixelData(142, false));
			layout.addColumnData(new ColumnPixelData(142, false));
			break;
		}
		table.setLayout(layout);
		table.setBackgroundImage(Res.image("table_bg.png"));
	}

	@Override
	public int getColumnWidth(int columnNumber) {
		// Returns the width of one data column for the same column counts that setTableLayout
		// sizes, and 0 for any other count.
		switch (columnNumber) {
		case 4:
			return 190;
		case 5:
			return 142;
		default:
			return 0;
		}
	}

	@Override
	public int getMessageOrEmailColumnWidth() {
		// Matches the two 150 px columns in setMessageOrEmailTableLayout.
		return 150;
	}

	@Override
	public void setMessageOrEmailTableLayout(Table table) {
		TableLayout layout = new TableLayout();
		// Fixed widths of 40+150+150+148 = 488 px. ColumnPixelData with false makes each column
		// non-resizable.
		layout.addColumnData(new ColumnPixelData(40, false));
		layout.addColumnData(new ColumnPixelData(150, false));
		layout.addColumnData(new ColumnPixelData(150, false));
		layout.addColumnData(new ColumnPixelData(148, false));
		table.setLayout(layout);
		table.setBackgroundImage(Res.image("table_bg.png"));
	}

}
