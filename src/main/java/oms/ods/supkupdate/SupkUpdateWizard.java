/*
 * Runs the supk update workflow: an optional download page, file selection, the transfer on the
 * working page, then a finish page that shows the outcome. handlePageChanging records the page
 * being left and the target page before each change. pageChanged then starts work on the download
 * or working page and passes the result to the finish page. The pages report results into shared
 * state through setLastError and setLastMessage. getNextPage reroutes the flow after the download
 * page, and performCancel asks for confirmation while work is running unless forceCancel was
 * called.
 */
package oms.ods.supkupdate;

import java.io.File;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

//main wizard, the workflow of update package.

public class SupkUpdateWizard extends Wizard implements IPageChangedListener, IPageChangingListener{
	//supk file name to be transfered
	public String SupkFileName;
	//wizard dialog
	public WizardDialog curDlg;
	//client that transfers the supk file
	public ObexClientSupkUpdate Updater;
	
	/**
	 * Set true when a work page starts and cleared by setLastError. Read by getNextPage and by the
	 * finish page.
	 */
	private boolean mSuccess;
	private WorkingPage mWorkingPage;
	private FinishPage mFinishPage;
	
	private WizardPage mCurrentPage;
	/**
	 * Both are updated by handlePageChanging; mLastPage is the page being left in the latest
	 * change.
	 */
	private WizardPage mLastPage;
	
	private String mLastError;
	private SelectFilePage mSelectFilePage;
	private DownloadFilePage mDownloadFilePage;
	
	/**
	 * Set by forceCancel so that performCancel stops work without asking.
	 */
	private boolean mForceCancel = false;
	
	/**
	 * Create the wizard.
	 */
	public SupkUpdateWizard() {
		setWindowTitle(LanguageManager.SupkUpdateWizard_ManualUpdate);
		
	}
	
	/**
	 * Passing a download result list adds a download page in front of the file selection.
	 */
	public SupkUpdateWizard(HttpDownloader.ResultItems itemList) {
		this();
		
		mDownloadFilePage = new DownloadFilePage(itemList);
	}
	
	/**
	 * add update workflow pages to this wizard.
	 */
	public void addPages() {
		// Without a download page, the wizard opens on file selection.
		if (mDownloadFilePage != null)
			addPage(mDownloadFilePage);
		
		mSelectFilePage = new SelectFilePage();
		addPage(mSelectFilePage);
		
		mWorkingPage = new WorkingPage();
		addPage(mWorkingPage);
	
		mFinishPage = new FinishPage();
		addPage(mFinishPage);
	}

	/**
	 * Nothing need to do here, finishing is only possible on the finish page.
	 */
	public boolean performFinish() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
	 */
	public void pageChanged(PageChangedEvent event) {
		// Computed from the page left in this change, so the working page transfers only when it
		// is reached from the download page.
		boolean dowork = (mLastPage  == mDownloadFilePage);
		
		mCurrentPage = (WizardPage)event.getSelectedPage();
		if (mCurrentPage == mWorkingPage)
		{
			// Reset before starting; failures during the work switch it off through setLastError.
			mSuccess = true;
			mWorkingPage.doWork(dowork);
		}
		else if (mCurrentPage == mFinishPage)
		{
			mFinishPage.setStatus(mSuccess, mLastError);
			// Back from the finish page goes to file selection instead of the working page.
			mFinishPage.setPreviousPage(mSelectFilePage);
		}
		else if (mCurrentPage == mDownloadFilePage)
		{
			mSuccess = true;
			mDownloadFilePage.doWork();
		}
		else if (mCurrentPage == mSelectFilePage)
		{
			mSelectFilePage.setFile(SupkFileName);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		boolean ret = super.performCancel();
		
		if (mCurrentPage == mWorkingPage)
		{
			ODSMessageDialog omd = new ODSMessageDialog(getShell(), LanguageManager.SupkUpdateWizard_Confirm, null, LanguageManager.SupkUpdateWizard_QueryCancel, MessageDialog.QUESTION, new String[]{LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
			// "Yes" is button 0. Answering "No" returns false, which keeps the wizard open and the
			// transfer running.
			if (mForceCancel || omd.open() == 0)
			{
				mWorkingPage.stopWork();
			}
			else
			{
				ret = false;
			}
		}
		
		if (mCurrentPage == mDownloadFilePage)
		{
			ODSMessageDialog omd = new ODSMessageDialog(getShell(), LanguageManager.SupkUpdateWizard_Confirm, null, LanguageManager.SupkUpdateWizard_QueryCancel, MessageDialog.QUESTION, new String[]{LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
			// The download is suspended while the question is shown and resumed afterwards,
			// whatever the answer.
			mDownloadFilePage.setSuspend(true);
			ret = (mForceCancel || omd.open() == 0);
			mDownloadFilePage.setSuspend(false);
			if (ret)
			{
				mDownloadFilePage.stopWork();
			}
		}
		return ret;
	}
	
	
	/*
	 * Only finish page can be finished, 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		if (mCurrentPage == mFinishPage)
		{
			return true;
		}
		return false;
	}

	/**
	 * @param lastError : when some error happend, set the last error text here
	 */
	public void setLastError(String lastError) {
		// An error clears mSuccess. setLastMessage reuses mLastError for informational text with
		// mSuccess true, and the finish page shows either one.
		mSuccess = false;
		mLastError = lastError;
	}

	/**
	 * @param message : when some info happend, set the last info text here
	 */
	public void setLastMessage(String message) {
		mSuccess = true;
		mLastError = message;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
	 */
	public void handlePageChanging(PageChangingEvent event) {
		mCurrentPage = (WizardPage)event.getTargetPage();
		mLastPage = (WizardPage)event.getCurrentPage();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage ( IWizardPage page ) 
	{
		// After a successful download, the file's size is checked against the device's free space.
		// For example, a 50 MB file with 40 MB free goes to the finish page with the SD card
		// error. Equal sizes are also refused.
		if (mCurrentPage == mDownloadFilePage)
		{
			if (mSuccess)
			{
				File f = new File(SupkFileName);
				
				if(f.length() >= DeviceInfOperator.instance().getDevInfData().getFreeSpace())
				{
					setLastError(LanguageManager.SDCARD_NOT_AVAILABLE);
					return mFinishPage;
				}
				
				return mWorkingPage;
			}
			else
			{
				return mFinishPage;
			}
		}
		
		return super.getNextPage(page);
	}

	/*
	 * cancel the wizard roughly
	 */
	public void forceCancel() {
		// The flag must be set before closing, so that a cancel triggered by the close skips the
		// confirmation. curDlg must already be assigned.
		mForceCancel = true;
		curDlg.close();
	}
}
