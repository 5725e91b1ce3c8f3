/*
 * Draws and drives a themed title bar in a composite whose native window is hooked through
 * BaseUtil. Close, maximize/restore and minimize buttons are counted from the shell's window style
 * and laid out as square cells from the right edge. Painting goes to an off-screen image first:
 * background, buttons, a focus frame on the hovered button, the shell icon and the title text.
 * Mouse moves track the hovered cell, and a press and release on the same cell closes, maximizes,
 * restores or minimizes the shell. Hit tests outside the buttons return transparent, so the shell
 * underneath treats that area as caption.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.PAINTSTRUCT;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TitleBar extends BaseUtil { 
	 private final int cTransparentColor = 0xffffff;
	 private int oldwindowproc;
	 private Theme mTheme;
	 /** 显示边框的按钮，下标从0开始， -1不显示 */
	 private int mDrawBorderIndex;
	 /**
	  * Cell under the last left press, or -1; OnLButtonUp acts only if the release lands on this
	  * same cell.
	  */
	 private int mDownIndex;
	 private Control mControl;
	 private boolean mHasMaxButton;
	 private boolean mHasMinButton;
	 /** 标题条上的按钮个数，按钮最多3个 */
	 private int mButtonCount;
	 
	 public TitleBar(Composite composite, Theme theme) {
		 super(composite.handle);
		  mControl = composite;
		  mTheme = theme;
		  mDrawBorderIndex = -1;
		  mDownIndex = -1;
		  int style = OS.GetWindowLong(composite.getShell().handle,  OS.GWL_STYLE);
		  // Starts at three and drops one for each missing maximize or minimize box, so close is
		  // always counted; for example, a shell with neither box has 1.
		  mButtonCount = 3;
		  mHasMaxButton = (style & OS.WS_MAXIMIZEBOX) != 0;
		  if (!mHasMaxButton)
			  mButtonCount--;
		  mHasMinButton = (style & OS.WS_MINIMIZEBOX) != 0;
		  if (!mHasMinButton)
			  mButtonCount--;
	      
	 }
	 
	public long getHandle(){
		 return mControl.handle;
	 }
	 
	public Control getControl(){
		 return mControl;
	 }
	 
	protected boolean onPaint(long handle) { 
		RECT rc = new RECT();
		OS.GetClientRect(handle, rc);
		PAINTSTRUCT ps = new PAINTSTRUCT();		
		OS.BeginPaint(handle, ps);
		// Everything is drawn into an off-screen image of the client size and copied to the window
		// in one step at the end.
		Image image = new Image(mControl.getDisplay(), rc.right - rc.left, rc.bottom - rc.top);
		GC gc = new GC(image);	
		GC realgc = new GC(mControl);
		// Stretches the whole title image over the client area.
		gc.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellTitleImage),
				0, 0,
				mTheme.getShellImage(Theme.ShellImage.ShellTitleImage).getImageData().width,
				mTheme.getShellImage(Theme.ShellImage.ShellTitleImage).getImageData().height,0,0,
				rc.right - rc.left, rc.bottom - rc.top);		
		int h = mTheme.getShellImage(Theme.ShellImage.ShellCloseImage).getImageData().height;
		int w = mTheme.getShellImage(Theme.ShellImage.ShellCloseImage).getImageData().width;
		// Centers the buttons vertically; for example, a 24-pixel bar with 16-pixel images gives a
		// margin of 4.
		int margin = (rc.bottom - rc.top - h) / 2;
	    // For -1, getButtonRect returns the whole client rectangle, but the check below skips the
	    // frame in that case.
	    RECT bc = getButtonRect(mDrawBorderIndex);
	    bc.left += margin;
	    bc.top += margin;
	    if(-1 != mDrawBorderIndex)
	    	gc.drawFocus(bc.left, bc.top, w, h);
	    int btIndex = 0;
	    bc = getButtonRect(btIndex++);
	    bc.left += margin;
	    bc.top += margin;
	    gc.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellCloseImage), bc.left, bc.top);
	    if (mHasMaxButton){
		    bc = getButtonRect(btIndex++);
		    bc.left += margin;
		    bc.top += margin;
		    // While the shell is maximized, the restore image is shown in this cell.
		    gc.drawImage(OS.IsZoomed(mControl.getShell().handle) ?
		    		mTheme.getShellImage(Theme.ShellImage.ShellRestoreImage) :
		    			mTheme.getShellImage(Theme.ShellImage.ShellMaxImage), bc.left, bc.top);
	    }
	    if (mHasMinButton){
		    bc = getButtonRect(btIndex++);
			bc.left += margin; 
			bc.top += margin;
		    gc.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellMinImage), bc.left, bc.top);
	    }
	    
	    int textOffset = 0;
	    //绘制图标
	    Image icon = mControl.getShell().getImage();
	    if (icon != null){
	    	gc.drawImage(icon, 0, 0, icon.getImageData().width, icon.getImageData().height,
	    			margin, margin, w, h);
	    	// The icon takes one square cell as tall as the bar, so the text starts after it; for
	    	// example, 24 pixels in.
	    	textOffset += rc.bottom - rc.top;
	    }
	    
	    Display display = mControl.getDisplay();
	    // Font height is the image height minus the margin; for example, 16 - 4 = 12.
	    Font font = new Font(display, "Arial", h - margin, SWT.NORMAL);
	    gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
	    gc.setFont(font);
	    //绘制标题文字
	    String text = mControl.getShell().getText();
	    Point pt = gc.textExtent(text);
	    gc.drawText(text, textOffset, (rc.bottom - rc.top - pt.y)/2, true);
	    font.dispose();
	    
	    realgc.drawImage(image,0,0);		
		// The off-screen image is copied before EndPaint, and the graphics objects are freed after
		// it.
		OS.EndPaint(handle, ps);
		image.dispose();
		gc.dispose();
		realgc.dispose();
		// True makes windowProc return 0 without calling the previous procedure, so the default
		// paint does not draw over this.
		return true;
	}	
	
	protected long onNcHitTest(long oldValue, long hwnd, int x, int y) {
	  RECT rc = new RECT();
	  OS.GetWindowRect(hwnd, rc);
	  // The area left of the button cells; for example, a 300-wide, 24-high bar with 3 buttons
	  // matches only x below left + 228.
	  if (rc.left < x && x < rc.right - (rc.bottom - rc.top) * mButtonCount  && rc.top < y && y < rc.bottom){
		 if (mDrawBorderIndex != -1){
			 // Leaving the buttons clears any hover frame and repaints only the button strip.
			 mDrawBorderIndex = -1;
			 redraw(hwnd);
		 }
		 // Transparent lets the shell receive the hit test, and ShellUtil.onNcHitTest reports that
		 // area as caption.
		 return -1; /* HTTRANSPARENT */
	  }
	  
	  long ret = super.onNcHitTest(oldValue, hwnd, x, y);
	  return ret;
	}
	
	private void redraw(long handle){
	  RECT rc = new RECT();
	  OS.GetClientRect(handle, rc);
	  int h = rc.bottom - rc.top;
	  // Repaints only the button cells; with the example above, that is x 228 to 300. The final
	  // false leaves child controls untouched.
	  mControl.redraw(rc.right - h * mButtonCount, rc.top, h * mButtonCount, h, false);
	}

	
	protected boolean onSize(long hwnd, int width, int height, int flag) {
		mDrawBorderIndex = -1;
		redraw(hwnd);
		return super.onSize(hwnd, width, height, flag);
	}
		
	protected void OnLButtonUp(int x, int y) {		
		// A release acts only on the cell that also got the press, so moving off a button before
		// releasing does nothing.
		if(ptInRect(x,y, getButtonRect(0)) && mDownIndex == 0){
			mControl.getShell().close();
		}
		if(ptInRect(x,y, getButtonRect(1)) && 1 == mDownIndex){
			
			// Cell 1 is maximize/restore when that box exists; otherwise it holds the minimize
			// button.
			if (mHasMaxButton){
				if (OS.IsZoomed(mControl.getShell().handle))
					mControl.getShell().setMaximized(false);
				else
					mControl.getShell().setMaximized(true);
			} else {
				if (mHasMinButton)
					mControl.getShell().setMinimized(true);
			}
			mDrawBorderIndex = -1;			
		}
		// mDownIndex can be 2 only when all three buttons exist, so cell 2 is always minimize.
		if(ptInRect(x,y, getButtonRect(2)) && 2 == mDownIndex){
			if (mHasMinButton)
				mControl.getShell().setMinimized(true);
			mDrawBorderIndex = -1;
		}
	}

	protected void onLButtonDown(int x, int y){
		onMouseMoveDown(x, y, true);
    }
		
	protected void onMouseMove(int x, int y, int param) {
		// The low flag bit is passed as isDown, so a move with that bit set records the press cell
		// just as a button down does.
		onMouseMoveDown(x, y, (param & 0x0001) != 0);
	}
	
	protected boolean onEraseBKGnd(long hwnd, long hdc) {		
		// True makes windowProc return -1 and skip the default erase; onPaint covers the whole
		// area anyway.
		return true;
	}

	/**
	 * 
	 * @param index 0关闭 1最大化/还原 2最小化
	 * @return 按钮所在区域
	 */
	private RECT getButtonRect(int index) {
		RECT rc = new RECT();
		OS.GetClientRect(mControl.handle, rc);
		// Any index outside the current buttons, including -1, returns the full client rectangle
		// unchanged.
		if (index >= 0 && index <= mButtonCount - 1){			
			rc.right -= (rc.bottom - rc.top) * index; //按钮的右侧。后面的按钮(三个中的)向左偏移。
			// Each cell is a square as tall as the bar; for example, width 300, height 24 and
			// index 1 give left 252 and right 276.
			rc.left = rc.right - (rc.bottom - rc.top);
		}
		return rc;		
	}
	
	private boolean ptInRect(int x, int y, RECT rc) {
		// Uses inclusive bounds, so a point on a cell's edge counts as inside.
		if(rc.left <= x && x <= rc.right && rc.top <= y && y <= rc.bottom) return true; 
		return false;
	}
	
	private void onMouseMoveDown(int x, int y, boolean isDown){
		int newIndex = -1;
		// The count checks matter because an out-of-range index returns the whole client
		// rectangle, which would match any point.
		if(ptInRect(x,y, getButtonRect(0)) && mButtonCount > 0) //关闭按钮
			newIndex = 0;
		if(ptInRect(x,y, getButtonRect(1)) && 1 < mButtonCount) //最大化按钮/还原按钮
			newIndex = 1;
		if(ptInRect(x,y, getButtonRect(2)) && 2 < mButtonCount) //最小化按钮
			newIndex = 2;
		if(newIndex >= mButtonCount) newIndex = -1;
		if (isDown){
			// A press records the cell and clears the hover, so no frame is drawn while the button
			// is held.
			mDownIndex = newIndex;
			newIndex = -1;
		}
		if(newIndex != mDrawBorderIndex){			
			mDrawBorderIndex = newIndex;
			redraw(mControl.handle);
			// Capture is held while a button is hovered, so the move that leaves it still arrives
			// here and clears the frame.
			if(mDrawBorderIndex != -1)
				mControl.setCapture(true);
			else
				mControl.setCapture(false);
		}		
	}
}
