/*
 * Stand-in for SWT's Windows API binding org.eclipse.swt.internal.win32.OS, which ships only in
 * SWT's Windows build. GTK has no window procedures, window styles, device contexts or regions:
 * the members that answer a size, a rectangle, a text metric or a window state read it from SWT's
 * own widgets, found by their handle through Display.findWidget; every other member does nothing.
 * Handles are long, as in 64-bit SWT. A "device context" here is the handle of the window it
 * belongs to.
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class OS {

	public static final boolean IsUnicode = true;

	public static final int DT_CALCRECT = 0x400;
	public static final int DT_SINGLELINE = 0x20;
	public static final int GWL_STYLE = -16;
	public static final int GWL_WNDPROC = -4;
	public static final int HTCAPTION = 2;
	public static final int SIZE_MAXIMIZED = 2;
	public static final int SPI_GETWORKAREA = 0x30;
	public static final int TCI_SRCCHARSET = 1;
	public static final int WM_ACTIVATE = 0x6;
	public static final int WM_GETFONT = 0x31;
	public static final int WM_GETMINMAXINFO = 0x24;
	public static final int WM_NCACTIVATE = 0x86;
	public static final int WM_NCCALCSIZE = 0x83;
	public static final int WM_NCDESTROY = 0x82;
	public static final int WM_NCHITTEST = 0x84;
	public static final int WM_NCLBUTTONDOWN = 0xA1;
	public static final int WM_NCPAINT = 0x85;
	public static final int WM_PAINT = 0xF;
	public static final int WM_SIZE = 0x5;
	public static final int WS_CAPTION = 0xC00000;
	public static final int WS_MAXIMIZEBOX = 0x10000;
	public static final int WS_MINIMIZEBOX = 0x20000;

	/** The SWT widget that owns the handle on the current thread's display, or null. */
	private static Widget widget(long handle) {
		Display display = Display.getCurrent();
		return display == null ? null : display.findWidget(handle);
	}

	private static void set(RECT rect, Rectangle r) {
		rect.left = r.x;
		rect.top = r.y;
		rect.right = r.x + r.width;
		rect.bottom = r.y + r.height;
	}

	/** The caption and min/max boxes of a shell, from its SWT style. */
	public static int GetWindowLong(long hWnd, int nIndex) {
		Widget widget = widget(hWnd);
		if (nIndex != GWL_STYLE || !(widget instanceof Shell)) {
			return 0;
		}
		int style = widget.getStyle();
		return ((style & SWT.TITLE) != 0 ? WS_CAPTION : 0)
				| ((style & SWT.MAX) != 0 ? WS_MAXIMIZEBOX : 0)
				| ((style & SWT.MIN) != 0 ? WS_MINIMIZEBOX : 0);
	}

	/** Changes nothing; there is no previous value, so 0. */
	public static int SetWindowLong(long hWnd, int nIndex, int dwNewLong) {
		return 0;
	}

	/** Changes nothing; there is no previous window procedure, so 0. */
	public static long SetWindowLongPtr(long hWnd, int nIndex, long dwNewLong) {
		return 0;
	}

	public static long CallWindowProc(long lpPrevWndFunc, long hWnd, long Msg, long wParam,
			long lParam) {
		return 0;
	}

	public static long DefWindowProc(long hWnd, int Msg, long wParam, long lParam) {
		return 0;
	}

	public static long SendMessage(long hWnd, int Msg, long wParam, long lParam) {
		return 0;
	}

	/** The client area of a shell or composite, at 0,0. */
	public static boolean GetClientRect(long hWnd, RECT lpRect) {
		Widget widget = widget(hWnd);
		if (!(widget instanceof Scrollable)) {
			return false;
		}
		Rectangle area = ((Scrollable) widget).getClientArea();
		set(lpRect, new Rectangle(0, 0, area.width, area.height));
		return true;
	}

	/** The control's bounds in display coordinates. */
	public static boolean GetWindowRect(long hWnd, RECT lpRect) {
		Widget widget = widget(hWnd);
		if (!(widget instanceof Control)) {
			return false;
		}
		Control control = (Control) widget;
		Rectangle bounds = control.getBounds();
		if (!(control instanceof Shell)) {
			Point origin = control.getParent().toDisplay(bounds.x, bounds.y);
			bounds.x = origin.x;
			bounds.y = origin.y;
		}
		set(lpRect, bounds);
		return true;
	}

	public static boolean ClientToScreen(long hWnd, POINT lpPoint) {
		Widget widget = widget(hWnd);
		if (!(widget instanceof Control)) {
			return false;
		}
		Point point = ((Control) widget).toDisplay(lpPoint.x, lpPoint.y);
		lpPoint.x = point.x;
		lpPoint.y = point.y;
		return true;
	}

	/** SPI_GETWORKAREA gives the display's client area. */
	public static boolean SystemParametersInfo(int uiAction, int uiParam, RECT pvParam,
			int fWinIni) {
		Display display = Display.getCurrent();
		if (uiAction != SPI_GETWORKAREA || display == null) {
			return false;
		}
		set(pvParam, display.getClientArea());
		return true;
	}

	/** No native frame or caption metrics on GTK. */
	public static int GetSystemMetrics(int nIndex) {
		return 0;
	}

	public static boolean IsZoomed(long hWnd) {
		Widget widget = widget(hWnd);
		return widget instanceof Shell && ((Shell) widget).getMaximized();
	}

	public static long GetParent(long hWnd) {
		Widget widget = widget(hWnd);
		if (!(widget instanceof Control) || ((Control) widget).getParent() == null) {
			return 0;
		}
		return ((Control) widget).getParent().handle;
	}

	public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int X, int Y, int cx,
			int cy, int uFlags) {
		return true;
	}

	public static boolean ReleaseCapture() {
		return true;
	}

	public static boolean InvalidateRect(long hWnd, RECT lpRect, boolean bErase) {
		return true;
	}

	public static long CreateRectRgn(int left, int top, int right, int bottom) {
		return 0;
	}

	public static int SetWindowRgn(long hWnd, long hRgn, boolean bRedraw) {
		return 0;
	}

	public static long CreateSolidBrush(int colorRef) {
		return 0;
	}

	public static int FillRect(long hDC, RECT lprc, long hbr) {
		return 0;
	}

	public static void MoveMemory(int[] Destination, long Source, int Length) {
	}

	public static void MoveMemory(long Destination, int[] Source, int Length) {
	}

	/** The device context of a window is its handle. */
	public static long GetDC(long hWnd) {
		return hWnd;
	}

	public static long GetWindowDC(long hWnd) {
		return hWnd;
	}

	public static int ReleaseDC(long hWnd, long hDC) {
		return 1;
	}

	public static long BeginPaint(long hWnd, PAINTSTRUCT lpPaint) {
		return hWnd;
	}

	public static boolean EndPaint(long hWnd, PAINTSTRUCT lpPaint) {
		return true;
	}

	/** Fonts are SWT's; the control's own font stays in use. */
	public static long SelectObject(long hDC, long hgdiobj) {
		return 0;
	}

	/** Height and average character width of the control's font. */
	public static boolean GetTextMetrics(long hdc, TEXTMETRIC lptm) {
		Widget widget = widget(hdc);
		if (!(widget instanceof Control)) {
			return false;
		}
		GC gc = new GC((Control) widget);
		FontMetrics metrics = gc.getFontMetrics();
		lptm.tmHeight = metrics.getHeight();
		lptm.tmAveCharWidth = (int) metrics.getAverageCharacterWidth();
		gc.dispose();
		return true;
	}

	/**
	 * With DT_CALCRECT, sets the rectangle's size to the text's extent in the control's font and
	 * returns the height; draws nothing.
	 */
	public static int DrawText(long hDC, TCHAR lpString, int nCount, RECT lpRect, int uFormat) {
		Widget widget = widget(hDC);
		if (!(widget instanceof Control) || (uFormat & DT_CALCRECT) == 0) {
			return 0;
		}
		String text = nCount < 0 ? lpString.string : lpString.string.substring(0, nCount);
		GC gc = new GC((Control) widget);
		Point extent = gc.textExtent(text);
		gc.dispose();
		lpRect.right = lpRect.left + extent.x;
		lpRect.bottom = lpRect.top + extent.y;
		return extent.y;
	}

	public static int GetObject(long hgdiobj, int cbBuffer, LOGFONT lpvObject) {
		return 0;
	}

	public static boolean TranslateCharsetInfo(long lpSrc, int[] lpCs, int dwFlags) {
		return false;
	}

	/** The Western European ANSI code page, as the MAPI stand-in reports. */
	public static int GetACP() {
		return 1252;
	}
}
