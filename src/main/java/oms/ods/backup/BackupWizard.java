/*
 * Runs a five-page backup or restore wizard: a type chooser, item selection, a working page, a
 * finish page and an upload page. The dialog calls handlePageChanging before each page switch, and
 * it records the target page in mCurrentPage. pageChanged then runs after the switch and starts
 * the work for the page just entered. In backup mode, navigation follows the order in which the
 * pages were added. In restore mode, getNextPage and getPreviousPage choose pages explicitly, and
 * they jump to the finish page once mSuccess is false. Pages report their outcome through
 * setLastError or setLastMessage, and the finish page shows that outcome.
 */
package oms.ods.backup;

import java.io.File;

import oms.bru.services.BackupList;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;

public class BackupWizard extends Wizard implements IPageChangedListener,IPageChangingListener{
	public	ObexClientBackup 		Backuper;
	private ChooseTypePage 			mChooseTypePage;
	private SelectItemPage 			mSelectItemPage;
	private WorkingPage 			mWorkingPage;
	private FinishPage 				mFinishPage;
	private UploadFilePage 			mUploadFilePage;
	
	/**
	 * Holds the page being moved to, as set in handlePageChanging; pageChanged, canFinish and
	 * performCancel all branch on it.
	 */
	private WizardPage				mCurrentPage;
	private WizardPage				mLastPage;
	
	/**
	 * Becomes false after setLastError and true after setLastMessage or on re-entering the chooser
	 * page; in restore mode, false sends Next straight to the finish page.
	 */
	private boolean 				mSuccess;
	private String					mLastError;
	
	public	boolean					IsBackup;
	public 	String					FName;
	public	WizardDialog			curDlg;
	
	/**
	 * Set only by forceCancel, so that performCancel stops running work without showing the
	 * confirmation dialog.
	 */
	private boolean	mForceCancel = false;
	
	public BackupWizard() {
		setWindowTitle(LanguageManager.BackupWizard_BackupRestore);
	}

	/**
	 * The order of the addPage calls matters, because in backup mode super.getNextPage walks the
	 * pages in the order they were added.
	 */
	public void addPages() {
		mChooseTypePage = new ChooseTypePage();
		addPage(mChooseTypePage);
		
		mSelectItemPage = new SelectItemPage();
		addPage(mSelectItemPage);
		
		mWorkingPage = new WorkingPage();
		addPage(mWorkingPage);
		
		mFinishPage = new FinishPage();
		addPage(mFinishPage);
		
		mUploadFilePage = new UploadFilePage();
		addPage(mUploadFilePage);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	/**
	 * On entering the working page, serialises the list selected on the item page to XML and hands
	 * both the bytes and the list to doWork.
	 */
	public void pageChanged(PageChangedEvent event) {
		if(mCurrentPage == mWorkingPage)
		{
			BackupList		mBackupList;
			
			mBackupList = mSelectItemPage.GetSelectedList();
			
			BackupXmlBuilder builder = new BackupXmlBuilder();
			
			byte[] mXMLData;
			
			mXMLData = builder.buildBackupListXml(mBackupList);
			
			mWorkingPage.doWork(mXMLData,mBackupList);
		}
		// Shows the stored result, then disables Cancel so nothing can interrupt the finished
		// state; curDlg must be an UpdateWizardDialog, or the cast throws.
		if(mCurrentPage == mFinishPage){
			mFinishPage.setStatus(mSuccess, mLastError);
			mFinishPage.setPreviousPage(mChooseTypePage);

			BackupWizard wizard = (BackupWizard)mFinishPage.getWizard();
			UpdateWizardDialog dlg = (UpdateWizardDialog)wizard.curDlg;
			Button cancelButton = dlg.getCancelButton();
			if (cancelButton != null){
				cancelButton.setEnabled(false); // disable cancel button, do not allow any operation
			}
		}
		if(mCurrentPage == mUploadFilePage){
			mUploadFilePage.UploadFile(FName);
		}

		// Re-entering the chooser resets mSuccess, so an earlier failure does not send a new
		// restore run straight to the finish page.
		if(event.getSelectedPage() == mChooseTypePage){ // Do some initial work
			mSuccess = true;
		}
	}

	/**
	 * Moving to the select page loads its list from Backuper: the backup list when coming from the
	 * chooser, the restore list when coming from the upload page; a null result, or any other
	 * source page, makes BuildList receive null.
	 */
	public void handlePageChanging(PageChangingEvent event) {
		mCurrentPage = (WizardPage)event.getTargetPage();
		mLastPage = (WizardPage)event.getCurrentPage();
		
		if(mSelectItemPage == event.getTargetPage()){
			// Get Backup list	
			byte[] data = null;
			if(mChooseTypePage == event.getCurrentPage()){
				data = Backuper.getBackupList();
			}
			if(mUploadFilePage == event.getCurrentPage()){
				data = Backuper.getRestoreList();
			}
				
			if(data != null){
				BackupXmlBuilder builder = new BackupXmlBuilder();
				BackupList		mBackupList = builder.buildBackupList(data);
				
				mSelectItemPage.BuildList(mBackupList);
			}
			else{
				mSelectItemPage.BuildList(null);
			}
		}
	}
	
	/**
	 * Finish is enabled only on the finish page, which is why performFinish can simply return
	 * true.
	 */
	public boolean canFinish(){
		if(mCurrentPage == mFinishPage)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean performCancel(){
		boolean ret =super.performCancel();
		
		if(mCurrentPage == mWorkingPage){
			mWorkingPage.suspendWork(true);
			ODSMessageDialog omd = new ODSMessageDialog(
					this.getShell(),LanguageManager.BackupWizard_Confirm,null,
					LanguageManager.BackupWizard_QueryCancel,3,
	               new String[] {LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
			if (mForceCancel || omd.open() == 0)
			{
				mWorkingPage.stopWork();
				ret = true;
			}
			else
			{
				ret = false;
			}
			mWorkingPage.suspendWork(false);
		}

		if(mCurrentPage == mUploadFilePage){
			mUploadFilePage.suspendWork(true);
			ODSMessageDialog omd = new ODSMessageDialog(
					this.getShell(),LanguageManager.BackupWizard_Confirm,null,
					LanguageManager.BackupWizard_QueryCancel,3,
	               new String[] {LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
			if (mForceCancel || omd.open() == 0)
			{
				mUploadFilePage.stopWork();
				ret = true;
			}
			else
			{
				ret = false;
			}
			mUploadFilePage.suspendWork(false);
		}
		return ret;
	}
	/**
	 * Both this method and setLastMessage store their text in mLastError, which the finish page
	 * shows as its description; only the success flag differs.
	 */
	public void setLastError(String lastError){
		mSuccess = false;
		mLastError = lastError;
	}
	public void setLastMessage(String message){
		mSuccess = true;
		mLastError = message;
	}
	/**
	 * Called by ChooseTypePage each time a valid file path is entered.
	 */
	public void setupType(boolean isBackup,String name){
		IsBackup = isBackup;
		FName = name;
	}
	/**
	 * In restore mode, Next goes from the chooser to the upload page (or to the finish page if
	 * space is short), from upload to finish, from select to working, and from working to finish.
	 */
	public IWizardPage getNextPage(IWizardPage page){
		if(IsBackup){
			return super.getNextPage(page);
		}
		else{
			if(!mSuccess) return mFinishPage;
			
			if(page == mChooseTypePage){
				File f = new File(FName);
				// A file whose length equals the free space reported by the device info is already
				// treated as too large and recorded as an error.
				if(f.length() >= DeviceInfOperator.instance().getDevInfData().getFreeSpace()){
					setLastError(LanguageManager.SDCARD_NOT_AVAILABLE);
					return mFinishPage;
				}
				else
					return mUploadFilePage;
			}
			else if(page == mUploadFilePage){
				return mFinishPage;
			}
			else if(page == mSelectItemPage){
				return mWorkingPage;
			}
			else if(page == mWorkingPage){
				return mFinishPage;
			}
			else{
				return null;
			}
		}
	}

	/**
	 * In restore mode, only the select page can go back, to the chooser; every other page returns
	 * null, so Back is disabled.
	 */
	public IWizardPage getPreviousPage(IWizardPage page){
		if(IsBackup){
			return super.getPreviousPage(page);
		}
		else{
			if(page == mChooseTypePage){
				return null;
			}
			else if(page ==mSelectItemPage){
				return mChooseTypePage;
			}
			else{
				return null;
			}
		}
	}
	
	/**
	 * Sets the flag before closing, so that performCancel, if reached during the close, stops the
	 * work without asking.
	 */
	public void forceCancel()
	{
		mForceCancel = true;
		curDlg.close();
	}
}
