/*
 * Checks a web service for a newer update package for a phone and sends package files to the phone
 * over an OBEX connection to local port 3650. CheckUpdate queries on a background thread, then on
 * the UI thread either reports that there is no update or asks the user and opens a
 * SupkUpdateWizard. DoUpdate(String) runs the transfer inside a progress dialog whose run method
 * connects, PUTs the file and disconnects; onWork feeds that dialog's monitor and turns a cancel
 * into setInterupt. While a wizard is open this object listens for device events, and a disconnect
 * cancels the wizard.
 */
package oms.ods.supkupdate;

import android.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;

import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ObexClientSupkUpdate extends BaseObexClientImp implements ActionListener,BaseObexClientImp.WorkListener,IRunnableWithProgress,IDeviceInfListener{

	private static final String TAG = "ObexClientSupkUpdate";
	
	/**
	 * MIME and TARGET are passed as byte arrays to the base class constructor.
	 */
	private static final byte[] MIME = "application/zip".getBytes();
	private static final byte[] TARGET = "c422fcd3-ea5c-414c-83ed-cde2deb824d6".getBytes();
	private static final String TYPE = "supk";
	/**
	 * Result of the last transfer. run and the two-argument DoUpdate set it, and DoUpdate(String)
	 * reads it after the progress dialog closes.
	 */
	private boolean mRet = false;
	private Shell mShell;
	private Thread mUpdateWorker = null;

	private ProgressMonitorDialog mMonitorDialog;
	private IProgressMonitor mMonitor;
	private String mStrFile;
	private NumberFormat mNumberFormat = NumberFormat.getNumberInstance();
	private SupkUpdateWizard mCurWizard;
	
	public ObexClientSupkUpdate(Shell shell) {
		super(TARGET,MIME);
		mShell = shell;
	}
	
	/**
	 * The listener is registered before open and removed in finally, so it is active only while
	 * the modal dialog is open, even if open throws. mCurWizard is cleared so a later onDisconnect
	 * finds nothing to cancel.
	 */
	public void DoUpdate()
	{
		SupkUpdateWizard wizard = new SupkUpdateWizard();
		mCurWizard = wizard;
		WizardDialog dlg = new UpdateWizardDialog(mShell, wizard);
		wizard.curDlg = dlg;
		wizard.Updater = this;
		
		DeviceInfOperator.instance().registerListener(0, this);
		try
		{
			dlg.addPageChangedListener(wizard); //for dialog.       
			dlg.addPageChangingListener(wizard); //for dialog.
			
		    dlg.create();
		    dlg.open();
		 }
		 finally
		 {
			 mCurWizard = null;
			 DeviceInfOperator.instance().unregisterListener(this);
		 }
	}
	
	private void infoNoUpdate(HttpDownloader.ResultItems itemList) {
		// A null list means the query gave no answer and shows the network message; an empty or
		// nameless list shows the no-update message.
		ODSMessageDialog omd = new ODSMessageDialog(mShell,
				LanguageManager.ObexClientSupkUpdate_Confirm, null, 
				itemList != null ? LanguageManager.ObexClientSupkUpdate_noavailable: LanguageManager.NetWork_noavailable,
						ODSMessageDialog.INFORMATION, new String[] { LanguageManager.LABEL_OK }, 0);
		omd.open();
	}
	
	private void doUpdate(HttpDownloader.ResultItems itemList) {
		ODSMessageDialog omd = new ODSMessageDialog(mShell,
				LanguageManager.ObexClientSupkUpdate_Confirm, null, 
				LanguageManager.ObexClientSupkUpdate_available,
				ODSMessageDialog.QUESTION, new String[] { LanguageManager.Label_Yes,LanguageManager.Label_No}, 0);
		// Index 0 is the first button, Yes; any other result, including closing the dialog, does
		// nothing.
		if(omd.open() == 0)//yes
		{
			DeviceInfOperator.instance().registerListener(0, this);
			try
			{
				SupkUpdateWizard wizard = new SupkUpdateWizard(itemList);
				mCurWizard = wizard;
				WizardDialog dlg = new UpdateWizardDialog(mShell, wizard);
				wizard.curDlg = dlg;
				wizard.Updater = ObexClientSupkUpdate.this;
				
				dlg.addPageChangedListener(wizard); //for dialog.       
				dlg.addPageChangingListener(wizard); //for dialog.
				
			    dlg.create();
			    dlg.open();
			 }
			 finally
			 {
				 mCurWizard = null;
				 DeviceInfOperator.instance().unregisterListener(ObexClientSupkUpdate.this);
			 }
		}
	}
	
	/**
	 * Returns true at once; the outcome arrives through listener callbacks and dialogs. onStart
	 * and onFinish run on the background thread, and onFinish runs even if the query throws,
	 * because the catch block comes before it.
	 */
	public boolean CheckUpdate(final String man,final String mod,final String buildver,final boolean showInfomation,final IUpdateListener listener)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(listener != null)
						listener.onStart();
					
					final HttpDownloader hd = HttpDownloader.createDownloader();
					final HttpDownloader.ResultItems itemList = hd.GetImageInfo(man, mod, buildver);
					// The first item needs a non-blank name to count as an update; a first name of
					// "  " is treated as no update.
					if(itemList == null || itemList.size() == 0 || itemList.get(0).name == null || itemList.get(0).name.trim().length() == 0)
					{
						if(showInfomation)
							ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
								public void run() {
									infoNoUpdate(itemList);			
								}			
							});
						Log.d(TAG, String.format("No supk available for %s %s %s",man,mod,buildver));
					}
					else
					{
						Log.d(TAG, String.format("There is new supk available for %s %s %s",man,mod,buildver));
						// An available update is offered whatever showInfomation says.
						ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
							public void run() {
								doUpdate(itemList);			
							}			
						});
					}
					
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				
				if(listener != null)
					listener.onFinish();
			}
			
			
		}).start();
	
		return true;
	}
	
	public void DoUpdateOld()
	{	
		FileDialog dlg = new FileDialog(mShell,SWT.OPEN);
		dlg.setText(LanguageManager.ObexClientSupkUpdate_SelectsupkFile);  	
		String fileName = dlg.open();
		if(fileName != null)
		{
			DoUpdate(fileName);
		}	
	}

	/**
	 * Synchronous variant with a caller-supplied listener. It runs on the calling thread without a
	 * progress dialog and, once connected, always disconnects in finally.
	 */
	public boolean DoUpdate(String strFile,BaseObexClientImp.WorkListener ls)
	{
		if(connect("127.0.0.1", 3650))
		{
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(strFile);
				
				// Takes the part after the last backslash, else after the last slash; with
				// neither, index is -1 and the whole string is used. For C:\pkg\a.supk the name
				// sent is a.supk.
				int index = strFile.lastIndexOf('\\');
				if(-1 == index)
					index = strFile.lastIndexOf('/');
				String fileName = strFile.substring(index+1);
				
				mRet = sendPut(fileName, TYPE, fis, ls);
				
				return mRet;
			} catch (FileNotFoundException e) { 
				Log.d(TAG, e);
				return false;
			}
			finally
			{
				disconnect();
				if(fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						Log.d(TAG, e);
					}
			}
		}
		else
			return false;
	}
	
	public void DoUpdate(String strFile)
	{	
		mStrFile = strFile;
		// With fork true, the dialog runs this object's run on a separate thread and returns only
		// when it ends, so mRet is settled when read below.
		OpenProcessDialog();	

		if(mRet)
		{
			ODSMessageDialog omd = new ODSMessageDialog(mShell,
					LanguageManager.ObexClientSupkUpdate_Info,
					null,LanguageManager.ObexClientSupkUpdate_Filecompletecheckphone,
					ODSMessageDialog.INFORMATION,new String[]{LanguageManager.LABEL_OK},0);
			omd.open();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(mUpdateWorker != null)
		{
			setInterupt();
			
			mUpdateWorker.interrupt();
			try {
				mUpdateWorker.wait();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void OpenProcessDialog()
	{		
		mMonitorDialog = new ProgressMonitorDialog(mShell);	
		try {
			mMonitorDialog.run(true, true, this);
		} catch (InvocationTargetException e) {
			Log.d(TAG, e);
		} catch (InterruptedException e) {
			Log.d(TAG, e);
		}
	}
	
	private void CloseProgressDialog()
	{
		if(mMonitorDialog != null)
		{
			if(mMonitor != null)
				mMonitor.done();
			mMonitorDialog.close();
			mMonitorDialog = null;
		}
	}
	
	@Override
	public void onWork(long work, long worktotal, long workdelta) {
		if(mMonitor != null)
		{
			if(!mMonitor.isCanceled())
			{
				String str = mNumberFormat.format(work) + " bytes complete, "+  mNumberFormat.format(worktotal) +" bytes total";
				mMonitor.setTaskName(str);
				mMonitor.worked((int)(workdelta));
			}
			else
			{
				setInterupt();
			}
		}	
	}

	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		mMonitor = monitor;
		// Reset so that a failed connection or a missing file leaves the result false.
		mRet = false;
		if(mMonitor != null)
		{
			mMonitor = monitor;
			if(connect("127.0.0.1", 3650))
			{
				String strFile = mStrFile;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(strFile);
					
					int index = strFile.lastIndexOf('\\');
					if(-1 == index)
						index = strFile.lastIndexOf('/');
					String fileName = strFile.substring(index+1);					
					try {
						// For a freshly opened FileInputStream, available gives the file length,
						// so a 2,000,000-byte file sets a total of 2,000,000 units of work.
						mMonitor.beginTask("", fis.available());
					} catch (IOException e) {
						Log.d(TAG, e);
					}
					mRet = sendPut(fileName, TYPE, fis, this);										
				} catch (FileNotFoundException e) {
					Log.d(TAG, e.toString());
				}
				finally
				{
					if(fis != null)
						try {
							fis.close();
						} catch (IOException e) {
							Log.d(TAG, e);
						}
				}	
				// Disconnect and close come only after sendPut returns, or after the file failed
				// to open.
				disconnect();
				CloseProgressDialog();
			}
		}

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnect() {
		// forceCancel works on the dialog, so it is posted to the UI thread; it does nothing when
		// no wizard is open.
		if(mCurWizard != null)
		{
			ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
				public void run() {
					mCurWizard.forceCancel();					
				}		
			});
		}
	}
	@Override
	public void onGetDevInf(DevInfData devInfData) {
	}

	@Override
	public void onMessage(List<PhoneMessage> msg) {
		
	}
}
