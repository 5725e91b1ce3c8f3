/*
 * Restyles a shell by clearing its native caption style bits, optionally adding a themed title
 * bar, and moving the existing children into a themed container. The shell's old layout is handed
 * to the container. The shell switches to a FormLayout that places the title bar on top: either a
 * TitleBar built here or a composite passed in, with the container attached below it. The hooked
 * window procedure then reports the title bar area as caption, caps the maximized height at the
 * work area, and suppresses background erasing.
 */
package oms.ods.ui.theme;

import oms.ods.syncml.datastore.calendar.Convert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class ShellUtil extends BaseUtil {

	/**
	 * Index passed to GetSystemMetrics to get the height used for the built-in title bar.
	 */
	private final int SM_CYCAPTION = 4;
	private final int SM_CXSIZEFRAME = 32;
	private final int SM_CYSIZEFRAME = 33;
	private Shell mShell;
	private Theme mTheme;
	private TitleBar mTitleBar;
	private boolean mCustomCaption;
	private Composite mOuterTitleBar;
	
	public ShellUtil(Shell shell , Theme theme) {
		super(shell.handle);
		this.mShell = shell;
		this.mTheme = theme;
		modifyStyle();
	}
	
	public ShellUtil(Shell shell , Theme theme, Composite titleBar) {
		super(shell.handle);
		this.mShell = shell;
		this.mTheme = theme;
		// Supplying an outer title bar prevents the built-in TitleBar from being created, even
		// when the theme asks for a custom caption.
		this.mOuterTitleBar = titleBar;
		modifyStyle();
	}


	protected void modifyStyle() {							  
		int style = OS.GetWindowLong(mShell.handle, OS.GWL_STYLE);					
	    style &= ~0xC00000; /* WS_CAPTION = WS_BORDER | WS_DLGFRAME  */
	    OS.SetWindowLong(mShell.handle, OS.GWL_STYLE, style);

		// The theme attribute is stored as a string; createCaption runs only if it converts to
		// true and no outer title bar was given.
		boolean customCap = Convert.stringToBoolean(mTheme.getShellAttr(Theme.ShellAttr.IsShellCustomCaption));		
	    if(customCap && mOuterTitleBar == null) {
	    	createCaption();	    	
	    }
	    // Runs after createCaption, so the new title bar already exists and can be kept out of the
	    // children moved into the container.
	    replaceContent();	    	    
	}	
	
	private void replaceContent(){
		// Created as a shell child before the loop below, which is why that loop has to skip it.
		Composite container = new ContainerControl(mShell, SWT.NONE);
		// The shell's previous layout goes to the container, so the moved children are arranged as
		// they were before.
		Layout oldLayout = mShell.getLayout();
		mShell.setLayout(new FormLayout());
		Object l = mShell.getLayout();
		if(l instanceof FormLayout) {
			   if(mTitleBar != null) {
				   FormData topData = new FormData();
				   
				   topData.top = new FormAttachment(0);
				   topData.left = new FormAttachment(0);
				   topData.right = new FormAttachment(100);
				   // The bottom edge sits at the system caption height; for example, 22 gives a
				   // 22-pixel bar across the full width.
				   topData.bottom = new FormAttachment(0, OS.GetSystemMetrics(SM_CYCAPTION));				   
				   mTitleBar.getControl().setLayoutData(topData);
			   };
			   
			   if(mOuterTitleBar != null){
				   mOuterTitleBar.setParent(mShell);
			   }
			   
			   FormData conData = new FormData();
			   Control alignControl = null;
			   if (mTitleBar != null) alignControl = mTitleBar.getControl();
			   // An outer title bar, when present, is the control the container is attached below.
			   if (mOuterTitleBar != null) alignControl = mOuterTitleBar;
			   if (alignControl != null)
				   conData.top = new FormAttachment(alignControl, 0);
			   else
				   conData.top = new FormAttachment(0);
			   conData.left = new FormAttachment(0);
			   conData.right = new FormAttachment(100);
			   conData.bottom = new FormAttachment(100);
			   
			   container.setLayoutData(conData);
			   container.setLayout(oldLayout);
					   
			   // Every child except the title bar and the container itself is moved into the container.
			   for(Control c : mShell.getChildren()) {
			     if(c != container && (alignControl == null || c != alignControl))  c.setParent(container);
			   }		  
			 }
		
		// The background is applied only after the children have moved into the container.
		CompositeUtil.apply(container, mTheme);
	}
	
	private class TitleBarControl extends Composite{
		public TitleBarControl(Composite parent, int style){
			super(parent, style);
		}
	}
	
	private class ContainerControl extends Composite{
		public ContainerControl(Composite parent, int style){
			super(parent, style);
		}
	}

	/**
	 * 创建标题条。
	 */
	private void createCaption() {
		Composite titleBar = new TitleBarControl(mShell, SWT.NONE);
		mTitleBar = new TitleBar(titleBar, mTheme);
	}
	
	protected long onNcHitTest(long oldValue, long hwnd, int x, int y) {
		if(mTitleBar != null) {	
			RECT rc = new RECT();
			OS.GetWindowRect(mTitleBar.getHandle(), rc);
			// Screen coordinates from the hit test are compared with the title bar's screen
			// rectangle using strict bounds. Inside, the caption code is returned so the window
			// can be dragged by the title bar.
			if(rc.left < x && x < rc.right && rc.top < y && y < rc.bottom)
			return  2 /* HTCAPTION */;
			else
			return super.onNcHitTest(oldValue, hwnd, x, y);
			

		}
		return super.onNcHitTest(oldValue, hwnd, x, y);
	}		 
	
	protected boolean onGetMinMaxInfo(long lParam) {
		int[] mminfo = new int[10];
		// The structure at lParam is read as ten 4-byte ints, two of them are changed, and all ten
		// are written back.
		OS.MoveMemory(mminfo, lParam, 4*10);
		RECT rc = new RECT();
		OS.SystemParametersInfo(OS.SPI_GETWORKAREA, 0, rc, 0);
		// For example, a work area spanning y 0 to 1040 caps the maximized height at 1040.
		mminfo[3] = rc.bottom - rc.top ;//mminfo.ptMaxSize.y
		mminfo[5] = 0;//mminfo.ptMaxPosition.y
		OS.MoveMemory(lParam, mminfo, 4*10);

		// True makes windowProc return 0 without calling the previous procedure, so these edited
		// values stay in place.
		return true;
	}
	
	protected boolean onEraseBKGnd(long hwnd, long hdc) {		
		// True makes windowProc return -1 before the previous procedure runs, so the default erase
		// never happens.
		return true;
	}
	
	protected boolean onSize(long hwnd, int width, int height, int flag) {
		return super.onSize(hwnd, width, height, flag);
	}	
	@Override
	protected boolean onNcPaint() {		
		return super.onNcPaint();
	}
	
	protected void onNcCalcSize(long wParam, long lParam) {
	}
}
