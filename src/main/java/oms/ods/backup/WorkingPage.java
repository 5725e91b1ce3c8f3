/*
 * Drives a wizard page that runs a backup or restore through the wizard's Backuper on the UI
 * thread, showing progress in a label and a progress bar. doWork picks doBackup or doRestore from
 * the wizard's IsBackup flag. Each one first sends the request data with a progress listener. It
 * then polls a status blob, parsed by BackupXmlBuilder, until completion, failure, a stop or a
 * closed shell. A backup then fetches the file on a worker thread while the UI thread keeps
 * pumping events, and stopWork and suspendWork steer that work through shared volatile flags.
 */
package oms.ods.backup;

import oms.bru.services.BackupList;
import oms.bru.services.BackupStatus;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WorkingPage extends WizardPage {
	private ProgressBar mProgressBar;
	private Composite container;
	private Label label;
	/**
	 * Set by stopWork and read by the polling loops and by the file-fetch worker, so it is
	 * volatile.
	 */
	private volatile boolean mStop;
	/**
	 * Result of GetBackupFile, written by the worker thread and read once the UI thread sees the
	 * worker end or a stop.
	 */
	private boolean mbGetFile;
	/**
	 * While true, the file-fetch progress callback sleeps in 100 ms steps, holding the worker
	 * inside GetBackupFile.
	 */
	private volatile boolean mbSuspend;

	/**
	 * Create the wizard page.
	 */
	public WorkingPage() {
		super("wizardPage");
		setTitle(LanguageManager.WorkingPage_DoingBackup);
		setDescription(LanguageManager.WorkingPage_Wait);
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		setControl(container);

		mProgressBar = new ProgressBar(container, SWT.NONE);
		mProgressBar.setBounds(10, 68, 510, 17);

		label = new Label(container, SWT.NONE);
		label.setBounds(10, 21, 418, 20);

		// Stays incomplete until doWork finishes, so the wizard cannot move on while work runs.
		setPageComplete(false);
	}

	/**
	 * Drains pending SWT events so the window keeps repainting and answering input while long
	 * calls block the UI thread; it stops once readAndDispatch finds nothing more or the shell is
	 * gone.
	 */
	private void processMessage() {
		if (getShell() != null && !getShell().isDisposed()) {
			while ((getShell() != null && !getShell().isDisposed())
					&& getShell().getDisplay().readAndDispatch()) {
			}
		}
	}

	public void doWork(final byte[] data, final BackupList backupList) {
		final BackupWizard wizard = (BackupWizard) getWizard();
		try {
			setPageComplete(false);
			mStop = false;

			getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

			if (wizard.IsBackup) {
				// 备份功能
				doBackup(data, wizard);
			} else {
				// 返回备份功能
				doRestore(data, wizard);
			}
		} finally {
			// A user stop during a backup also cancels it on the Backuper side; a restore only
			// gets the interrupt sent by stopWork.
			if (mStop && wizard.IsBackup) {
				doCancel();
			}

			// 页面已关闭时直接返回，不再抛出异常
			if ((getShell() == null) || getShell().isDisposed()) {
				return;
			}

			if (mStop)
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_Usercanceled);
			// Runs whether the work succeeded, failed or was stopped; the next page shows whatever
			// error or message was recorded.
			setPageComplete(true);

			// 自动前进到下一页：结束页
			getWizard().getContainer().showPage(getNextPage());
		}
	}

	private void doCancel() {

		((BackupWizard) getWizard()).Backuper.CancelBackup();

	}

	private void doRestore(final byte[] data, final BackupWizard wizard) {
		label.setText(LanguageManager.WorkingPage_Settingrestoreitems);
		processMessage();
		// The listener runs during DoRestore and rechecks the shell, because the page may be
		// closed while the transfer is still reporting progress.
		boolean status = wizard.Backuper.DoRestore(data,
				new BaseObexClientImp.WorkListener() {
					public void onWork(long current, long total, long advanced) {
						if ((getShell() == null) || getShell().isDisposed()) {
							return;
						}
						mProgressBar.setMaximum((int) total);
						mProgressBar.setSelection((int) current);
						processMessage();
					}
				});
		// Every step after a blocking call rechecks the shell, since touching widgets of a
		// disposed page would throw.
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}

		if (!status) {
			// 211: 服务忙
			if (211 == wizard.Backuper
					.getLastError()) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
			} else {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_Settingrestoreitemsfailed);
			}
			return;
		}

		label.setText(LanguageManager.WorkingPage_getrestorestatus);
		mProgressBar.setMaximum(100);
		mProgressBar.setSelection(0);
		processMessage();

		// There is no delay between requests; each GetRestoreStatus round trip paces the loop, and
		// processMessage keeps the page responsive.
		while ((getShell() != null) && !getShell().isDisposed()) {
			if (mStop)
				break;

			// get status
			byte[] backStatus = wizard.Backuper.GetRestoreStatus();
			if (backStatus == null) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_getrestorestatusfailed);
				return;
			}

			BackupXmlBuilder builder = new BackupXmlBuilder();
			BackupStatus bacu = builder.buildBackupStatus(backStatus);

			// Restore shows the overall percent, whereas backup shows the current component's
			// percent.
			mProgressBar.setSelection(bacu.totalPercent);

			// 6: 恢复完成
			if (bacu.status == 6) {
				label.setText(LanguageManager.WorkingPage_restorecomplete);
				break;
			}

			// 1: 服务忙
			if (bacu.status == 1)
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
			else {
				// Example: with curComponentId 4 the label reads the restore text followed by
				// "4...".
				label.setText(new StringBuilder().append(LanguageManager.WorkingPage_restore)
								.append(bacu.curComponentId).append("...").toString()); //$NON-NLS-1$
			}
			processMessage();
		}
	}

	private void doBackup(final byte[] data, final BackupWizard wizard) {
		label.setText(LanguageManager.WorkingPage_Settingbackupitems);
		processMessage();

		boolean status = wizard.Backuper.DoBackup(data,
				new BaseObexClientImp.WorkListener() {
					public void onWork(long current, long total,
							long advanced) {
						if ((getShell() == null) || getShell().isDisposed()) {
							return;
						}
						mProgressBar.setMaximum((int) total);
						mProgressBar.setSelection((int) current);
						processMessage();
					}
				});

		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}

		if (!status) {
			// 211: 服务忙
			if (211 == wizard.Backuper
					.getLastError()) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
			} else {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_Settingbackupitemsfailed);
			}
			return;
		}

		label.setText(LanguageManager.WorkingPage_getbackupstatus);
		mProgressBar.setMaximum(100);
		mProgressBar.setSelection(0);
		processMessage();

		// Set when a status reports completion or the total percent reaches 100; it decides
		// whether the file fetch runs.
		boolean isBackupComplete = false;
		while ((getShell() != null) && !getShell().isDisposed()) {
			if (mStop)
				break;

			// get status
			byte[] backStatus = wizard.Backuper.GetBackupStatus();
			// A null status records an error but does not return; the check below then breaks out
			// unless an earlier poll already saw completion.
			if (backStatus == null) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_getbackupstatusfailed);
			} else {
				BackupXmlBuilder builder = new BackupXmlBuilder();
				BackupStatus bacu = builder.buildBackupStatus(backStatus);

				mProgressBar.setSelection(bacu.curComponentPercent);

				// 3: 备份完成
				if (bacu.status == 3) {
					label.setText(LanguageManager.WorkingPage_backupcomplete);
					isBackupComplete = true;
				} else {
					// 1: 服务忙
					if (bacu.status == 1)
						((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
					else {
						// Example: component 2 at a total of 45 gives the backup text, "2... (",
						// the total text, then " 45%)".
						StringBuilder sb = new StringBuilder().append(LanguageManager.WorkingPage_backup)
										.append(bacu.curComponentId)
										.append("...").append(" (")
										.append(LanguageManager.WorkingPage_TOTAL).append(" ")
										.append(bacu.totalPercent).append("%").append(")");
						label.setText(sb.toString());
						// 记录总的进度。如果这个值达到100，就可以PUT FILE了
						if (bacu.totalPercent == 100)
							isBackupComplete = true;

					}
					processMessage();
					// Non-final statuses poll again; only a completion status falls through to the
					// file fetch.
					continue;
				}
			}

			if (!isBackupComplete)
				break;

			label.setText(LanguageManager.WorkingPage_getbackupfile);

			mbSuspend = false;
			// The download runs off the UI thread so this thread can keep dispatching events. The
			// listener pushes progress back with syncExec because SWT widgets may only be touched
			// on the UI thread.
			Thread tGetFileThread = new Thread(new Runnable() {

				public void run() {
					mbGetFile = wizard.Backuper.GetBackupFile(wizard.FName,
							new BaseObexClientImp.WorkListener() {
								public void onWork(final long current, final long total, long advanced) {
									while (mbSuspend) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
										}
									}
									if (mStop || (getShell() == null) || getShell().isDisposed())
										return;

									getShell().getDisplay().syncExec(new Runnable() {
														public void run() {
															mProgressBar.setMaximum((int) total);
															mProgressBar.setSelection((int) current);
														}
													});
								}
							});
				}
			});
			tGetFileThread.start();

			// Wakes every 100 ms to pump events and exits when the worker ends or a stop is
			// requested; after a stop, status takes whatever mbGetFile holds at that moment.
			while (!mStop) {
				try {
					Thread.sleep(100);
					processMessage();

					if (!tGetFileThread.isAlive())
						break;

				} catch (InterruptedException e) {
					processMessage();
					continue;
				}

			}
			status = mbGetFile;

			if ((getShell() == null) || getShell().isDisposed()) {
				return;
			}
			if (!status) {
				((BackupWizard) getWizard()).setLastError(LanguageManager.WorkingPage_getbackupfilefailed);
			} else {
				((BackupWizard) getWizard()).setLastMessage(LanguageManager.WorkingPage_Backupfinished);
			}

			// Returns after one fetch attempt, so the outer loop never repeats the download.
			return;
		}
	}

	/**
	 * Called while doWork runs; the flag ends the polling loops at their next check, and the
	 * Backuper is also signalled through setInterupt.
	 */
	public void stopWork() {
		mStop = true;
		((BackupWizard) getWizard()).Backuper.setInterupt();
	}

	/**
	 * 不允许返回上一页
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}

	/**
	 * Pauses or resumes only the file-fetch progress callback; the status polling loops do not
	 * read this flag.
	 */
	public void suspendWork(boolean bSuspend) {
		mbSuspend = bSuspend;
	}

}
