/*
 * Replaces the native window procedure of a Win32 composite so that its hit tests report
 * transparent, letting mouse input reach the window beneath, and so that each WM_SIZE calls
 * onSizeChanged with the sizing type.
 */
package oms.ods.ui;

import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;

public class MyComposite extends Composite {

	public MyComposite(Composite parent, int style) {
		super(parent, style);
		InstallHook();
	}

	private Callback windowCallback;
	private long windowProc;
	private long oldwindowproc;

	// replaces the native window procedure with windowProc below
	protected void InstallHook() {
		// The argument count 4 matches the four parameters of windowProc, and the name must match
		// that method.
		windowCallback = new Callback(this, "windowProc", 4);
		windowProc = windowCallback.getAddress();
		if (windowProc == 0)
			System.out.println("CreateCallBackFailed");
		if (handle == 0)
			System.out.println("Shell has no handle");
		oldwindowproc = OS.SetWindowLongPtr(handle, OS.GWL_WNDPROC, windowProc);
	}

	/**
	 * -1 is HTTRANSPARENT, and for that message the old procedure is not called at all.
	 */
	long windowProc(long hwnd, long msg, long wParam, long lParam) {
		if (hwnd == handle) {
			if (OS.WM_NCHITTEST == msg)
				return -1;
		}

		long result = OS.CallWindowProc(oldwindowproc, hwnd, msg, wParam, lParam);

		if (hwnd == handle)
			if (OS.WM_SIZE == msg) {
				onSizeChanged((int) wParam);
			} else if (OS.WM_NCDESTROY == msg) {
				// The window is gone: the old procedure is put back and the callback freed.
				OS.SetWindowLongPtr(handle, OS.GWL_WNDPROC, oldwindowproc);
				windowCallback.dispose();
			}
		return result;
	}

	/**
	 * Empty hook for subclasses; param is the WM_SIZE wParam, such as SIZE_MAXIMIZED.
	 */
	protected void onSizeChanged(int param) {
	}

}
