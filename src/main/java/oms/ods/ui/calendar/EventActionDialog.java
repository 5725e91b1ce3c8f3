package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether an edit or delete applies to one occurrence, to it and later ones, or to the whole
 * series. The choice is read through getEventAction after the dialog closes with OK.
 */
public class EventActionDialog extends Dialog{
	public static final int EDIT = 0;
	public static final int DELETE = 1;
	private int eventAction;
	private Button btnThisEvent;
	private Button btnThisAndFutureEvents;
	private Button btnAllEvents;
	private int actionMode;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 * @param mode EDIT or DELETE
	 */
	public EventActionDialog(Shell parentShell, int mode) {
		super(parentShell);
		this.actionMode = mode;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if(actionMode == DELETE){
			shell.setText(LanguageManager.CALENDAR_DELETE_CONFIRM);
		} else {
			shell.setText(LanguageManager.CALENDAR_WINDOW_TITLE_EDIT);
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 * @return container
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		btnThisEvent = new Button(container, SWT.RADIO);
		btnThisEvent.setText(LanguageManager.CALENDAR_ONLY_THIS_EVENT);
		// Preselected, so pressing OK without touching the radios yields 1.
		btnThisEvent.setSelection(true);
		
		btnThisAndFutureEvents = new Button(container, SWT.RADIO);
		btnThisAndFutureEvents.setText(LanguageManager.CALENDAR_THIS_AND_FUTURE_EVENTS);
		
		btnAllEvents = new Button(container, SWT.RADIO);
		btnAllEvents.setText(LanguageManager.CALENDAR_ALL_EVENTS);
		return container;
	}

	/**
	 * Override parent class method, invoke it's parent class at last
	 * @param buttonId - specifies what button it is
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				handleOK();
				break;
			default:
				break;
		}
		// handleOK runs before super, so the choice is read while the radio buttons still exist,
		// before the dialog closes.
		super.buttonPressed(buttonId);
	}
	
	// 1 = only this event, 2 = this and future events, 3 = all events
	private void handleOK(){
		// If neither of the other two radios is selected, the result falls back to 1.
		if(btnThisAndFutureEvents.getSelection()){
			eventAction = 2;
		} else if(btnAllEvents.getSelection()){
			eventAction = 3;
		} else {
			eventAction = 1;
		}
	}
	
	/**
	 * Stays 0 unless OK was pressed.
	 */
	public int getEventAction(){
		return eventAction;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, LanguageManager.CALENDAR_DELETE_CONFIRM_OK, true);
		// Id 1 is IDialogConstants.CANCEL_ID, so this button cancels and open() does not return
		// OK_ID.
		createButton(parent, 1, LanguageManager.CALENDAR_DELETE_CONFIRM_CANCEL, false);
	}
}
