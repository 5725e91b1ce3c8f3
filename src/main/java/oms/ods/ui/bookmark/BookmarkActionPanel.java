/*
 * Shows the top strip of the bookmark screen, which holds one sync button on a background image.
 * When that button is pressed or default-selected, the press becomes the ACTION_SYNC code and goes
 * to whichever ISourceToolBarListener has been set. Any other widget maps to ACTION_NONE. The
 * listener is optional, so selections made before setListener is called are dropped.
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

public class BookmarkActionPanel extends Composite implements SelectionListener {
	
    /**
     * Codes handed to the listener. ACTION_SYNC is 1, which keeps it apart from
     * BookmarkMiddlePanel.ACTION_DELETE (2), so a single listener can switch on codes from both
     * panels.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SYNC = 1;
    
    private ODSButton btnSyncDevice;
    /**
     * Package-private and null until setListener is called.
     */
    ISourceToolBarListener listener;
    
    public void setListener(ISourceToolBarListener listener) {
		this.listener=listener;
	}

	public BookmarkActionPanel(Composite parent, int style) {
        super(parent, style);

        setBackgroundImage(Res.image("action_panel_bg.png"));
        setLayout(new FormLayout());

        btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.BOOKMARK_SYNC_DEVICE);
        FormData data = new FormData();
        // Pinned 5 pixels in from the right edge and 8 pixels below the top, at a fixed size of
        // 110 by 25 pixels.
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, 8);
        data.height = 25;
        data.width = 110;
        btnSyncDevice.setLayoutData(data);
        btnSyncDevice.setToolTipText(LanguageManager.BOOKMARK_SYNC_DEVICE_TOOLTIP);
        // The panel itself is the listener, so both selection callbacks end up in selectedButton.
        btnSyncDevice.addSelectionListener(this);
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	
	}

	private void selectedButton(SelectionEvent e) {
        int action = ACTION_NONE;

        if (e.widget == btnSyncDevice) {
        	action = ACTION_SYNC;        	
        }

        // Does nothing when no listener has been registered.
        if (listener != null) listener.action(action);
    }
	
	public void widgetDefaultSelected(SelectionEvent e) {
        selectedButton(e);
    }

    public void widgetSelected(SelectionEvent e) {
        selectedButton(e);
    }
    
    public void enable(int action) {
        ODSButton button = getActionButton(action);
        button.setEnabled(true);
    }

    public void disable(int action) {
    	 ODSButton button = getActionButton(action);        
         button.setEnabled(false);
    }
	
	private ODSButton getActionButton(int action) {
		
		return null;
	}

}
