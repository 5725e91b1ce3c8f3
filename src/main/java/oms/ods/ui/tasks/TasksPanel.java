/*
 * Lays out the task screen as one vertical FormLayout stack: an action bar on top, the column
 * header, the task table, a horizontal sash, a middle panel, a caption and a read-only details
 * text that reaches the bottom edge. These controls are handed to a TasksViewer. After layout, the
 * constructor builds two sync actions with contribution items that force text display. The
 * outlookSyncAction is enabled only when OdsStatus.isOutlookInstalled() returns true.
 */
package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class TasksPanel extends Composite {

	private TaskTableHeader header = null;
	private Sash sash = null;
	private Table listPanel = null;
	private CLabel label_details = null;
	private TaskMiddlePanel middlePanel = null;
	private StyledText details = null;
	private TaskActionPanel actionPanel = null;
	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;
	private ActionContributionItem outlookSyncItem;
	private OutlookSyncAction outlookSyncAction;

	private TasksViewer mViewer;

	public TasksPanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);

		initialize(layout);
		createActions();
	}

	private void initialize(MainFrameLayout layout) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 2;
		formLayout.marginRight = 0;
		setLayout(formLayout);

		// The order follows the FormAttachment references and the TasksViewer arguments.
		// middlePanel attaches to sash, label_details to middlePanel and header to actionPanel.
		// createListPanel runs last because it attaches to header and sash and passes details,
		// actionPanel, middlePanel and header to TasksViewer, which would otherwise receive nulls.
		createSash();
		createMiddlePanel();
		createText();
		createActionPanel();
		createHeader(layout);
		createListPanel(layout);
	}

	private void createActionPanel() {
		actionPanel = new TaskActionPanel(this, SWT.NONE);

		FormData fd = new FormData();
		// Offset -1 on the left edge pulls the control one pixel into the 2-pixel left margin;
		// every full-width control here uses the same offset.
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.height = 40;
		actionPanel.setLayoutData(fd);

	}

	private void createSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		// The sash's bottom edge is 200 pixels above the panel's bottom. The 44-pixel middle
		// panel, the caption and the details text all sit below it, and details takes whatever
		// height remains.
		fd.bottom = new FormAttachment(100, -200);
		fd.height = 2;
		sash.setLayoutData(fd);

		SelectionListener listener = new SashSelectionListener(sash, this, false);
		sash.addSelectionListener(listener);
	}

	private void createHeader(MainFrameLayout layout) {
		header = new TaskTableHeader(this, SWT.NONE, layout);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		// Offset -1 makes the header overlap the action bar by one pixel; the table overlaps the
		// header the same way.
		fd.top = new FormAttachment(actionPanel, -1);
		header.setLayoutData(fd);
	}

	private void createListPanel(MainFrameLayout layout) {
		listPanel = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		mViewer = new TasksViewer(details, listPanel, actionPanel, middlePanel,
				header);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(header, -1);
		// Alignment -1 is SWT.DEFAULT, which for a bottom edge attaches to the sash's near (top)
		// side, so the table ends where the sash begins.
		fd.bottom = new FormAttachment(sash, 0, -1);
		listPanel.setLayoutData(fd);

		// Uses the same argument 4 that TaskTableHeader passes to getColumnWidth.
		layout.setTableLayout(listPanel, 4);
	}

	private void createMiddlePanel() {
		middlePanel = new TaskMiddlePanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.height = 44;
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(fd);
	}

	/** 初始化控件并设置样式. */
	private void createText() {
		label_details = new CLabel(this, SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		// The three leading spaces indent the caption text inside the label.
		label_details.setText("   " + LanguageManager.TASK_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// This font belongs to the label and is disposed together with it.
		final Font detailsFont = new Font(Display.getCurrent(), "Segoe UI", 10,
				SWT.NORMAL);
		label_details.setFont(detailsFont);
		label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				detailsFont.dispose();
			}
		});
		FormData resultFormData1 = new FormData();
		resultFormData1.left = new FormAttachment(0, -1);
		resultFormData1.right = new FormAttachment(100, 0);
		resultFormData1.top = new FormAttachment(middlePanel, 0);
		label_details.setLayoutData(resultFormData1);

		details = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
				| SWT.READ_ONLY);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		resultFormData1 = new FormData();
		resultFormData1.left = new FormAttachment(0, -1);
		resultFormData1.right = new FormAttachment(100, 0);
		resultFormData1.top = new FormAttachment(label_details, 0);
		resultFormData1.bottom = new FormAttachment(100, 0);
		details.setLayoutData(resultFormData1);

		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
	}

	private void createActions() {

		// DeviceSyncAction and OutlookSyncAction are inner classes, so they need an enclosing
		// TasksPanel instance, which this.new supplies.
		phoneSyncAction = this.new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		outlookSyncAction = this.new OutlookSyncAction();
		outlookSyncItem = new ActionContributionItem(outlookSyncAction);
		outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
	}

	/**
	 * Caption, tooltip and icon come from LanguageManager and Res; both sync actions share
	 * sync_icon.png.
	 */
	class DeviceSyncAction extends Action {
		public DeviceSyncAction() {
			super(LanguageManager.TASK_SYNC_DEVICE, Res
					.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP);
		}

		public void run() {
		}

	}

	class OutlookSyncAction extends Action {
		public OutlookSyncAction() {
			super(LanguageManager.TASK_SYNC_OUTLOOK, Res
					.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.TASK_SYNC_OUTLOOK_TOOLTIP);
		}

		public void run() {
		}

	}

}
