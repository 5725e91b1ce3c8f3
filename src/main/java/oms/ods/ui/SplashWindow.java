package oms.ods.ui;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Start-up window with the product image and a progress bar. The start-up task runs on its own
 * thread while the splash shows, so it must reach widgets through the display's asyncExec. The
 * splash is a child of the parent shell and closes with it.
 */
public class SplashWindow extends Dialog {

	private ProgressBar mProgressBar;

	public SplashWindow(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Shows the splash centred on the display, starts the task and returns at once.
	 */
	public void open(Runnable task) {
		Shell shell = new Shell(getParent(), SWT.NO_TRIM | SWT.ON_TOP);
		shell.setLayout(new GridLayout());
		Label image = new Label(shell, SWT.NONE);
		image.setImage(Res.image("about.png"));
		mProgressBar = new ProgressBar(shell, SWT.NONE);
		mProgressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		shell.pack();

		Rectangle area = shell.getDisplay().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
		shell.open();
		// Main opens its shell after the splash: the splash is raised again once the loop runs.
		shell.getDisplay().asyncExec(() -> shell.moveAbove(null));

		new Thread(task, "Splash").start();
	}

	/**
	 * Sets the bar, 0 to 100. Call it on the UI thread.
	 */
	public void setProgress(int value) {
		mProgressBar.setSelection(value);
	}
}
