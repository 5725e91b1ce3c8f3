/*
 * A JFace wizard dialog with a fixed size and localized navigation buttons, which also exposes its
 * Cancel button so pages can disable it when a transfer completes.
 */
package oms.ods.backup;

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

public class UpdateWizardDialog extends WizardDialog {

	public UpdateWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		// Clears the maximize and resize bits from the default shell style, so the window cannot
		// be resized.
		setShellStyle(getShellStyle() & ~SWT.MAX & ~SWT.RESIZE);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The base call creates the buttons first; getButton returns null for them before it runs.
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

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	/**
	 * Null until the button bar has been created.
	 */
	public Button getCancelButton() {
		return getButton(IDialogConstants.CANCEL_ID);
	}
}
