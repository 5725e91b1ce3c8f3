/*
 * Final wizard page with empty content whose title and description carry the result: setStatus
 * picks the success or failure title and shows the given text. Both getNextPage and
 * getPreviousPage return null, so neither Next nor Back leaves it.
 */
package oms.ods.backup;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FinishPage extends WizardPage {
	public FinishPage() {
		super("wizardPage");
		setTitle(LanguageManager.FinishPage_complete);
		setDescription(LanguageManager.FinishPage_completesueecess);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
	}
	public void setStatus(boolean success,String info){
		if(!success){
			setTitle(LanguageManager.FinishPage_failed);
			setDescription(info);
		}
		else{
			setTitle(LanguageManager.FinishPage_complete);
			setDescription(info);
		}
	}
	public IWizardPage getNextPage() {
		return null;
	}
	public IWizardPage getPreviousPage() {
		return null;
	}
}
