/*
 * Shows a modal SWT progress dialog while a worker thread downloads the first entry of the item
 * list set through setItems, which must be called before open. open builds the shell, starts the
 * worker and then pumps the event loop until the shell is disposed. The worker reaches widgets
 * only through asyncExec and posts the dispose that ends the loop once the download call returns.
 * The Cancel button pauses progress reporting while it asks for confirmation, and on Yes stops the
 * downloader and joins the worker.
 */
package oms.ods.odsupdate;

import android.util.Log;

import oms.ods.download.HttpDownloader;
import oms.ods.download.HttpDownloader.DownloadListener;
import oms.ods.download.HttpDownloader.ResultItem;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class OdsDownloadDlg extends Dialog {

	protected static final String TAG = "OdsDownloadDlg";
	/**
	 * Holds the value returned by downloadODSItem and is what open returns; it stays false if no
	 * download ran.
	 */
	protected boolean result;
	protected Shell shlOdsUpdate;
	private ProgressBar mProgressBar;
	private HttpDownloader mHttpDownloader;
	private Thread mWorker;
	private boolean mStop;
	/**
	 * Volatile because the UI thread sets it and the worker polls it inside onWork.
	 */
	private volatile boolean mbSuspend;
	private ResultItems mItems;
	private String mFileName;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public OdsDownloadDlg(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {

		createContents();
		shlOdsUpdate.open();
		shlOdsUpdate.layout();
		// The worker starts only after the shell is open, so the progress bar exists before any
		// update is posted.
		doWork();
		Display display = getParent().getDisplay();
		// The worker's posted dispose is what ends this loop.
		while(!shlOdsUpdate.isDisposed()){
			if(!display.readAndDispatch()){
				display.sleep();
			}
		}
		return result;
	}
	
	public boolean isCanceled(){
		return mStop;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlOdsUpdate = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		shlOdsUpdate.setMinimumSize(new Point(120, 30));
		shlOdsUpdate.setSize(450, 120);
		shlOdsUpdate.setText(LanguageManager.OdsDownloadDlg_OdsUpdate);
		
		mProgressBar = new ProgressBar(shlOdsUpdate, SWT.NONE);
		mProgressBar.setBounds(10, 22, 424, 17);
		
		Button btnClose = new Button(shlOdsUpdate, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Raised before the question is shown so the worker halts at its next progress
				// report, and lowered after either answer so it resumes.
				mbSuspend = true;
				ODSMessageDialog omd = new ODSMessageDialog(getParent(), LanguageManager.OdsDownloadDlg_Confirm, null, LanguageManager.OdsDownloadDlg_QueryCancel, 
						3, new String[]{LanguageManager.Label_Yes,LanguageManager.Label_No}, 0);
				int ret = omd.open();
				mbSuspend = false;
				// Index 0 is the first button, Yes.
				if(ret == 0){
					mHttpDownloader.stopDownload();
					mStop = true;
					mWorker.interrupt();
					try{
						// Joining blocks the UI thread until download returns; the dispose it
						// queued runs once this loop resumes.
						mWorker.join();
					} catch(InterruptedException ex){
						Log.e(TAG, ex);
					}
				}
			}
		});
		btnClose.setBounds(362, 56, 72, 22);
		btnClose.setText(LanguageManager.OdsDownloadDlg_Cancel);
		// Centres the 450x120 shell, e.g. a 1920x1080 client area gives location (735, 480).
		shlOdsUpdate.setLocation(Display.getCurrent().getClientArea().width / 2 - shlOdsUpdate.getShell().getSize().x / 2, Display
				.getCurrent().getClientArea().height / 2 - shlOdsUpdate.getSize().y / 2);
	}

	private void download(){
		// Created on the worker thread, since download runs inside doWork's thread.
		mHttpDownloader = HttpDownloader.createDownloader();
		if (mItems.size() == 0)
			return;
		ResultItem item = mItems.get(0);
		mStop = false;
		// Set before the download so getDownFileName names the file as soon as result is true.
		mFileName = mHttpDownloader.getDefaultODSName(item);
		result = mHttpDownloader.downloadODSItem(mItems.Vendor, mItems.Model, mItems.Version, mItems.name, 
				item, null, new DownloadListener(){

			@Override
			public void onWork(final long current,
					final long total) {
				// While the cancel question is open, the worker is held here and rechecks every 100 ms.
				while(mbSuspend){
					try{
						Thread.sleep(100);
					} catch(InterruptedException ex){
					}
				}
				// After a cancel, no further progress updates are posted to the UI thread.
				if(mStop)
					return;
				getParent().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						mProgressBar.setMaximum((int)total);
						mProgressBar.setSelection((int)current);
					}
					
				});
			}
			
		});

		// Posted whatever the result, so the dialog closes after success, failure or cancel.
		getParent().getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				shlOdsUpdate.dispose();
				
			}
			
		});		
	}
	
	private void doWork(){
		mWorker = new Thread(new Runnable(){
			@Override
			public void run() {
				download();				
			}
		});
		mWorker.start();
	}

	public void setItems(ResultItems itemList) {
		mItems = itemList;
	}
	
	public String getDownFileName(){
		return mFileName;
	}
}
