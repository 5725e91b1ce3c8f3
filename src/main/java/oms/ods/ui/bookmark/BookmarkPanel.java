/*
 * Builds the bookmark screen as a vertical FormLayout stack: the sync strip on top, the bookmark
 * table, a draggable horizontal sash, the delete strip, and a read-only details text at the
 * bottom. Behaviour lives in the BookmarkViewer that is created along with the table. This class
 * only creates and positions widgets, and it keeps references to them.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

/**
 * Bookmark single panel 
 */
public class BookmarkPanel extends Composite {

    private Sash sash = null;
    private Table listPanel = null;
    private BookmarkMiddlePanel middlePanel = null;
    private StyledText details = null;
    /**
     * Created in createListPanel. It registers itself on the table and on both strips, and it
     * loads the bookmarks at once.
     */
    private BookmarkViewer mViewer;
    

	private BookmarkActionPanel actionPanel = null;
    private ActionContributionItem phoneSyncItem;
    private DeviceSyncAction phoneSyncAction;


    public BookmarkPanel(Composite parent, int style) {
        super(parent, style);
        initialize();
        // Builds a sync action and wraps it in a contribution item set to show text.
        createActions();
    }

    private void initialize() {
    	final FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 2;
        formLayout.marginLeft = 2;
        formLayout.marginRight = 0;
        setLayout(formLayout);

        // Order matters here. The middle strip attaches to the sash, the text attaches to the
        // middle strip, and the table attaches to the action strip and the sash. Each control must
        // therefore exist before another control's FormData refers to it. The viewer also needs
        // the text and both strips before it is built.
        createSash();
        createMiddlePanel();
        createText();
        createActionPanel();
        createListPanel();
        
    }

    private void createSash() {    	
        sash = new Sash(this, SWT.HORIZONTAL);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // The sash starts at 67% of the panel height, so the area above it (strip and table) gets
        // about two thirds.
        data.bottom = new FormAttachment(67, 0);
        sash.setLayoutData(data);
        sash.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((FormData) sash.getLayoutData()).bottom = new FormAttachment(0, e.y);
				sash.getParent().layout();
			}
		});    	
    }

    private void createMiddlePanel() {
        middlePanel = new BookmarkMiddlePanel(this, SWT.NONE);
        final FormData data = new FormData();
        data.height = 40;
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // Sits right under the sash and keeps a fixed height of 40 pixels as the sash moves.
        data.top = new FormAttachment(sash, 0);
        middlePanel.setLayoutData(data);
    }

	private void createText() {        
        
		details = new StyledText(this, SWT.MULTI|SWT.READ_ONLY|SWT.BORDER|SWT.V_SCROLL);
		details.setBackground(Res.getColor("detailsBackgroundColor"));

        final FormData data = new FormData();
        data.height = 220;
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // Stretches from below the middle strip to the bottom edge of the panel, so it takes up
        // whatever space the sash leaves.
        data.top = new FormAttachment(middlePanel, 0);
        data.bottom = new FormAttachment(100, 0);
        details.setLayoutData(data);  
        details.setLeftMargin(10);
        details.setTopMargin(10);
        details.setLineSpacing(2);
       
       		
    }

    private void createActionPanel() {
        actionPanel = new BookmarkActionPanel(this, SWT.NONE);
        final FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.height = 40;
        actionPanel.setLayoutData(data);
        
    }

    private void createListPanel() {   
        listPanel = new Table(this, SWT.MULTI| SWT.BORDER| SWT.FULL_SELECTION);        
        // The viewer loads data and sets the delete button state inside its constructor, so
        // details, middlePanel and actionPanel must already exist at this point.
        mViewer = new BookmarkViewer(details,listPanel,middlePanel,actionPanel);
        final FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // An offset of -1 lets the table overlap the action strip's bottom edge by one pixel. The
        // table's bottom follows the sash.
        data.top = new FormAttachment(actionPanel, -1);
        data.bottom = new FormAttachment(sash, 0, SWT.DEFAULT);
        listPanel.setLayoutData(data);
    }

    private void createActions() {
    	       
        phoneSyncAction = new DeviceSyncAction();
        phoneSyncItem = new ActionContributionItem(phoneSyncAction);
        // MODE_FORCE_TEXT makes the item show its label even though the action has an image.
        phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        
    }

    class DeviceSyncAction extends Action {

        public DeviceSyncAction() {
            // Uses the same localized label and tooltip as the sync button in BookmarkActionPanel.
            super(LanguageManager.BOOKMARK_SYNC_DEVICE, Res.imageDescriptor("sync_icon.png"));
            setToolTipText(LanguageManager.BOOKMARK_SYNC_DEVICE_TOOLTIP);
        }

        public void run() {
           
        }
        
    }

}
