/*
 * A Win32-only Shell whose native caption is removed and whose window procedure is replaced by
 * windowProc, which passes every message on to the old procedure after a few adjustments. Hit
 * tests inside the rectangle of the control registered with setCaptionHandle answer HTCAPTION, so
 * dragging that control moves the window as a title bar would. Maximize limits are taken from the
 * desktop work area, and WM_SIZE records whether the window is maximized for getMaximizedEx.
 */
package oms.ods.ui;

import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.POINT;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MyShell extends Shell {

	private Callback windowCallback;
	private long windowProc;
	private long oldwindowproc;

	private final int SM_CXFRAME = 32;
	private final int SM_CYFRAME = 33;
	private final int SM_CYCAPTION = 34;
	private final int SWP_FRAMECHANGED = 32;
	/**
	 * Zero until setCaptionHandle is called; GetWindowRect then leaves rc at zero and the strict
	 * comparisons match no point.
	 */
	private long mCaptionHandle;
	private boolean mIsMaxmized;

	public MyShell(Display display, int style) {
		super(display, style);
		InstallHook();
		modifyStyle();
	}

	// removes the native caption from the window style
	private void modifyStyle() {
		int style = OS.GetWindowLong(handle, OS.GWL_STYLE);
		style &= ~(OS.WS_CAPTION);
		OS.SetWindowLong(handle, OS.GWL_STYLE, style);

	}

	private void setClientRgn() {
		RECT windowRC = new RECT();
		OS.GetWindowRect(handle, windowRC);
		RECT clientRC = new RECT();
		OS.GetClientRect(handle, clientRC);
		POINT pt = new POINT();
		pt.x = clientRC.left;
		pt.y = clientRC.top;
		OS.ClientToScreen(handle, pt);
		int xoff = pt.x - windowRC.left;
		int yoff = pt.y - windowRC.top;
		long rgnDest = OS.CreateRectRgn(clientRC.left + xoff, clientRC.top + yoff,
				clientRC.right + xoff, clientRC.bottom + yoff);
		OS.SetWindowRgn(handle, rgnDest, true);
	}

	protected void InstallHook() {
		// The argument count 4 matches the four parameters of windowProc, whose name must match
		// this string.
		windowCallback = new Callback(this, "windowProc", 4);
		windowProc = windowCallback.getAddress();
		if (windowProc == 0)
			System.out.println("CreateCallBackFailed");
		if (handle == 0)
			System.out.println("Shell has no handle");
		oldwindowproc = OS.SetWindowLongPtr(handle, OS.GWL_WNDPROC, windowProc);
	}

	private void Invalidate() {
		RECT rc = new RECT();
		OS.GetClientRect(handle, rc);
		rc.left -= OS.GetSystemMetrics(SM_CXFRAME);
		rc.top -= (OS.GetSystemMetrics(SM_CYCAPTION) + OS
				.GetSystemMetrics(SM_CXFRAME));
		rc.right += OS.GetSystemMetrics(SM_CXFRAME);
		rc.bottom += OS.GetSystemMetrics(SM_CXFRAME);
		OS.InvalidateRect(handle, rc, true);
	}

	private void drawCaption(int rgn) {
		long hdc = OS.GetWindowDC(handle);
		RECT rc = new RECT();
		OS.GetClientRect(handle, rc);
		OS.FillRect(hdc, rc, OS.CreateSolidBrush(0x0));
		OS.ReleaseDC(handle, hdc);
	}

	long windowProc(long hwnd, long msg, long wParam, long lParam) {
		if (hwnd == handle) {
			if (OS.WM_NCHITTEST == msg) {
				// clicks on the custom caption control act as the title bar
				RECT rc = new RECT();
				// lParam holds screen coordinates, x in the low word and y in the high word, both
				// signed. Points on the rectangle's edges do not count.
				OS.GetWindowRect(mCaptionHandle, rc);
				POINT pt = new POINT();
				pt.x = (short) (lParam & 0xffff);
				pt.y = (short) (lParam >> 16);
				if (rc.left < pt.x && pt.x < rc.right && rc.top < pt.y
						&& pt.y < rc.bottom) {
					return OS.HTCAPTION;
				}
			} else if (OS.WM_NCPAINT == msg
					|| OS.WM_PAINT == msg
					|| OS.WM_NCCALCSIZE == msg
					|| OS.WM_NCACTIVATE == msg
					|| OS.WM_ACTIVATE == msg) {

			} else if (OS.WM_GETMINMAXINFO == msg) {
				// limit the maximized height to the work area
				int[] mminfo = new int[10];
				// MINMAXINFO is ten ints, index 3 being ptMaxSize.y and index 5 ptMaxPosition.y,
				// so a work area from 0 to 1040 gives a maximized height of 1040 placed at y 0.
				OS.MoveMemory(mminfo, lParam, 10 * 4);
				RECT rc = new RECT();
				OS.SystemParametersInfo(OS.SPI_GETWORKAREA, 0, rc, 0);
				mminfo[3] = rc.bottom - rc.top;
				mminfo[5] = 0;
				OS.MoveMemory(lParam, mminfo, 10 * 4);
			} else if (OS.WM_SIZE == msg) {
				// Any other size type, such as restore or minimize, clears the flag.
				mIsMaxmized = OS.SIZE_MAXIMIZED == (int) wParam;
			}
		}
		// Every message not answered above, including hit tests outside the caption control,
		// reaches the original procedure.
		long result = OS.CallWindowProc(oldwindowproc, hwnd, msg, wParam,
				lParam);

		return result;
	}

	/**
	 * Left empty so SWT accepts this subclass, since Shell's own check rejects subclasses.
	 */
	protected void checkSubclass() {
	}

	public void setCaptionHandle(long handle) {
		mCaptionHandle = handle;
	}

	public boolean getMaximizedEx() {
		return mIsMaxmized;
	}

}
