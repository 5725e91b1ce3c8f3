package oms.ods.itune;

import oms.ods.ui.OperationProgress;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress window of an iTunes transfer, shown by createWidgets. The manager sends on the UI
 * thread, so each update also handles the pending events: the window paints and its cancel button
 * reaches the manager.
 */
public class SynciTuneprogressDialog {
	private ITuneSyncManager mManager;
	private OperationProgress mProgress;
	private boolean mCancelled;

	public SynciTuneprogressDialog(ITuneSyncManager manager) {
		mManager = manager;
	}

	public void createWidgets(Shell parent, String title) {
		mProgress = new OperationProgress(title);
		mProgress.createWidgets(parent);
		mProgress.open();
		dispatch();
	}

	/**
	 * percent of all the bytes to send.
	 */
	public void worked(int percent) {
		mProgress.worked(percent);
		dispatch();
	}

	public void setTaskName(String name) {
		mProgress.sendSyncMsg(name);
		dispatch();
	}

	public void finish() {
		mProgress.opEnd();
	}

	private void dispatch() {
		Display display = Display.getCurrent();
		if (display != null) {
			while (display.readAndDispatch()) {
			}
		}
		if (mProgress.isCancel() && !mCancelled) {
			mCancelled = true;
			mManager.setCancel();
		}
	}
}
