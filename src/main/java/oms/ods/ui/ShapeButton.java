package oms.ods.ui;

import oms.ods.res.Res;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas base of the custom buttons. Its shape is a rectangle unless setRegionImage cuts it to the
 * opaque pixels of an image.
 */
public class ShapeButton extends Canvas {

	private Region mRegion;

	public ShapeButton(Composite parent, int style) {
		super(parent, style);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (mRegion != null) {
					mRegion.dispose();
				}
			}
		});
	}

	/**
	 * Limits the button to the pixels of the named skin image that are neither transparent nor of
	 * zero alpha, anchored at the button's top-left corner. Clicks outside them miss the button.
	 */
	public void setRegionImage(String imageName) {
		ImageData data = Res.image(imageName).getImageData();
		Region region = new Region();
		for (int y = 0; y < data.height; y++) {
			// Each run of opaque pixels in a row is added as one rectangle.
			int start = -1;
			for (int x = 0; x <= data.width; x++) {
				boolean opaque = x < data.width && data.getAlpha(x, y) != 0
						&& (data.transparentPixel == -1 || data.getPixel(x, y) != data.transparentPixel);
				if (opaque && start < 0) {
					start = x;
				} else if (!opaque && start >= 0) {
					region.add(start, y, x - start, 1);
					start = -1;
				}
			}
		}
		setRegion(region);
		if (mRegion != null) {
			mRegion.dispose();
		}
		mRegion = region;
	}
}
