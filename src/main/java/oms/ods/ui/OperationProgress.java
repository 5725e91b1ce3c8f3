/*
 * Shows a modal window with a progress bar, a message label and a Cancel button so that a long
 * task can report its progress. createWidgets must run first because it builds the shell that
 * every other method uses. The update methods post their work with asyncExec, so a worker thread
 * can call them. They return before the widget changes. Cancel only sets a volatile flag that the
 * worker polls through isCancel(), and the worker ends the display with opEnd().
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class OperationProgress {
	private ProgressBar mSyncProgressBar;
	private Label mMssageLable;
	private Shell shell;
	
	/**
	 * Written on the UI thread by the Cancel button and read by the worker; volatile makes that
	 * write visible across threads. Nothing resets it, so once true it stays true for this
	 * instance.
	 */
	private volatile boolean isCancel;
	private Button btnCancel;
	private String title;

	public boolean isCancel()
	{
		return isCancel;
	}
	
	public OperationProgress(String title)
	{
		this.title = title;
	}
	/**
	 * The new maximum is applied later on the display thread, so a worked() call made right after
	 * this one is queued behind it.
	 */
	public void setMaxProgressBar(final int max){
		shell.getDisplay().asyncExec(new Runnable(){
			public void run() {
				mSyncProgressBar.setMaximum(max);
			}
		});
	}

	public void createWidgets(Shell parent) {

		shell = new Shell(parent, SWT.APPLICATION_MODAL
				| SWT.TITLE | SWT.BORDER);
		shell.setText(title);

		FormLayout formLayout = new FormLayout();

		formLayout.marginWidth = 3;
		formLayout.marginHeight = 3;
		formLayout.spacing = 7;

		shell.setLayout(formLayout);
		shell.setLayout(formLayout);
		mSyncProgressBar = new ProgressBar(shell, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		mSyncProgressBar.setLayoutData(data);

		mMssageLable = new Label(shell, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// Attaching the label's top to the progress bar stacks it below the bar, 7 pixels apart
		// because of the layout spacing.
		data.top = new FormAttachment(mSyncProgressBar, 0, SWT.DEFAULT);
		mMssageLable.setLayoutData(data);

		btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setText(LanguageManager.progressDialogcancelButton);
		data = new FormData();
		// The button's left edge sits at 80% of the shell's client width, which pushes it toward
		// the right.
		data.left = new FormAttachment(80, 0);
		data.top = new FormAttachment(mMssageLable, 10);
		btnCancel.setLayoutData(data);
		
		// Clicking does not close the window; the shell stays open until the worker notices the
		// flag and calls opEnd().
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				isCancel = true;
			}
		});
		shell.setSize(300, 130);
		// Centres the fixed-size shell on the display, e.g. display 1920x1080 at 0,0 and shell
		// 300x130 give x = (1920-300)/2 = 810 and y = (1080-130)/2 = 475.
		Rectangle bounds = shell.getDisplay().getBounds();
		Rectangle rect = shell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
	}

	public void open() {
		// The visibility check lets open() be called more than once without reopening a shell that
		// is already showing.
		if (!shell.isVisible()) {
			shell.open();
		}
	}

	public void sendSyncMsg(final String text) {
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				mMssageLable.setText(text);
			}
		});
	}

	public void worked(int progress) {
		// Copies the value into a final local so that the anonymous Runnable can capture it.
		final int value = progress;
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				mSyncProgressBar.setSelection(value);
			}
		});
	}

	/**
	 * Closing is posted like the other updates, so it can be called from the worker thread.
	 */
	public void opEnd() {
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				shell.close();
			}
		});
	}
}
