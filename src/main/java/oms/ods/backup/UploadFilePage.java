/*
 * Uploads a local file through the wizard's client on a worker thread while the UI thread keeps
 * pumping events, with progress shown in a bar. The worker's progress callback waits while the
 * page is suspended and updates the bar through syncExec. UploadFile polls every 100 ms until the
 * worker ends or stopWork sets mStop, then records an error or a message on the wizard and moves
 * to the next page.
 */
package oms.ods.backup;

import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class UploadFilePage extends WizardPage {
	private ProgressBar mProgressBar;

	public UploadFilePage() {
		super("wizardPage");
		setTitle(LanguageManager.UploadFilePage_UploadFile);
		setDescription(LanguageManager.WorkingPage_Wait);
	}

	/**
	 * Create contents of the wizard.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);

		mProgressBar = new ProgressBar(container, SWT.NONE);
		mProgressBar.setBounds(10, 24, 550, 17);
	}
	private void processMessage() {
		try {
			// Drains every pending UI event so the window stays responsive while UploadFile holds
			// the UI thread; any exception is swallowed.
			while (getShell().getDisplay().readAndDispatch()) {
			}
		} catch (Exception e) {
		}
	}

	private boolean mStop;
	/**
	 * Marked volatile because suspendWork writes it on the UI thread while the worker reads it in
	 * a loop.
	 */
	private volatile boolean mbSuspend;
	private boolean mbGetFile;

	public void UploadFile(final String fileName) {
		setPageComplete(false);
		mStop = false;
		processMessage();
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		boolean status = false;
		// 启动上传线程
		{
			Thread mThread = null;
			Runnable thread = new Runnable() {
				public void run() {
					mbGetFile = ((BackupWizard) getWizard()).Backuper.DoUploadFile(fileName, new BaseObexClientImp.WorkListener() {
						public void onWork(final long current, final long total, final long advanced) {
							// Blocking here stalls the transfer itself until the page is resumed.
							while (mbSuspend) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
							// After a stop, or once the shell is gone, progress is no longer
							// shown.
							if (!mStop && getShell() != null && !getShell().isDisposed()) {
								getShell().getDisplay().syncExec(new Runnable() {
									public void run() {
										mProgressBar.setMaximum((int) total);
										mProgressBar.setSelection((int) current);
										// When the upload reaches its total size, Cancel is
										// disabled because there is nothing left to cancel.
										if (mProgressBar.getSelection() == total) {
											UpdateWizardDialog dlg = (UpdateWizardDialog) ((BackupWizard) getWizard()).curDlg;
											Button cancelButton = dlg.getCancelButton();
											if (cancelButton != null)
												cancelButton.setEnabled(false);
										}
									}
								});
							} else
								return;
						}
					});
				}
			};
			mThread = new Thread(thread) {
			};
			mThread.start();
			while (!mStop) {
				try {
					Thread.sleep(100);
					processMessage();
					if (mThread.isAlive())
						continue;
					else
						break;
				} catch (InterruptedException e) {
					processMessage();
				}
			}
			status = mbGetFile;
		}

		// If the dialog was closed during the upload, the page makes no further UI changes.
		if (getShell() == null || getShell().isDisposed())
			return;

		// A failed upload stores an error text on the wizard; a successful one stores a message to
		// check the phone.
		if (!status) {
			// 211: service busy
			if (211 == ((BackupWizard) getWizard()).Backuper.getLastError()) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
			} else {
				((BackupWizard) getWizard()).setLastError(LanguageManager.UploadFilePage_UploadFaied);
			}
		} else {
			((BackupWizard) getWizard()).setLastMessage(LanguageManager.UploadFilePage_checkphone);
		}

		// The next page is shown in both cases to report the result.
		IWizardPage npage = getNextPage();
		getWizard().getContainer().showPage(npage);

	}

	public IWizardPage getPreviousPage() {
		// Returning null disables Back, so the user cannot return to this page after an upload.
		return null;
	}

	public void stopWork() {
		// Ends the polling loop in UploadFile, interrupts the client's transfer, and records the
		// cancellation as the wizard's error.
		mStop = true;
		((BackupWizard) getWizard()).Backuper.setInterupt();
		((BackupWizard) getWizard()).setLastError(LanguageManager.UploadFilePage_UserCanceled);
	}

	public void suspendWork(boolean bSuspend) {
		mbSuspend = bSuspend;
	}

}
