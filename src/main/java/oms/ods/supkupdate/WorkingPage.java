/*
 * Shows a progress bar while the wizard's Updater pushes the selected supk file, acting as the
 * work listener that receives progress. doWork blocks in DoUpdate, and onWork pumps pending UI
 * events between progress reports so the dialog stays usable. After the transfer, doWork records
 * the result on the wizard and moves to the next page. stopWork marks a user cancel and interrupts
 * the Updater.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

//running as the obex client to transfer the package by obex push. 

public class WorkingPage extends WizardPage implements BaseObexClientImp.WorkListener {

	/**
	 * Create the wizard.
	 */
	public WorkingPage() {
		super("wizardPage");
		setTitle(LanguageManager.WorkingPage_Transferfile);
		setDescription(LanguageManager.WorkingPage_Wait);
	}
	private ProgressBar mProgressBar;
	/**
	 * Set by stopWork. After the transfer it separates a user cancel from success, and it
	 * suppresses further progress updates.
	 */
	private boolean mStop;

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new FormLayout());
		
		mProgressBar = new ProgressBar(container, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.right = new FormAttachment(0, 520);
		fd_progressBar.top = new FormAttachment(0, 39);
		fd_progressBar.left = new FormAttachment(0, 10);
		mProgressBar.setLayoutData(fd_progressBar);
		
		setPageComplete(false);
		mStop = false;
	}

	/*
	 * do update job, then move on to the next page with the result.
	 */
	public void doWork(boolean DownloadEnabled) {
		
		// Without a preceding download the page does nothing and stays incomplete.
		if(!DownloadEnabled)
			return;
		
		setPageComplete(false);
		mStop = false;

        getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		
        // The call returns only when the transfer ends; progress arrives meanwhile through onWork,
        // with this page as listener.
        boolean ret = (((SupkUpdateWizard)getWizard()).Updater.DoUpdate(((SupkUpdateWizard)getWizard()).SupkFileName, this));
		
        // The dialog may have been closed during the transfer; then no result is recorded and no
        // page change happens.
        if (getShell() != null && !getShell().isDisposed())
        {
        	// Failure takes priority over cancel, and cancel over success.
        	if (!ret)
        	{
        		((SupkUpdateWizard)getWizard()).setLastError(LanguageManager.WorkingPage_Updatefailed);
        	}
        	else if(mStop)
        	{
        		((SupkUpdateWizard)getWizard()).setLastError(LanguageManager.WorkingPage_Usercanceled);
        	}
        	else
        	{
        		((SupkUpdateWizard)getWizard()).setLastMessage(LanguageManager.WorkingPage_checkphone);
        	}
        	
        	setPageComplete(true);
        	((WizardDialog)getWizard().getContainer()).showPage(getNextPage());
        }
	}

	public void stopWork() {
		mStop = true;
		
		((SupkUpdateWizard)getWizard()).Updater.setInterupt();
	}

	/*
	 * progress change.
	 */
	public void onWork(long current, long total, long advanced) {
		if (getShell() != null && !getShell().isDisposed())
		{
			if (!mStop)
			{
		      // The long counts are cast to int for the bar's maximum and position.
		      mProgressBar.setMaximum((int)total);
		      mProgressBar.setSelection((int)current);
			}
			else
			{
				return;
			}
		      if ( !getShell().isDisposed() ) 
		      {
		        // keep the UI responsive while the update runs
		        while( getShell() != null && !getShell().isDisposed() && getShell().getDisplay().readAndDispatch() ) { }
		      }
		}
	}
	
	public IWizardPage getPreviousPage()
	{
		// Returning null disables Back while the transfer is running.
		return null;
	}
}
