/*
 * Paints an hour ruler: 24 rows of 60 pixels, each with a line at its bottom edge and its
 * two-digit hour, 00 to 23, drawn 35 pixels above that line from the middle of the width.
 */
package oms.ods.ui.calendar.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TimeSlide extends Canvas {

	public TimeSlide(Composite parent, int style) {
		super(parent, style);
		addPaintListener(mPainterListener);
	}

	private PaintListener mPainterListener = new PaintListener() {
		public void paintControl(final PaintEvent e) {

			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));

			int w = getSize().x;
			int h = 60;

			for (int i = 1; i <= 24; i++) {
				e.gc.drawLine(0, i * h, w - 1,
						i * h);
				e.gc.drawText(
						String.format("%02d", i - 1), w / 2,
						i * h - 35);
			}
		}
	};

}
