/*
 * Shows the strip between the bookmark table and the details pane, which holds one delete button.
 * Selecting the button sends ACTION_DELETE to the registered listener. BookmarkViewer calls enable
 * and disable to grey the button out according to how many table rows are selected.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Bookmark Middle Operation Panel
 */
public class BookmarkMiddlePanel extends Composite implements SelectionListener {

    public static final int ACTION_NONE = 0;
    /**
     * The value 2 keeps it apart from BookmarkActionPanel.ACTION_SYNC (1), because
     * BookmarkViewer.action receives codes from both panels in one switch.
     */
    public static final int ACTION_DELETE =2;

    private ODSButton btnDelete;
    ISourceToolBarListener listener;
    
    public void setListener(ISourceToolBarListener listener) {
		this.listener=listener;
	}
    
    public BookmarkMiddlePanel(Composite parent, int style) {
        super(parent, style);
        
        
        setBackgroundImage(Res.image("middle_panel_bg.png"));
        setLayout(new FormLayout());
   
        btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.BOOKMARK_DELETE);
        final FormData data = new FormData();
        // Attached to both the top and bottom edges, so the button fills the strip's height at a
        // fixed width of 98 pixels on the left.
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = 98;
        btnDelete.setToolTipText(LanguageManager.BOOKMARK_DELETE_TOOLTIP);
        btnDelete.setLayoutData(data);
        btnDelete.addSelectionListener(this);
        
    }
    
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {		
	
	}
	
	/**
	 * Maps the event source to an action code. Events from anything but btnDelete yield
	 * ACTION_NONE, which BookmarkViewer.action ignores.
	 */
	private void selectedButton(SelectionEvent e) {
        int action = ACTION_NONE;

        if (e.widget == btnDelete) {
        	action = ACTION_DELETE;        	
        }

        // Nothing happens when no listener has been set.
        if (listener != null) listener.action(action);
    }
	
	
	public void widgetDefaultSelected(SelectionEvent e) {
        selectedButton(e);
    }

    public void widgetSelected(SelectionEvent e) {		
        selectedButton(e);		      
    }
    
    /**
     * Only ACTION_DELETE has a button here. Any other code makes getActionButton return null, and
     * the setEnabled call then throws.
     */
    public void enable(int action) {
        ODSButton button = getActionButton(action);
        button.setEnabled(true);
    }

    public void disable(int action) {
    	 ODSButton button = getActionButton(action);        
         button.setEnabled(false);
    }
	

	/**
	 * The only code with a button is ACTION_DELETE; every other code returns null.
	 */
	private ODSButton getActionButton(int action) {
		if(action==ACTION_DELETE)
		   return btnDelete;
		return null;
	}

}
