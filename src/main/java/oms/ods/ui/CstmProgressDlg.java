package oms.ods.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal progress window that runs a task on the calling thread while it is shown.
 */
public class CstmProgressDlg extends Dialog
{
	protected Object result;
	protected Shell shlExiting;
	ProgressBar progressBar;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CstmProgressDlg(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(Runnable run) 
	{
		createContents();
		
		// Centres the shell on the display. For example, width 1920 and a 450-wide shell give x =
		// 960 - 225 = 735.
		shlExiting.setLocation(Display.getCurrent().getClientArea().width/2 - shlExiting.getShell().getSize().x/2, Display.getCurrent().getClientArea().height/2 - shlExiting.getSize().y/2);		
		shlExiting.open();
		shlExiting.layout();
		
		// Process pending events so the dialog is painted before the work runs
		Display display = getParent().getDisplay();
		if (!shlExiting.isDisposed()) {
			while (display.readAndDispatch())
				;
		}
		
		// While the task runs, the window repaints only when setProgress dispatches events.
		run.run();
		shlExiting.close();
		
		return result;
	}
	
	/**
	 * Sets the bar position, 0 to 100 with the default bar range, then dispatches at most one
	 * pending event.
	 */
	public void setProgress( int value )
	{
		progressBar.setSelection( value );
		if( !shlExiting.isDisposed() )
		getParent().getDisplay().readAndDispatch();
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		shlExiting = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shlExiting.setSize(450, 120);
				
		progressBar = new ProgressBar(shlExiting, SWT.NONE);
		progressBar.setBounds(35, 31, 383, 17);
		progressBar.setSelection(30);
		shlExiting.setText(getText());
	}

}
