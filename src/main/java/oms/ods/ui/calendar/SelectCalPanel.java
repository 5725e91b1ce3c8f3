/*
 * Builds the calendar's action bar: a sync button pinned to the right and create, edit and delete
 * buttons chained from the left, the latter three sharing one default background image. Every
 * selection goes through selectButton, which turns the clicked widget into an action code and
 * hands it to the listener set by setListener; enable, disable and getActionButton use the same
 * codes.
 */
package oms.ods.ui.calendar;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SelectCalPanel  extends Composite implements SelectionListener{
	private ODSButton buttonSyncDevice;
	private ODSButton buttonCreate;
	private ODSButton buttonEdit;
	private ODSButton buttonDelete;
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public SelectCalPanel(CalendarPanel parent, int style) {
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		
		setLayout(formLayout);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		
		buttonSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.SYNCPANEL_SYNC_DEVICE); //$NON-NLS-N$
		buttonSyncDevice.setToolTipText(LanguageManager.CALENDAR_SYNC_DEVICE_TOOLTIP);
		FormData data = new FormData();
		// Anchored 5 pixels from the right edge and 6 from the top at a fixed 28 by 117 size, so
		// it stays right-aligned as the panel widens.
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 6);
		data.height = 28;
		data.width = 117;
		buttonSyncDevice.setLayoutData(data);
		buttonSyncDevice.addSelectionListener(this);
		
		buttonCreate = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_new.png"), LanguageManager.CALENDAR_NEW); //$NON-NLS-N$
		buttonCreate.setToolTipText(LanguageManager.CALENDAR_NEW_TOOLTIP);
		data = new FormData();
		// left offset depends on the configured font style
		switch (GlobalSettings.getFontStyle()) {
		// Font style 0 pins the button at the left edge and 1 shifts it one pixel; any other value
		// leaves data.left unset.
		case 0:
			data.left = new FormAttachment(0, 0);
			break;
		case 1:
			data.left = new FormAttachment(0, 1);
			break;
		}
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, -1);
		data.width = 99;
		buttonCreate.setLayoutData(data);

		buttonEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.CALENDAR_EDIT); //$NON-NLS-N$
		buttonEdit.setToolTipText(LanguageManager.CALENDAR_EDIT_TOOLTIP);
		data = new FormData();
		// Attaching left to the previous button chains create, edit and delete edge to edge, each
		// 99 pixels wide and spanning the full height minus one pixel at the bottom.
		data.left = new FormAttachment(buttonCreate, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, -1);
		data.width = 99;
		buttonEdit.setLayoutData(data);
		
		buttonDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.CALENDAR_DELETE); //$NON-NLS-N$
		buttonDelete.setToolTipText(LanguageManager.CALENDAR_DELETE_TOOLTIP);
		data = new FormData();
		data.left = new FormAttachment(buttonEdit, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, -1);
		data.width = 99;
		buttonDelete.setLayoutData(data);

		buttonCreate.addSelectionListener(this); 
		buttonEdit.addSelectionListener(this); 
		buttonDelete.addSelectionListener(this); 
		setButtonDefaultColor(buttonCreate);
		setButtonDefaultColor(buttonEdit);
		setButtonDefaultColor(buttonDelete);
		Image defaultImage = Res.image("button_background_default_calendar.png"); //$NON-NLS-N$
		buttonCreate.setDefaultBackgroundImage(defaultImage);
		buttonEdit.setDefaultBackgroundImage(defaultImage);
		buttonDelete.setDefaultBackgroundImage(defaultImage);
	}
	/**
	 * Sets the top and bottom colors, grey (94,95,99) above a darker (61,66,72); each call creates
	 * new Color objects on the current display.
	 */
	private void setButtonDefaultColor(ODSButton button) {
		button.setDefaultTop(new Color(Display.getCurrent(), 94, 95, 99));
		button.setDefaultBottom(new Color(Display.getCurrent(), 61, 66, 72));
	}
	public void widgetDefaultSelected(SelectionEvent arg0) {
		selectButton(arg0);

	}
	public void widgetSelected(SelectionEvent arg0) {
		selectButton(arg0);
	}
	// action codes: 1 = sync with device, 2 = delete, 3 = edit, 4 = create
	private void selectButton(SelectionEvent event) {
		// A widget that matches none of the buttons yields 0, and without a listener the selection
		// is dropped.
		int action = 0;
		if (event.widget == buttonCreate) {
			action = 4;
		}
		else if (event.widget == buttonEdit) {
			action = 3;
		}
		else if (event.widget == buttonDelete) {
			action = 2;
		} else if (event.widget == buttonSyncDevice) {
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}
	public void enable(int action){
		getActionButton(action).setEnabled(true);
	}
	public void disable(int action){
		getActionButton(action).setEnabled(false);
	}
	/**
	 * Returns null for any code other than 2, 3 or 4, including 1 for the sync button, so enable
	 * and disable reach only the create, edit and delete buttons.
	 */
	public ODSButton getActionButton(int action) {
		switch(action){
			case 2:
				return buttonDelete;
			case 3:
				return buttonEdit;
			case 4:
				return buttonCreate;
		}
		return null;
	}
}
