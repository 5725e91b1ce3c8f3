/*
 * Lays out New, Edit and Delete buttons from left to right across a background strip, each 99
 * pixels wide and full height. A click on any of them is turned into an integer action code and
 * passed to the registered listener. The enable and disable methods use the same codes to find the
 * button: 2 is delete, 3 is edit and 4 is new.
 */
package oms.ods.ui.notes;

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
 * Middle panel(custom toolbar/start page)
 * Provide functions of connecting data source between source panel and details panel.
 */
public class NotesMiddlePanel extends Composite implements SelectionListener {
	/**
	 * Package-visible and possibly null; clicks reach no one until setListener is called.
	 */
	ISourceToolBarListener listener;
	
	
	
	private ODSButton btnNew;
	private ODSButton btnEdit;
	private ODSButton btnDelete;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public NotesMiddlePanel(Composite parent, int style) {
		super(parent, style);
		
		setBackgroundImage(Res.image("middle_panel_bg.png"));
		setLayout(new FormLayout());
		
		FormData data;
		
		/* New button */
		btnNew = ODSButtonFactory.createActionButton(this,SWT.NONE,Res.image("icon_new.png"),LanguageManager.NOTE_NEW);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;
		btnNew.setToolTipText(LanguageManager.NOTE_NEW_TOOLTIP);
		btnNew.setLayoutData(data);
		
		/* edit button*/
		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.NOTE_EDIT);
		data = new FormData ();
		// Each button is attached to the right edge of the one before it, which fixes the order
		// New, Edit, Delete.
		data.left = new FormAttachment(btnNew, 0);
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.width = 99;
		btnEdit.setToolTipText(LanguageManager.NOTE_EDIT_TOOLTIP);
		btnEdit.setLayoutData(data);
		
		/* delete button*/
		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.NOTE_DELETE);
		data = new FormData();
		data.left = new FormAttachment(btnEdit,0);
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.width = 99;
		btnDelete.setToolTipText(LanguageManager.NOTE_DELETE_TOOLTIP);
		btnDelete.setLayoutData(data);
		
		btnNew.addSelectionListener(this);
		btnEdit.addSelectionListener(this);
		btnDelete.addSelectionListener(this);
		
		
		
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void selectedButton(SelectionEvent e) {
		// A selection from any other widget keeps code 0, which is still forwarded to the
		// listener.
		int action = 0;
		if (e.widget ==btnDelete ) {
			action = 2;
		} else if (e.widget == btnEdit) {
			action = 3;
		} else if (e.widget == btnNew) {
			action = 4;
		}

		if (listener != null) {
			listener.action(action);
		}
	}
	
	/**
	 * Default selection and ordinary selection are handled the same way.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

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
	 * Reverses the mapping in selectedButton; any code other than 2, 3 or 4 gives null.
	 */
	private ODSButton getActionButton(int action) {
		switch (action) {
		case 2:
			return btnDelete;
		case 3:
			return btnEdit;
		case 4:
			return btnNew;
		}
		return null;
	}
}
