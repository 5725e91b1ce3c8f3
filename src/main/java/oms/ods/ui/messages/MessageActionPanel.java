/*
 * Toolbar strip holding one sync button whose clicks become integer action codes for a registered
 * listener. The constructor lays the button out, clicks go through selectedButton to the listener,
 * and enable/disable map an action code back to its button through getActionButton.
 */
package oms.ods.ui.messages;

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

public class MessageActionPanel extends Composite implements SelectionListener {

	private ODSButton btnSync;

	/**
	 * Stays null until setListener is called, so clicks before then reach nobody.
	 */
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public MessageActionPanel(Composite parent, int style) {
		super(parent, style);

		setBackgroundImage(Res.image("action_panel_bg.png"));

		this.setLayout(new FormLayout());

	    btnSync = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.MESSAGING_SYNC);

		FormData data = new FormData();

		// The button's right edge sits 5px inside the panel and its top 6px down. With the 28px
		// height and the 40px panel height MessagePanel sets, 6px remain below it.
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 6);
		data.height = 28;
		data.width = 117;
		btnSync.setLayoutData(data);
		btnSync.setToolTipText(LanguageManager.MESSAGING_SYNC_TOOLTIP);
		btnSync.addSelectionListener(this);
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void selectedButton(SelectionEvent e) {
		int action = MessageActions.ACTION_NONE;
		if (e.widget == btnSync) {
			action = MessageActions.ACTION_SYNC;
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
	 * Only ACTION_SYNC has a button here; any other code falls through to null.
	 */
	private ODSButton getActionButton(int action) {
		switch (action) {

		case MessageActions.ACTION_SYNC: {
			return btnSync;
		}
		}

		return null;
	}
}
