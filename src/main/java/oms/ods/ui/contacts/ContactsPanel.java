/*
 * Assembles the contacts page from a top panel, a table header, a multi-select table and a bottom
 * panel, with a draggable horizontal sash between the table and the bottom panel. The table and
 * the three panels are then handed to a ContactsViewer, which is exposed as the page's search
 * provider. In the FormLayout the sash sits a fixed distance above the bottom edge, the bottom
 * panel fills the space below it, and the table fills the space between the header and the sash.
 * The constructor also builds three sync-related JFace actions, each wrapped in a contribution
 * item forced to show its text.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class ContactsPanel extends Composite {
	private ContactsTableHeader header;
	private ContactsTopPanel topPanel = null;
	private Table contactsTable = null;
	private ContactsBottomPanel bottomPanel = null;
	private Sash sash = null;

	private ContactsViewer mViewer;

    private ActionContributionItem phoneSyncItem;
    private DeviceSyncAction phoneSyncAction;

    private ActionContributionItem outlookSyncItem;
    private OutlookSyncAction outlookSyncAction;
    
    private ActionContributionItem syncLogItem;
    private SyncLogAction syncLogAction;
    
	
	public ContactsPanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		initialize(layout);
		creatActions();
	}
	private void initialize(MainFrameLayout layout) {
		// Sets a 2 px margin at the top, bottom and left and none at the right. The children's
		// left attachments use a -1 offset, which pulls them one pixel into that left margin.
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 2;
		formLayout.marginRight =  0;
		setLayout(formLayout);
		
		// Order matters here. The bottom panel and the table attach to the sash, the header
		// attaches to the top panel, and the table attaches to the header. Each control must
		// therefore be built before any attachment that references it, or that attachment would be
		// given a field that is still null.
		createSash();		

		createBottomPanel();
		createTopPanel();
		createHeader(layout);
		createListPanel(layout);

		
		// Built last, once all four parts exist, because it takes each of them.
		mViewer = new ContactsViewer(contactsTable,topPanel,bottomPanel,header);
	}
	
	private void createSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData fd_sash = new FormData();
		fd_sash.left = new FormAttachment(0, -1);
		fd_sash.right = new FormAttachment(100, 0);
		// Anchors the sash 200 px above the bottom edge, which sets the bottom panel's starting
		// height.
		fd_sash.bottom = new FormAttachment(100, -200);
		fd_sash.height = 2;
		sash.setLayoutData(fd_sash);
		SelectionListener sashListener = new SashSelectionListener(sash, this, false);
		sash.addSelectionListener(sashListener);
	}
	
	private void createHeader(MainFrameLayout layout) {

		header = new ContactsTableHeader(this, SWT.NONE, layout);
		FormData fd_header = new FormData();
		fd_header.left = new FormAttachment(0, -1);
		fd_header.right = new FormAttachment(100, 0);
		// The -1 offset overlaps the header one pixel onto the top panel's bottom edge.
		fd_header.top = new FormAttachment(topPanel, -1);
		header.setLayoutData(fd_header);		
	}
	private void createListPanel(MainFrameLayout layout) {
    	contactsTable = new Table(this, SWT.FULL_SELECTION | SWT.MULTI);
		FormData fd_viewer = new FormData();
		fd_viewer.left = new FormAttachment(0, -1);
		fd_viewer.right = new FormAttachment(100, 0);
		fd_viewer.top = new FormAttachment(header, 0);
		// An alignment of SWT.DEFAULT (-1) attaches the table's bottom to the sash's nearest edge,
		// which is its top.
		fd_viewer.bottom = new FormAttachment(sash, 0, -1);
		
		contactsTable.setLayoutData(fd_viewer);
		
		// The header calls getColumnWidth on the same MainFrameLayout with the same argument 4.
		layout.setTableLayout(contactsTable, 4);
	}
	
	private void createBottomPanel() {
		bottomPanel = new ContactsBottomPanel(this, SWT.NONE);
		FormData fd_bottomPanel = new FormData();
		fd_bottomPanel.top = new FormAttachment(sash, 0);
		fd_bottomPanel.left = new FormAttachment(0, -1);
		fd_bottomPanel.right = new FormAttachment(100, 0);
		fd_bottomPanel.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(fd_bottomPanel);
	}
	
	private void createTopPanel() {	
		topPanel = new ContactsTopPanel(this, SWT.NONE);
		FormData fd_topPanel = new FormData();

		fd_topPanel.left = new FormAttachment(0, -1);
		fd_topPanel.right = new FormAttachment(100, 0);
		fd_topPanel.top = new FormAttachment(0, 0);
		fd_topPanel.height = 40;
		topPanel.setLayoutData(fd_topPanel);
	}


	private void creatActions() {
    	
        this.phoneSyncAction = new DeviceSyncAction();
        this.phoneSyncItem = new ActionContributionItem(this.phoneSyncAction);
        this.phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        
        this.outlookSyncAction = new OutlookSyncAction();
        this.outlookSyncItem = new ActionContributionItem(this.outlookSyncAction);
        this.outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        // This action's enabled state is read from OdsStatus once, at construction, and this class
        // never refreshes it.
        this.outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
        
        this.syncLogAction = new SyncLogAction();
        this.syncLogItem = new ActionContributionItem(this.syncLogAction);
        this.syncLogItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
    }

   public Iterable<ActionContributionItem> getToolBarActions() {
       return null;
   }
   
   class SyncLogAction extends Action {
	   
	   public SyncLogAction() {
		   super(LanguageManager.CONTACT_SYNC_LOG, Res.imageDescriptor("sync_icon.png"));
		   setToolTipText(LanguageManager.CONTACT_SYNC_LOG_DES);
	   }
	   
	   public void run() {
	   }
   }
   
   class DeviceSyncAction extends Action {
       public DeviceSyncAction() {
           super(LanguageManager.CONTACT_SYNC_DEVICE, Res.imageDescriptor("sync_icon.png"));
           setToolTipText(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP);
       }

       public void run() {
       }
   }
   
   class OutlookSyncAction extends Action {
       public OutlookSyncAction() {
           super(LanguageManager.CONTACT_SYNC_OUTLOOK, Res.imageDescriptor("sync_icon.png"));
           setToolTipText(LanguageManager.CONTACT_SYNC_OUTLOOK_TOOLTIP);
       }

       public void run() {
       }
   }
   
   public ISearchProvider getSearchProvider() {
       return mViewer;
   }
	
}
