/*
 * Builds the e-mail screen as a form-laid-out composite: a sync bar across the top, a tree and a
 * table with its column header side by side split by a vertical sash, and a details bar below a
 * horizontal sash. The tree, table, details bar, sync bar and header are then handed to an
 * EmailViewer. The panel follows device connection changes through OdsStatus to enable or disable
 * the sync button. It offers toolbar items made of its own three sync actions followed by the
 * viewer's items.
 */
package oms.ods.ui.email;

import java.util.LinkedList;
import java.util.List;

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
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class EmailPanel extends Composite {
	private Sash sash = null;
	private Table emailTable = null;
	private Tree accFolTree = null;
	private EmailTableHeader header;
	private EmailViewer mViewer = null;
	private DetailsBar detailsBar = null;
	private EmailSyncPanel syncPanel = null;
	private Sash verticalSash = null;
	/**
	 * initialize must run before creatActions, because creatActions reads syncPanel to set the
	 * sync button state. mDeviceObserver is already set when it is registered here, since instance
	 * field initializers run before the constructor body even when declared further down.
	 */
	public EmailPanel(Composite parent, int style,MainFrameLayout layout) {
		super(parent, SWT.NONE);
		initialize(layout);
		creatActions();
		OdsStatus.registerObserver(mDeviceObserver);
	}
	
	@Override
	public void dispose() {
		OdsStatus.unregisterObserver(mDeviceObserver);
		super.dispose();
	}
	
	/**
	 * Carries no state of its own and re-reads the current connection state from OdsStatus on each
	 * change.
	 */
	private IDeviceConnectionObserver mDeviceObserver = new IDeviceConnectionObserver() {
		@Override
		public void changed() {
			setSyncDeivceStatus();
		}
	};

	
	private ActionContributionItem accountSyncItem;
	private AccountSyncAction accountSyncAction;
	private ActionContributionItem folderSyncItem;
	private FolderSyncAction folderSyncAction;
	private ActionContributionItem emailSyncItem;
	private EmailSyncAction emailSyncAction;
	/**
	 * Code 3 is the one EmailSyncPanel maps to its sync button, so the button is enabled only
	 * while a device is connected.
	 */
	private void setSyncDeivceStatus(){
		if(OdsStatus.isDeviceConnected()){
			syncPanel.enable(3);
		}else{
			syncPanel.disable(3);
		}
	}
	/**
	 * Creation order matters because a FormAttachment to another control needs that control
	 * object. The horizontal sash and the sync panel come first, then the vertical sash attached
	 * to both, then the tree, header and table attached to these. The viewer is built last, once
	 * every part it receives exists.
	 */
	private void initialize(MainFrameLayout layout) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 0;
		formLayout.marginRight = 0;
		setLayout(formLayout);
		initSash();
		initSyncPanel();
		initVerticalSash();
		initTree();
		initDetailsBar();
		createHeader(layout);
		initTable(layout);
		mViewer = new EmailViewer(accFolTree, emailTable, detailsBar,syncPanel,header);
	}

	/**
	 * Full width with a fixed 40-pixel height at the top; the -1 left offset starts it one pixel
	 * left of the panel edge.
	 */
	private void initSyncPanel() {
		syncPanel = new EmailSyncPanel(this, SWT.NONE);
		FormData data = new FormData();
		data = new FormData();
		data.left = new FormAttachment(0,-1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.height=40;
		syncPanel.setLayoutData(data);
	}
	
	/**
	 * Sits 110 pixels from the left, between the sync panel's bottom and the horizontal sash. The
	 * tree's right edge and the header's and table's left edges attach to it, so they follow its
	 * position. SashSelectionListener gets true here and false for the horizontal sash.
	 */
	private void initVerticalSash() {
		verticalSash = new Sash(this,SWT.VERTICAL| SWT.SMOOTH );
		FormData data = new FormData();
		data.left = new FormAttachment(0, 110);
		data.top=new FormAttachment(syncPanel,0);
		data.bottom=new FormAttachment(sash,0);
		verticalSash.setLayoutData(data);
		verticalSash.setBackground(Res.getColor("emailTreeBackground"));
		SelectionListener listener = new SashSelectionListener(verticalSash,this,true);
		verticalSash.addSelectionListener(listener);
	}
	private void initTree() {
		accFolTree = new Tree(this, SWT.SINGLE | SWT.V_SCROLL);
		FormData data = new FormData();
		data.left = new FormAttachment(0,0);
		data.right=new FormAttachment(verticalSash, 0);
		data.top = new FormAttachment(syncPanel, 0);
		data.bottom = new FormAttachment(sash, 0);
		accFolTree.setLayoutData(data);
		accFolTree.setBackground(Res.getColor("emailTreeBackground"));
		
	}
	/**
	 * Anchored 200 pixels above the bottom with height 2. In a 600-pixel-tall layout area it spans
	 * 398 to 400, and the details bar fills 400 to 600. The tree, vertical sash and table end at
	 * its top edge.
	 */
	private void initSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -200);
		data.height = 2;
		sash.setLayoutData(data);
		SelectionListener listener = new SashSelectionListener(sash,this,false);
		sash.addSelectionListener(listener);
	}
	private void initDetailsBar(){
		detailsBar = new DetailsBar(this, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(sash, 0);
		data.bottom = new FormAttachment(100, 0);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, -1);
		detailsBar.setLayoutData(data);
	}
	
	/**
	 * The -1 top offset here, and the same one on the table, makes each overlap the control above
	 * by one pixel.
	 */
	private void createHeader(MainFrameLayout layout){
		header = new EmailTableHeader(this, SWT.NONE,layout);
		FormData data = new FormData();
		data.left = new FormAttachment(verticalSash, 0);
		data.right = new FormAttachment(100, 0);
		data.top=new FormAttachment(syncPanel, -1);
		header.setLayoutData(data);
	}
	private void initTable(MainFrameLayout layout){
		emailTable = new Table(this, SWT.FULL_SELECTION | SWT.MULTI);
		FormData data = new FormData();
		data.top = new FormAttachment(header, -1);
		data.bottom = new FormAttachment(sash, 0);
		data.right=new FormAttachment(100, 0);
		data.left=new FormAttachment(verticalSash,0);
		emailTable.setLayoutData(data);
		// Passes the table to the same MainFrameLayout whose column width sized the header's
		// columns.
		layout.setMessageOrEmailTableLayout(emailTable);

		// draws a vertical separator line along the table's left edge
		emailTable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				// A new Color is made on each paint and disposed right after drawing, because SWT
				// colours hold native resources that garbage collection does not free.
				Color color = new Color(e.display, 186, 187, 187);
				gc.setForeground(color);
				gc.drawLine(0, 0, 0, bounds.height);
				color.dispose();
			}
		});
	}
	/**
	 * MODE_FORCE_TEXT shows each action's text even though it has an icon. The final call makes
	 * the sync button match the current connection state from the start rather than waiting for a
	 * change.
	 */
	private void creatActions() {
		accountSyncAction = new AccountSyncAction();
		accountSyncItem = new ActionContributionItem(accountSyncAction);
		accountSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		folderSyncAction = new FolderSyncAction();
		folderSyncItem = new ActionContributionItem(folderSyncAction);
		folderSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		emailSyncAction = new EmailSyncAction();
		emailSyncItem = new ActionContributionItem(emailSyncAction);
		emailSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		setSyncDeivceStatus();
	}
	/**
	 * Builds a new list on each call: the three sync items first, then the viewer's items in the
	 * viewer's order. The item objects are the same instances every time.
	 */
	public Iterable<ActionContributionItem> getToolBarActions() {
		List<ActionContributionItem> actions = new LinkedList<ActionContributionItem>();
		
		actions.add(accountSyncItem);
		actions.add(folderSyncItem);
		actions.add(emailSyncItem);
		Iterable<ActionContributionItem> viewActions = mViewer
				.getToolBarActions();
		for (ActionContributionItem item : viewActions) {
			actions.add(item);
		}

		return actions;
	}
	/**
	 * All three sync actions share one icon and differ only in their label and tooltip text.
	 */
	private class AccountSyncAction extends Action {
		public AccountSyncAction() {
			super(LanguageManager.EMAIL_SYNC_ACCOUNT,
					Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.EMAIL_SYNC_ACCOUNT_TOOLTIP);
		}

		@Override
		public void run() {

		}
	}

	private class FolderSyncAction extends Action {
		public FolderSyncAction() {
			super(LanguageManager.EMAIL_SYNC_FOLDER, Res
					.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.EMAIL_SYNC_FOLDER_TIP);

		}

		@Override
		public void run() {

		}
	}

	private class EmailSyncAction extends Action {
		public EmailSyncAction() {
			super(LanguageManager.EMAIL_SYNC_EMAIL, Res
					.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.EMAIL_SYNC_EMAIL_TOOLTIP);

		}

		@Override
		public void run() {
		}
	}
}
