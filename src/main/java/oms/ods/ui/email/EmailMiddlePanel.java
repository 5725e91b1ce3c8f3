/*
 * A button strip shown above the email details and laid out with FormLayout. Delete sits at the
 * left edge with a fixed width, Delete Account follows it, and Open sits at the right edge. Clicks
 * on the two delete buttons become action codes 4 and 5, which go to the listener given to
 * setListener. The Open button gets no handler here, so its owner fetches it with getOpenButton
 * and attaches one. enable and disable switch the delete buttons by the same codes.
 */
package oms.ods.ui.email;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Button strip above the email details with the delete, delete account
 * and open buttons.
 */
public class EmailMiddlePanel extends Composite implements SelectionListener {
	
	private ODSButton btnDelete;
	private ODSButton btnDeleteAccount;
	private ODSButton btnOpen;
	
	/**
	 * Receives the action codes; while it is null, clicks on the delete buttons are ignored.
	 */
	ISourceToolBarListener listener;
	
	public ODSButton getOpenButton() {
		return btnOpen;
	}

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public EmailMiddlePanel(Composite parent, int style) {
		super(parent, style);	
		
		setBackgroundImage(Res.image("middle_panel_bg.png"));

		setLayout(new FormLayout());
		
		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NULL, 
				Res.image("icon_delete.png"),
				LanguageManager.EMAIL_DELETE);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;
		btnDelete.setToolTipText(LanguageManager.EMAIL_DELETE_TOOLTIP);
		btnDelete.setLayoutData(data);
		
		btnDeleteAccount = ODSButtonFactory.createActionButton(this, SWT.NULL, 
				Res.image("icon_delete.png"),
				LanguageManager.EMAIL_DELETE_ACCOUNT);
		
		data = new FormData();
		// The -1 offset overlaps this button's left edge with Delete's right edge by one pixel, so
		// their borders do not double.
		data.left = new FormAttachment(btnDelete,-1);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		btnDeleteAccount.setToolTipText(LanguageManager.EMAIL_DELETE_ACCOUNT_DES);
		btnDeleteAccount.setLayoutData(data);
		btnDeleteAccount.setDefaultBackgroundImage(Res.image("button_background_default_max.png"));	
		
		btnOpen = ODSButtonFactory.createActionButton(this, SWT.NULL, null, 
				LanguageManager.EMAIL_OPEN_BUTTON_TEXT);
		
		data = new FormData();
		data.right = new FormAttachment(100,0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		btnOpen.setLayoutData(data);
		btnOpen.setDefaultBackgroundImage(Res.image("button_background_default_max.png"));	
		
		btnDelete.addSelectionListener(this);
		btnDeleteAccount.addSelectionListener(this);
		
		// Draws a one-pixel gray divider down the right edge of Delete Account; the color is
		// created and disposed within each paint call so no system color is left allocated.
		btnDeleteAccount.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = btnDeleteAccount.getBounds();
				gc.setLineWidth(1);
				Color divider = new Color(e.display,139,139,139);
				gc.setForeground(divider);
				gc.drawLine(bounds.width-1, 0, bounds.width-1, bounds.height);
				divider.dispose();
			}
		});
	}
		
  /**
   * The empty override disables SWT's subclass check for this Composite subclass.
   */
  protected void checkSubclass() {}

	private void selectedButton(SelectionEvent e) {
		// Codes 4 and 5 match getActionButton below; a click from any other widget sends 0.
		int action = 0;
		if (e.widget == btnDelete)
			action = 4;
	  else if (e.widget == btnDeleteAccount)
	    action = 5;
        
		if (listener != null) {
      listener.action(action);
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}
	
	public void enable(int action){
		getActionButton(action).setEnabled(true);
	}
	
	public void disable(int action){
		getActionButton(action).setEnabled(false);
	}
	
	/**
	 * Any code other than 4 or 5 gives null, so enable and disable must only be called with those
	 * two codes.
	 */
	private ODSButton getActionButton(int action){
		ODSButton button = null;
		switch (action){
		case 4:
			button = btnDelete;
			break;
      case 5:
            button = btnDeleteAccount;
            break; 
		default:
			break;
		}
		return button;
	}
}
