/*
 * Wizard dialog for the update. It cannot be maximized, opens at a fixed 600 by 400 size, and
 * labels its Back, Next, Finish and Cancel buttons with the LanguageManager texts.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

//wizard dialog

public class UpdateWizardDialog extends WizardDialog {

	public UpdateWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
		
		// Clears only the SWT.MAX bit from the inherited style and keeps the rest.
		setShellStyle(getShellStyle() & (~SWT.MAX));
	}
	
	protected Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}

	/**
	 * change button text to our language.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The superclass creates the buttons first; getButton can only find them after that call.
		super.createButtonsForButtonBar(parent);
		
		Button btn = getButton(IDialogConstants.BACK_ID);
		btn.setText(LanguageManager.UpdateWizardDialog_Back);
		btn = getButton(IDialogConstants.NEXT_ID);
		btn.setText(LanguageManager.UpdateWizardDialog_Next);
		btn = getButton(IDialogConstants.FINISH_ID);
		btn.setText(LanguageManager.UpdateWizardDialog_Finish);
		btn = getButton(IDialogConstants.CANCEL_ID);
		btn.setText(LanguageManager.UpdateWizardDialog_Cancel);
	}

	/*
	 * fix the dialog's size.
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	protected Point getInitialSize() {
		
		
		// A fixed size is returned instead of one computed from the page contents.
		return new Point(600, 400);
	}

	
}
