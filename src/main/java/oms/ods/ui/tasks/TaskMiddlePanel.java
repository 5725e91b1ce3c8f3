/*
 * A toolbar strip with new, edit and delete buttons placed side by side from the left edge, each
 * 99 pixels wide and stretched to the full panel height. selectedButton turns each selection into
 * an action code and sends it to the optional listener. The owner can enable or disable a button
 * by the same code through enable and disable. Both directions share one numbering, so a code
 * received from action can be passed straight back.
 */
package oms.ods.ui.tasks;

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

public class TaskMiddlePanel extends Composite implements SelectionListener {

	private ODSButton btnNew, btnEdit, btnDelete;
	/**
	 * Package-visible; while it is null, button clicks are ignored.
	 */
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public TaskMiddlePanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("middle_panel_bg.png"));

		setLayout(new FormLayout());

		btnNew = ODSButtonFactory.createActionButton(this, SWT.NONE, Res
				.image("icon_new.png"), LanguageManager.TASK_NEW);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;

		btnNew.setToolTipText(LanguageManager.TASK_NEW_TOOLTIP);
		btnNew.setLayoutData(data);

		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res
				.image("icon_edit.png"), LanguageManager.TASK_EDIT);
		data = new FormData();
		// Attaching each button's left edge to the previous button chains them without gaps, so
		// reordering the buttons means changing these attachments as well.
		data.left = new FormAttachment(btnNew, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;

		btnEdit.setToolTipText(LanguageManager.TASK_EDIT_TOOLTIP);
		btnEdit.setLayoutData(data);

		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res
				.image("icon_delete.png"), LanguageManager.TASK_DELETE);
		data = new FormData();
		data.left = new FormAttachment(btnEdit, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 99;

		btnDelete.setToolTipText(LanguageManager.TASK_DELETE_TOOLTIP);
		btnDelete.setLayoutData(data);

		btnNew.addSelectionListener(this);
		btnEdit.addSelectionListener(this);
		btnDelete.addSelectionListener(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	// action codes: 2 = delete, 3 = edit, 4 = create
	private void selectedButton(SelectionEvent e) {
		// A widget other than the three buttons reports 0.
		int action = 0;
		if (e.widget == btnDelete) {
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

	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}

	/**
	 * Only codes 2, 3 and 4 name a button; any other code makes getActionButton return null, so
	 * enable and disable must be given one of those three.
	 */
	public void enable(int action) {
		getActionButton(action).setEnabled(true);
	}

	public void disable(int action) {
		getActionButton(action).setEnabled(false);
	}

	private ODSButton getActionButton(int action) {
		switch (action) {
		case 2:
			return btnDelete;
		case 3:
			return btnEdit;
		case 4:
			return btnNew;
		default:
			return null;
		}
	}
}
