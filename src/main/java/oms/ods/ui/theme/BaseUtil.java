/*
 * Takes over a native window by swapping its window procedure for an SWT callback, then hands
 * selected messages to overridable hook methods, either before or after the previous procedure
 * runs. The min/max info, non-client paint, paint and background erase hooks run first and can
 * consume a message by returning true. That skips the previous procedure. The size, non-client
 * size and helper-paint hooks only observe. After the previous procedure runs, its result goes to
 * the hit-test hook, and the size and mouse hooks run; one message puts the old procedure back and
 * frees the callback.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;

/**
 * 替换原生窗口过程，把窗口消息分发给可重写的处理方法。
 */
public class BaseUtil { 
	/**
	 * Private message that travels from child to parent: PaintParentImage sends it, and windowProc
	 * passes it to OnHelpPaint with the child handle and device context.
	 */
	protected final int WM_HelpPaint = 0x464;
	/**
	 * Procedure that was installed before the hook; messages not consumed by a pre-hook are
	 * forwarded to it, and it is restored when the hook is removed.
	 */
	private long oldwindowproc;
	private long mHandle;
	private Callback windowCallback;
	
	public BaseUtil(long handle) {
		mHandle = handle;
		InstallHook();
	}
	
	protected void InstallHook() {
		// The argument count of four matches windowProc(hwnd, msg, wParam, lParam).
		windowCallback = new Callback(this, "windowProc", 4);
		long windowProc = windowCallback.getAddress();
		if (windowProc == 0) System.out.println("CreateCallBackFailed");
		if (mHandle == 0) System.out.println("invalid handle");
		// SetWindowLongPtr returns the procedure it replaces, and that value is kept so windowProc
		// can chain to it.
		this.oldwindowproc = OS.SetWindowLongPtr(mHandle, OS.GWL_WNDPROC, windowProc);				
	}
	
	protected long onNcHitTest(long oldValue, long hwnd, int x, int y) { return oldValue; }
	
	protected boolean onGetMinMaxInfo(long lParam) { return false; }
	
	protected boolean onPaint(long handle) { return false; }
	
	protected boolean onNcPaint() { return false; }	
	
	protected boolean onEraseBKGnd(long hwnd, long hdc) { return false; }
	
	protected void PaintParentImage(long hwnd, long hdc){
		long parent = OS.GetParent(hwnd);		
		// The child handle goes in wParam and its device context in lParam, so a parent hooked the
		// same way receives both in OnHelpPaint.
		if (parent != 0) OS.SendMessage(parent, WM_HelpPaint, hwnd, hdc);
	}
	
	protected boolean onSize(long hwnd, int width, int height, int flag) { return false; }
	
	protected boolean onSized(long hwnd, int width, int height, int flag) { return false; }
	
	protected long windowProc(long hwnd, long msg, long wParam, long lParam) {
		// Hooks run only for the hooked handle; any other window goes straight to the previous
		// procedure.
		if(hwnd == mHandle) {		
			if(0x0024 == msg) {								
					if (onGetMinMaxInfo(lParam)) return 0;
			}
			else if(0x0085 == msg) {                             
			        if (onNcPaint()) return 0;
			 } 
			 else if(0x0083 == msg) {
				 onNcCalcSize(wParam, lParam);
			 }
			else if(0x000F == msg) {
				if (onPaint(hwnd)) return 0;
			}
			else if(0x0014 == msg) {
				// A true result returns -1 without calling the previous procedure, so the default
				// erase never runs.
				if (onEraseBKGnd(hwnd, wParam)) return -1;
			}
			else if(WM_HelpPaint == msg) {
				OnHelpPaint(hwnd, wParam, lParam);
			} 
			else if(0x0005 == msg) {
				// Width is the low 16 bits of lParam and height the bits above them; for example,
				// lParam 0x00C80190 gives width 400 and height 200.
				onSize(hwnd, (int) (lParam&0xFFFF), (int) (lParam>>16), (int) wParam);
			}		
		}
		
		long retVal = OS.CallWindowProc (oldwindowproc, hwnd, msg, wParam, lParam);
		if(hwnd == mHandle) {  /* after handle */
			
			if(0x0084 == msg) {                             
 			        // The short cast keeps negative coordinates signed; for example, a low word of
 			        // 0xFFF6 becomes x = -10.
 			        long ret = onNcHitTest(retVal, hwnd, (short) (lParam&0xffff), (short) (lParam>>16));
 			        return ret;
			} else if(0x0005 == msg) {
				onSized(hwnd, (int) (lParam&0xffff), (int) (lParam>>16), (int) wParam);
			} else if(0x200 == msg) {
				onMouseMove((int) (lParam&0xffff), (int) (lParam>>16), (int) wParam);
			} else if(0x201 == msg) {
				onLButtonDown((int) (lParam&0xffff), (int) (lParam>>16));
			} else if(0x202 == msg) {
				OnLButtonUp((int) (lParam&0xffff), (int) (lParam>>16));
			} else if(0x0082 == msg) {
				// Runs after the previous procedure has handled this message; from here on, no
				// hook sees messages for this window.
				OS.SetWindowLongPtr(mHandle, OS.GWL_WNDPROC, oldwindowproc);
				windowCallback.dispose();
			} 
		}
		return retVal;
					
	}
	
	protected void onNcCalcSize(long wParam, long lParam){
		
	}
	
	protected void OnHelpPaint(long hwnd, long childHwnd, long childDc){
		
	}
	
	protected void OnLButtonUp(int x, int y){
		
	}
	
	protected void onLButtonDown(int x, int y){
		
	}
	
	protected void onMouseMove(int x, int y, int param){
		
	}
	
	protected void Invalidate(boolean clientOnly){
		RECT rc = new RECT();		
		if(clientOnly)
			OS.GetClientRect(mHandle, rc);
		else
			OS.GetClientRect(mHandle, rc);
		OS.InvalidateRect(mHandle,rc, true);
	}
}
