/*
 * Builds the messaging screen: an action strip on top, then a folder list and a message table side
 * by side, a draggable horizontal sash, a delete strip and a details area. Two sashes split the
 * space, and every other child attaches to them or to its neighbours through FormLayout. Once
 * built, the widgets are handed to a MessageViewer. The sync button is enabled or disabled to
 * follow device connection status, through an observer registered in the constructor and removed
 * in dispose.
 */
package oms.ods.ui.messages;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class MessagePanel extends Composite {

	private MessageTableHeader header;
	private Sash sash = null;
	private MessageActionPanel actionPanel = null;
	private List folderList = null;
	private Table msgTable = null;
	private MessageMiddlePanel middlePanel = null;

	private MessagingDetailsComposite bottomPanel = null;
	private MessageViewer mViewer;
	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;

	private Sash verticalSash = null;

	public MessagePanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		// initialize must run first, because creatActions sets the sync button's state through
		// actionPanel, which initialize creates. Registering the observer last means change
		// callbacks come only after every widget exists.
		this.initialize(layout);
		this.creatActions();
		OdsStatus.registerObserver(mDeviceObserver);
	}

	@Override
	public void dispose() {
		// Unregistering before disposal stops status changes from reaching a disposed actionPanel.
		OdsStatus.unregisterObserver(mDeviceObserver);
		super.dispose();
	}

	private void initialize(MainFrameLayout layout) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 0;
		formLayout.marginRight = 0;
		setLayout(formLayout);

		// Order matters because each FormAttachment(control) captures the field's value when it is
		// built. So the sash and actionPanel must exist before the vertical sash, the vertical
		// sash before the folder list, header and table, the middle panel before the bottom panel,
		// and the header before the table.
		initSash();
		initActionPanel();
		initVerticalSash();
		initFolderList();
		initMiddlePanel();
		initBottomPanel();
		createHeader(layout);
		initTable(layout);

		mViewer = new MessageViewer(folderList, msgTable, bottomPanel, actionPanel, middlePanel, header);
	}

	/**
	 * This method initializes actionPanel
	 *
	 */
	private void initActionPanel() {
		actionPanel = new MessageActionPanel(this, SWT.NONE);
		FormData data = new FormData();
		data = new FormData();
		// The -1 offset pulls the left edge one pixel past the panel's border. The folder list,
		// middle panel and details panel use the same offset, so their edges line up.
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.height = 40;
		actionPanel.setLayoutData(data);
	}

	private void initSash() {
		this.sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The sash starts 200px above the bottom edge. The middle and details panels hang below it
		// and the list and table end at it, so dragging it trades height between the two areas.
		data.bottom = new FormAttachment(100, -200);
		data.height = 2;
		sash.setLayoutData(data);

		SelectionListener listener = new SashSelectionListener(sash, this, false);
		sash.addSelectionListener(listener);
	}

	private void initVerticalSash() {
		this.verticalSash = new Sash(this, SWT.VERTICAL | SWT.SMOOTH);
		FormData data = new FormData();
		// Starts 110px from the left. The folder list ends at this sash and the header and table
		// start at it, so dragging it changes their widths.
		data.left = new FormAttachment(0, 110);
		data.top = new FormAttachment(actionPanel, 0);
		data.bottom = new FormAttachment(sash, 0);
		verticalSash.setLayoutData(data);
		verticalSash.setBackground(Res.getColor("messageListBackground"));

		// Passes true here and false for the horizontal sash; the rest of the listener setup is
		// the same.
		SelectionListener listener = new SashSelectionListener(verticalSash, this, true);
		verticalSash.addSelectionListener(listener);
	}

	/**
	 * This method initializes folderList
	 *
	 */
	private void initFolderList() {
		folderList = new List(this, SWT.H_SCROLL | SWT.V_SCROLL);
		FormData data = new FormData();
		data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(verticalSash, 0);
		data.top = new FormAttachment(actionPanel, 0);
		data.bottom = new FormAttachment(sash, 0);
		folderList.setLayoutData(data);
		folderList.setBackground(Res.getColor("messageListBackground"));
	}

	/**
	 * This method initializes middlePanel
	 *
	 */
	private void initMiddlePanel() {
		middlePanel = new MessageMiddlePanel(this, SWT.NONE);
		FormData data = new FormData();
		data.height = 44;
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(data);
	}

	/**
	 * This method initializes bottomPanel
	 *
	 */
	private void initBottomPanel() {
		bottomPanel = new MessagingDetailsComposite(this, SWT.NONE);
		FormData data = new FormData();
		data.height = 220;
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(middlePanel, 0);
		data.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(data);
	}

	/**
	 * This method creates the Table Header
	 *
	 */
	private void createHeader(MainFrameLayout layout) {
		header  = new MessageTableHeader(this, SWT.NONE, layout);
		FormData data = new FormData();
		data.left = new FormAttachment(verticalSash, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(actionPanel, -1);
		header.setLayoutData(data);
	}

	/**
	 * This method initializes msgTable
	 *
	 */
	private void initTable(MainFrameLayout layout) {
		msgTable = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		FormData data = new FormData();
		data = new FormData();
		data.left = new FormAttachment(verticalSash, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(header, 0);
		data.bottom = new FormAttachment(sash, 0);
		msgTable.setLayoutData(data);
		// Column setup comes from MainFrameLayout, which also supplies the column width used in
		// MessageTableHeader.
		layout.setMessageOrEmailTableLayout(msgTable);

		msgTable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite)e.getSource()).getBounds();
				gc.setLineWidth(1);
				// A new Color is built and disposed on every paint, so no native color outlives
				// the handler. It draws a 1px line at x=0 down the table's full height.
				Color color = new Color(e.display, 186, 187, 187);
				gc.setForeground(color);
				gc.drawLine(0, 0, 0, bounds.height);
				color.dispose();
			}
		});
	}

	private void creatActions() {
		phoneSyncAction = new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		setSyncDeivceStatus();
	}

	/**
	 * Instance field initializers run before the constructor body, so this observer is already
	 * non-null when the constructor registers it.
	 */
	private IDeviceConnectionObserver mDeviceObserver = new IDeviceConnectionObserver() {
		@Override
		public void changed() {
			setSyncDeivceStatus();
		}
	};

	private void setSyncDeivceStatus() {
		if (OdsStatus.isDeviceConnected()) {
			actionPanel.enable(MessageActions.ACTION_SYNC);
		} else {
			actionPanel.disable(MessageActions.ACTION_SYNC);
		}
	}

	class DeviceSyncAction extends Action {
		public DeviceSyncAction() {
			super(LanguageManager.MESSAGING_SYNC_FOLDERS, Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.MESSAGING_SYNC_FOLDERS_TOOLTIP);
		}

		public void run() {
		}
	}
}
