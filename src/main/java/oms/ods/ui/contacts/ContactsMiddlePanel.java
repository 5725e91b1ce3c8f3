/*
 * Builds a strip of five action buttons (new, edit, delete, export, import) laid side by side and
 * turns each click into an integer action code sent to one ISourceToolBarListener. The panel
 * registers itself as the selection listener of every button, so all clicks go through
 * selectedButton, which maps the clicked widget to a code from 4 to 8. The same codes drive enable
 * and disable through getActionButton, so the two mappings must be kept in step when a button is
 * added or renumbered.
 */
package oms.ods.ui.contacts;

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

public class ContactsMiddlePanel extends Composite implements SelectionListener {

	private ODSButton btnNew;
	private ODSButton btnEdit;
	private ODSButton btnDelete;
	private ODSButton btnExport;
	private ODSButton btnImport;
	
	/**
	 * Receives the action codes. It stays null until setListener is called, and clicks made before
	 * then are dropped.
	 */
	ISourceToolBarListener listener;


	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContactsMiddlePanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("middle_panel_bg.png"));
		setLayout(new FormLayout());
		
		btnNew = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_new.png"), LanguageManager.CONTACT_NEW);
		// Each button fills the panel's full height and has a fixed 99 px width. Every later
		// button attaches its left edge to the previous one, so the row runs New, Edit, Delete,
		// Export, Import, and removing a button means re-pointing the next button's left
		// attachment.
		FormData fd_button = new FormData();
		fd_button.left = new FormAttachment(0, 0);
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.width = 99;
		btnNew.setToolTipText(LanguageManager.CONTACT_NEW_DES);
		btnNew.setLayoutData(fd_button);

		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.CONTACT_EDIT);
		fd_button = new FormData();
		fd_button.left = new FormAttachment(btnNew, 0);
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.width = 99;
		btnEdit.setToolTipText(LanguageManager.CONTACT_EDIT_DES);
		btnEdit.setLayoutData(fd_button);

		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.CONTACT_DEL);
		fd_button = new FormData();
		fd_button.left = new FormAttachment(btnEdit, 0);
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.width = 99;
		btnDelete.setToolTipText(LanguageManager.CONTACT_DEL_DES);
		btnDelete.setLayoutData(fd_button);

		btnExport = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_export.png"), LanguageManager.CONTACT_EXPORT);
		fd_button = new FormData();
		fd_button.left = new FormAttachment(btnDelete, 0);
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.width = 99;
		btnExport.setToolTipText(LanguageManager.CONTACT_EXPORT_DES);
		btnExport.setLayoutData(fd_button);

		btnImport = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_import.png"), LanguageManager.CONTACT_IMPORT);
		fd_button = new FormData();
		fd_button.left = new FormAttachment(btnExport, 0);
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.width = 99;
		btnImport.setToolTipText(LanguageManager.CONTACT_IMPORT_DES);
		btnImport.setLayoutData(fd_button);
		
		// Listeners are attached only after all five buttons exist. The panel handles both
		// ordinary and default selection the same way.
		btnNew.addSelectionListener(this);
		btnEdit.addSelectionListener(this);
		btnDelete.addSelectionListener(this);
		btnExport.addSelectionListener(this);
		btnImport.addSelectionListener(this);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	private void selectedButton(SelectionEvent e) {
		// Stays 0 if the event came from a widget other than the five buttons, and the listener is
		// still called with 0 in that case. For example, clicking Export sends 7.
		int action = 0;
		if (e.widget == btnDelete) {
			action = 4;
		} else if (e.widget == btnEdit) {
			action = 5;
		}
		else if (e.widget == btnNew) {
			action = 6;
		}
		else if (e.widget == btnExport) {
			action = 7;
		}
		else if (e.widget == btnImport) {
			action = 8;
		}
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
	public void enable(int action) { 
		getActionButton(action).setEnabled(true);
	}
	public void disable(int action) { 
		getActionButton(action).setEnabled(false);
	}
	/**
	 * Reverses selectedButton: 4 gives Delete, 5 Edit, 6 New, 7 Export and 8 Import. Any other
	 * code returns null, so enable and disable must be given one of these five codes or they fail
	 * on the null button.
	 */
	private ODSButton getActionButton(int action) {
	    ODSButton btn = null;
	    switch (action) {
		case 4:
			btn = btnDelete;
			break;
		case 5:
			btn = btnEdit;
			break;
		case 6:
			btn = btnNew;
			break;
		case 7:
			btn = btnExport;
			break;
		case 8:
			btn = btnImport;
			break;
		default:
		}
		return btn;
	}
}
