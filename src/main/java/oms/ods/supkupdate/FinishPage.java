/*
 * The last wizard page, showing success or failure text. Both neighbour getters return null, so
 * the dialog offers neither Back nor Next from here.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FinishPage extends WizardPage {

	/**
	 * Create the wizard page.
	 */
	public FinishPage() {
		super("wizardPage");
		setTitle(LanguageManager.FinishPage_Updatecomplete);
		setDescription(LanguageManager.FinishPage_Updatecompletesuccess);
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
	}
	
	/**
	 * Only the title depends on success; the description is always msg.
	 */
	public void setStatus(boolean success,String msg)
	{
		if(!success)
		{
			setTitle(LanguageManager.FinishPage_Updatefailed);
			setDescription(msg);
		}
		else
		{
			setTitle(LanguageManager.FinishPage_Updatecomplete);
			setDescription(msg);
		}
	}
	
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}	
}
