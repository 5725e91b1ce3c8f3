/*
 * Runs a JFace dialog in which the user picks a sync direction from up to three radio buttons and
 * then presses Start or Advanced. The caller's bit mask decides which radios are shown. OdsStatus
 * (device connected, Outlook installed) decides which of them are enabled. A status observer
 * registered in the constructor reapplies that state on every change until close() removes it.
 * Start and Advanced are enabled only when a visible, enabled radio is selected. The choice is
 * left in the public fields syncDevice, syncMode and isSelectModeCancel for the caller to read
 * after open() returns.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SyncDeviceSelectDialog extends Dialog implements SelectionListener{

	
	/**
	 * Set to 1, 2 or 4, the same bits as the mask, by the last radio that fired a selection. It
	 * stays 0 until then and is passed to the mode dialog.
	 */
	public int syncDevice;
	/**
	 * Bit 0x01 shows the phone radio, 0x02 the Outlook radio and 0x04 the phone-with-Outlook
	 * radio.
	 */
	private int mSyncType;
	private Button mSyncDeviceButton;
	private Button mSyncOutlookButton;
	private Button mSyncDeviceOutlookButton;
	
	private Button startSyncButton;
	private Button advancedButton;
	private CLabel tipLabel;
	/**
	 * Set to 200 by Start or to the mode dialog's choice by Advanced. It is left unchanged when
	 * the mode dialog is cancelled.
	 */
	public int syncMode;
	public boolean isSelectModeCancel = false;
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public SyncDeviceSelectDialog(Shell parentShell, int syncType) {
		super(parentShell);
		mSyncType = syncType;
		// Paired with the unregistration in close().
		OdsStatus.registerObserver(mObserver);
	}
	
	public boolean close()
	{
		// Removing the observer before the widgets are disposed stops later status changes from
		// calling updateButtonsStatus.
		OdsStatus.unregisterObserver(mObserver);
		mObserver = null;
		return super.close();
	}
	
	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(LanguageManager.SyncDeviceSelectDialog_SELECT_SYNC_DATA_FLOW);
	}

	private Button createSyncModeButton(Composite composite, String name) {
		Button syncModeButton = new Button(composite, SWT.RADIO);
		GridData gd_btnRadioButton = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		// grabExcessHorizontalSpace gives spare column width to the radio's cell, and heightHint
		// fixes each row at 20 pixels.
		gd_btnRadioButton.grabExcessHorizontalSpace = true;
		gd_btnRadioButton.heightHint = 20;
		syncModeButton.setLayoutData(gd_btnRadioButton);
		syncModeButton.setText(name);
		return syncModeButton;
	}

	/**
	 * Instance field initializers run before the constructor body, so this observer already exists
	 * when the constructor registers it.
	 */
	private IDeviceConnectionObserver mObserver = new IDeviceConnectionObserver(){
		public void changed() {
			updateButtonsStatus();
		}
	};

	public void updateButtonsStatus()
	{
		// Only visible radios are touched; hidden ones keep their default enabled state but still
		// count as not OK in isRadioButtonStatusOk.
		if(mSyncDeviceButton.getVisible())
		{
			mSyncDeviceButton.setEnabled(OdsStatus.isDeviceConnected());
		}
		
		if(mSyncOutlookButton.getVisible())
		{
			mSyncOutlookButton.setEnabled(OdsStatus.isOutlookInstalled());
		}

		if(mSyncDeviceOutlookButton.getVisible())
		{
			// Phone-with-Outlook needs both a connected device and an installed Outlook.
			mSyncDeviceOutlookButton.setEnabled(OdsStatus.isDeviceConnected()
					&&OdsStatus.isOutlookInstalled());
		}
		setStartAndAdvancedButtonStatus();
	}
	/**
	 * This runs from createDialogArea before JFace builds the button bar, so both buttons can
	 * still be null there. createButtonsForButtonBar calls it again once they exist.
	 */
	private void setStartAndAdvancedButtonStatus()
	{
		boolean isEnable = false;
		if(startSyncButton!=null)
		{
			isEnable = isRadioButtonStatusOk(mSyncDeviceButton)
					||isRadioButtonStatusOk(mSyncOutlookButton)
					||isRadioButtonStatusOk(mSyncDeviceOutlookButton);
			startSyncButton.setEnabled(isEnable);
		}
		
		if(advancedButton!=null)
		{
			isEnable = isRadioButtonStatusOk(mSyncDeviceButton)
					||isRadioButtonStatusOk(mSyncOutlookButton)
					||isRadioButtonStatusOk(mSyncDeviceOutlookButton);
			advancedButton.setEnabled(isEnable);
		}
	}
	private boolean isRadioButtonStatusOk(Button button)
	{
		// A radio counts only if it is shown, enabled and selected, so a selection left on a radio
		// that was later disabled no longer enables Start.
		if(button.isVisible()&&button.isEnabled()&&button.getSelection())
		{
			return true;
		}
		return false;
	}
	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		
		tipLabel = new CLabel(container, SWT.NONE);
		tipLabel.setText(LanguageManager.SYNC_TIP);
		
		mSyncDeviceButton = createSyncModeButton(container, LanguageManager.SYNC_PC_WITH_PHONE);
		mSyncDeviceButton.addSelectionListener(this);
		// e.g. mSyncType 0x05 shows the phone and phone-with-Outlook radios and hides the Outlook
		// one.
		if((mSyncType & 0x01) == 0x00)
			mSyncDeviceButton.setVisible(false);
		
		
		mSyncOutlookButton = createSyncModeButton(container, LanguageManager.SYNC_PC_WITH_OUTLOOK);
		mSyncOutlookButton.addSelectionListener(this);
		if((mSyncType & 0x02) == 0x00)
			mSyncOutlookButton.setVisible(false);

		
		mSyncDeviceOutlookButton = createSyncModeButton(container, LanguageManager.SYNC_PHONE_WITH_OUTLOOK);
		mSyncDeviceOutlookButton.addSelectionListener(this);
		if((mSyncType & 0x04) == 0x00)
			mSyncDeviceOutlookButton.setVisible(false);

		
		updateButtonsStatus();
		return container;
	}
	private static final int ADVANCED_ID = 22;
	private static final int START_SYNC_ID = 23;
	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing true makes Start the default button, so pressing Enter triggers it.
		startSyncButton = createButton(parent, START_SYNC_ID,LanguageManager.SYNC_SELECT_START_SYNC,
				true);
		advancedButton = createButton(parent, ADVANCED_ID,LanguageManager.SYNC_SELECT_ADVANCED,
				false);
		setStartAndAdvancedButtonStatus();
	}
	protected void buttonPressed(int buttonId) {
		// No OK or Cancel button is created, so only these two ids reach here; any other id does
		// nothing.
		switch(buttonId){
		case ADVANCED_ID:
			// The mode dialog opens on this dialog, which then closes with return code OK. If the
			// mode dialog is cancelled, the return code is OK too, so callers must check
			// isSelectModeCancel.
			SyncModeSelectDialog modeDlg = new SyncModeSelectDialog(syncDevice,getShell());
			// The mode dialog is modal and parented to this dialog's shell, and gets the current
			// syncDevice.
			if(modeDlg.open() == Dialog.CANCEL)
			{
				isSelectModeCancel = true;
				okPressed();
				return;
			}
			syncMode = modeDlg.syncMode;
			okPressed();
			break;
		case START_SYNC_ID:
			// Start skips the mode dialog and always uses mode 200.
			syncMode = 200;
			okPressed();
			break;
		default:	
		}
	}
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);		
	}

	public void widgetSelected(SelectionEvent e) {
		// The cast holds because this listener is added only to the three radio buttons.
		Button button = (Button)e.getSource();
		if(button.equals(mSyncDeviceButton))
		{
			syncDevice = 1;
		}else if(button.equals(mSyncOutlookButton))
		{
			syncDevice = 2;
		}else if(button.equals(mSyncDeviceOutlookButton))
		{
			syncDevice = 4;
		}
		// Each radio event rechecks Start and Advanced, since a selection can make them usable.
		setStartAndAdvancedButtonStatus();
	}

}
