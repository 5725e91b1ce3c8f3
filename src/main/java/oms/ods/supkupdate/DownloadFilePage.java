/*
 * A wizard page that downloads the first image item of a result list on a worker thread and shows
 * its progress. doWork starts the thread, and progress callbacks are posted to the UI thread
 * through asyncExec. When the download returns, the page records either the downloaded file name
 * or an error on the SupkUpdateWizard, then moves the dialog to the next page. stopWork and
 * setSuspend are called from the UI side to cancel or pause; the download listener reads the flags
 * they set.
 */
package oms.ods.supkupdate;

import com.android.ddmlib.Log;

import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class DownloadFilePage extends WizardPage {
	private static final String TAG = "DownloadFilePage";
	
	private ProgressBar mProgressBar;
	private Thread mWorker;
	private HttpDownloader mHttpDownloader;
	protected boolean mStop;
	/**
	 * volatile because the UI thread writes it while the worker thread polls it in onWork.
	 */
	private volatile boolean mbSuspend;
	private HttpDownloader.ResultItems mItems;
	
	public DownloadFilePage() {
		super("wizardPage");
		setTitle(LanguageManager.DownloadFilePage_Downloadimagefile);
		setDescription(LanguageManager.WorkingPage_Wait);
	}
	
	public DownloadFilePage(HttpDownloader.ResultItems itemList)
	{
		this();
		mItems = itemList;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);

		mProgressBar = new ProgressBar(container, SWT.NONE);
		mProgressBar.setBounds(10, 10, 562, 17);
		
		// Never set complete; the page is left through the explicit showPage at the end of
		// download.
		setPageComplete(false);
	}
	
	public void doWork() {
		mWorker = new Thread(new Runnable()
		{
			public void run()
			{
				download();
			}
		});
		mWorker.start();
	}
	
	private void download() {
		mHttpDownloader = HttpDownloader.createDownloader();
		// With an empty list the thread ends here, and the page never advances on its own.
		if(mItems.size() == 0)
			return;
		
		final HttpDownloader.ResultItem item = mItems.get(0);
		mStop = false;
		final boolean dSuccess = mHttpDownloader.downloadImageItem(mItems.Vendor, mItems.Model, mItems.Version, item, null, new HttpDownloader.DownloadListener()
		{
			public void onWork(final long current, final long total) {
				// Pausing blocks the downloader's callback thread in 100 ms sleeps until
				// setSuspend(false) is called.
				while (mbSuspend) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				if(mStop)
					return;
				
				if(getShell() == null || getShell().isDisposed())
					return;
				
				getShell().getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{		
						// Checked again because the shell may be disposed between posting and
						// running.
						if(getShell() == null || getShell().isDisposed())
							return;
						
						mProgressBar.setMaximum((int)total);
						mProgressBar.setSelection((int)current);
					}
				});
				
			}
		});
		
		getShell().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if(getShell() == null || getShell().isDisposed())
					return;
				
				if(!mStop)
				{
					SupkUpdateWizard page = (SupkUpdateWizard)getWizard();
					page.SupkFileName = mHttpDownloader.getDefaultImageName(item);
				}
				else
				{
					SupkUpdateWizard page = (SupkUpdateWizard)getWizard();
					page.setLastError(LanguageManager.DownloadFilePage_Usercanceled);
				}
				
				// Checked after the stop branch, so a cancelled download that also reports failure
				// leaves the failure message as the last error.
				if(dSuccess == false)
				{
					SupkUpdateWizard page = (SupkUpdateWizard)getWizard();						
					page.setLastError(LanguageManager.DownloadFilePage_Failed);
				}
						
				((WizardDialog)getWizard().getContainer()).showPage(getNextPage());
			}
		});
	}

	/**
	 * Sets mStop first so callbacks stop posting progress. It then asks the downloader to stop and
	 * joins the worker, blocking until download returns, before it records the cancel message.
	 */
	public void stopWork() {
		mStop = true;
		if(mWorker != null)
		{
			mHttpDownloader.stopDownload();
			mWorker.interrupt();
			try {
				mWorker.join();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}
		
		
		SupkUpdateWizard page = (SupkUpdateWizard)getWizard();
		page.setLastError(LanguageManager.DownloadFilePage_Usercanceled);
	}

	public void setSuspend(boolean b) {
		mbSuspend = b;
	}
}
