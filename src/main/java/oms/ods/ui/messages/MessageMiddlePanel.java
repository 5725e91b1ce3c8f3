/*
 * Strip under the horizontal sash holding one delete button. Clicks become ACTION_DELETE for a
 * registered listener, and enable/disable look the button up by action code. Its layout and event
 * flow match MessageActionPanel, except that the button is pinned left instead of right.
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

public class MessageMiddlePanel extends Composite implements SelectionListener {

	private ODSButton btnDelete;

	/**
	 * Null until setListener is called, so earlier clicks reach nobody.
	 */
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public MessageMiddlePanel(Composite parent, int style) {
		super(parent, style);

		setBackgroundImage(Res.image("middle_panel_bg.png"));
		this.setLayout(new FormLayout());

		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.MESSAGING_DELETE);
		FormData data = new FormData();
		// Attached to the top and bottom edges, so the button spans the panel's full height (44px
		// as MessagePanel lays it out) with a fixed 99px width.
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;

		btnDelete.setToolTipText(LanguageManager.MESSAGING_DELETE_TOOLTIP);
		btnDelete.setLayoutData(data);
		btnDelete.addSelectionListener(this);
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Compares the event source with btnDelete; any other widget would report ACTION_NONE. Both
	 * selection callbacks route here, so a default selection yields the same code as a click.
	 */
	private void selectedButton(SelectionEvent e) {
		int action = MessageActions.ACTION_NONE;
		if (e.widget == btnDelete) {
			action = MessageActions.ACTION_DELETE;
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

	private ODSButton getActionButton(int action) {
		switch (action) {

		case MessageActions.ACTION_DELETE: {
			return this.btnDelete;
		}
		}

		return null;
	}
}
