/*
 * Hooks a composite's window and keeps its background image scaled to the composite's size, using
 * the theme's CompositeImage. The image is rebuilt on each size message and freed when the
 * composite is disposed.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class CompositeUtil extends BaseUtil { 
	private Theme mTheme;
	private Composite mComposite;
	private Image mBKImage;
	public static void apply(Composite com, Theme theme){
		new CompositeUtil(com, theme);		
	}
		
	public CompositeUtil(Composite com, Theme theme) {
		super(com.handle);
		this.mComposite = com;
		this.mTheme = theme;
		com.setBackgroundMode(1073741824);
		com.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (mBKImage != null) {
					mBKImage.dispose();
					mBKImage = null;
				}
			}
		});
		resetBackground(mComposite.getSize().x, mComposite.getSize().y);
	}
	
	private void resetBackground(int width, int height){
		// A zero size, as before layout, leaves the current image in place.
		if (width > 0 && height > 0){
			if (mBKImage != null){
			    mBKImage.dispose();
			    mBKImage = null;
			}
			    mBKImage =
				new Image(mComposite.getDisplay(), mTheme.getShellImage(Theme.ShellImage.CompositeImage).getImageData().scaledTo(width, height));
			mComposite.setBackgroundImage(mBKImage);
		}
	}
	
	protected boolean onSize(long hwnd, int width, int height, int flag){
		resetBackground(width, height);
		// Returning false lets the previous window procedure still handle the resize.
		return false;
	}
}
