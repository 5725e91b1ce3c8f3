/*
 * Shows a bar with one sync button near its right edge and turns clicks into numeric action codes
 * for an ISourceToolBarListener. The same codes let callers enable or disable the button.
 */
package oms.ods.ui.email;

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

public class EmailSyncPanel extends Composite implements SelectionListener 
	{

	private ODSButton btnSyncMail;

	ISourceToolBarListener listener;
	public ODSButton getBtnSyncMail() {
		return btnSyncMail;
	}
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	/**
	 * The button is fixed at 117 by 28 pixels, 6 from the top and 5 from the right. The panel
	 * itself is registered as its selection listener.
	 */
	public EmailSyncPanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		setLayout(new FormLayout());
		btnSyncMail = ODSButtonFactory.createSyncButton(this,
				SWT.NONE, null, LanguageManager.CONTACT_SYNC);
		FormData data = new FormData();
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 6);
		data.height = 28;
		data.width = 117;
		btnSyncMail.setLayoutData(data);
		btnSyncMail.setToolTipText(LanguageManager.EMAIL_SYNC_EMAIL_TOOLTIP);

		btnSyncMail.addSelectionListener(this);
	}

	/**
	 * An empty override that turns off SWT's subclass check.
	 */
	protected void checkSubclass () {
	}
	
	/**
	 * Code 3 stands for the sync button and any other source gives 0. When no listener has been
	 * set, the event is dropped.
	 */
	private void selectedButton(SelectionEvent e) {

		int action = 0;
		if (e.widget == btnSyncMail) {
			action = 3;
		} 
		if (listener != null) {
			listener.action(action);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}

	public void enable(int action) {
		getActionButton(action).setEnabled(true);
	}

	public void disable(int action) {
		getActionButton(action).setEnabled(false);
	}

	/**
	 * Only code 3 maps to a button; any other code returns null.
	 */
	private ODSButton getActionButton(int action) {
		switch (action) {
		
		case 3:
			return btnSyncMail;			
		default:
			return null;
		}
	}
}
