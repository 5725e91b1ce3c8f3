/*
 * Builds the notes view as one FormLayout panel: a sync button strip at the top, a column header,
 * and a multi-select table of notes above a horizontal sash, with a middle panel, a caption label
 * and a read-only styled text area below it. initialize creates the children in an order where
 * each control attaches to ones already built, then creatActions prepares two JFace actions with
 * text-forced contribution items. The table, details text, sync panel, middle panel and header are
 * all handed to a NotesViewer created together with the table.
 */
package oms.ods.ui.notes;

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

public class NotesPanel extends Composite{
	private NotesTableHeader header = null;
	private Sash sash = null;
	private NotesSyncPanel syncPanel = null;
	private NotesMiddlePanel middlePanel = null;
	
	private Table listPanel = null;
	private StyledText details = null;
	private CLabel label_details = null;
	
	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;
	private ActionContributionItem outlookSyncItem;
	private OutlookSyncAction outlookSyncAction;
	
	private NotesViewer mViewer = null;
	
	/**
	 * The layout object supplies table column setup for both the header and the table; this must
	 * run on the UI thread, because createText and the header build fonts through
	 * Display.getCurrent().
	 */
	public NotesPanel(Composite parent, int style, MainFrameLayout layout){
		super(parent, style);
		
		initialize(layout);
		
		creatActions();
	}
	
	private void initialize(MainFrameLayout layout){
		FormLayout formData = new FormLayout(); 
		formData.marginHeight = 2;
		formData.marginLeft = 2;
		formData.marginRight = 0;
		setLayout(formData);
		
		// Order matters: the middle panel attaches to the sash, the caption to the middle panel,
		// the header to the sync panel and the table to the header and sash, so each target must
		// exist before the control that refers to it.
		createSash();
		createMiddlePanel();
		createText();
		createSyncPanel();
		createHeader(layout);
		// Runs last because NotesViewer receives details, syncPanel, middlePanel and header, and
		// any of these fields read earlier would still be null.
		createListPanel(layout);
	}
	
	private void createSash(){
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData fd = new FormData();
		// The -1 offset moves the left edge one pixel left into the 2-pixel left margin; every
		// child uses the same offset so their edges line up.
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		// Places the sash 200 pixels above the panel's bottom, so the middle panel (44 high), the
		// caption and the details text share those 200 pixels while the table fills the space
		// above.
		fd.bottom = new FormAttachment(100, -200);
		fd.height = 2;
		sash.setLayoutData(fd);
		
		SelectionListener listener = new SashSelectionListener(sash, this, false);
		sash.addSelectionListener(listener);
	}
	
	private void createSyncPanel(){
		syncPanel = new NotesSyncPanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.height = 40;
		syncPanel.setLayoutData(fd);	
	}
	
	private void createMiddlePanel(){
		middlePanel= new NotesMiddlePanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.height = 44;
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		// Hanging the middle panel from the sash means the whole lower section follows the sash's
		// position rather than the panel's top.
		fd.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(fd);	
	}
	
	private void createHeader(MainFrameLayout layout) {
		header = new NotesTableHeader(this, SWT.NONE, layout);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		// The -1 offset overlaps the header and the sync strip by one pixel; the table overlaps
		// the header the same way.
		fd.top = new FormAttachment(syncPanel, -1);
		header.setLayoutData(fd);
	}
	
	private void createListPanel(MainFrameLayout layout) {
		listPanel = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		mViewer = new NotesViewer(details, listPanel, syncPanel, middlePanel, header);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(header, -1);
		// The third argument, -1, is SWT.DEFAULT alignment, which attaches the table's bottom to
		// the sash's nearest (top) edge.
		fd.bottom = new FormAttachment(sash, 0, -1);
		listPanel.setLayoutData(fd);
		listPanel.setBackgroundImage(Res.image("table_bg.png"));
		layout.setTableLayout(listPanel, 4);
	}
	
	private void createText(){
		label_details = new CLabel(this, SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		label_details.setText("   " + LanguageManager.NOTE_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// SWT fonts hold native resources, so this one is disposed through the label's dispose
		// listener rather than left to garbage collection.
		final Font detailsFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NORMAL);
		label_details.setFont(detailsFont);
		label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				detailsFont.dispose();
			}
		});
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(middlePanel, 0);
		label_details.setLayoutData(fd);
		
		details = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		fd = new FormData();
		fd.height = 220;
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(label_details, 0);
		// The text runs from under the caption to the panel's bottom edge, taking whatever height
		// the sash leaves below the caption.
		fd.bottom = new FormAttachment(100, 0);
		details.setLayoutData(fd);
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
	}
	
	private void creatActions() {
		phoneSyncAction = new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		// MODE_FORCE_TEXT shows the action's label next to its icon instead of the icon alone.
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		outlookSyncAction = new OutlookSyncAction();
		outlookSyncItem = new ActionContributionItem(outlookSyncAction);
		outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		// The Outlook action is enabled only when OdsStatus reports Outlook as installed; the
		// device action keeps the Action default of enabled.
		outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
	}
	
	class DeviceSyncAction extends Action {

		public DeviceSyncAction() {
			super(LanguageManager.NOTE_SYNC_DEVICE,Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP);
		}

		public void run() {
		}
	}
	
class OutlookSyncAction extends Action {

		
		public OutlookSyncAction() {
			super(LanguageManager.NOTE_SYNC_OUTLOOK,Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.NOTE_SYNC_OUTLOOK_TOOLTIP);
		}

		public void run() {
		}

	}

}
