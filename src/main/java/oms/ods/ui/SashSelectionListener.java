/*
 * Keeps a draggable sash between fixed limits and moves it back when its parent is resized. A
 * horizontal sash's position is stored as a negative bottom offset from the parent's bottom edge.
 * A vertical sash's position is stored as a left offset from the parent's left edge. The
 * constructor attaches a resize listener to the parent. widgetSelected clamps each drag, writes
 * the result into the sash's FormData and lays out the parent again.
 */
package oms.ods.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;

public class SashSelectionListener extends SelectionAdapter {
	private Sash sash = null;
	private Composite parent = null;
	private boolean isVertical = true;
	/**
	 * Fraction of the client height: a horizontal sash may not go above the middle.
	 */
	private final double limitTop = 0.5;
	/**
	 * Pixels kept free below a horizontal sash.
	 */
	private final int limitBottom = 45;
	/**
	 * Smallest left offset, in pixels, for a vertical sash.
	 */
	private final int limitLeft = 110;
	private final double limitRight = 0.5;

	public SashSelectionListener(Sash sash, Composite parent, boolean isVertical) {
		super();
		this.sash = sash;
		this.parent = parent;
		this.isVertical = isVertical;
		this.parentAddControlListener();
	}

	private void parentAddControlListener() {
		parent.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent event) {
				// Assumes the sash already has FormData with bottom set for a horizontal sash and
				// left set for a vertical one.
				FormData data = (FormData) sash.getLayoutData();
				Point parentSize = parent.getSize();
				if (!isVertical) {
					// bottom.offset is negative, e.g. parent height 400 with offset -300 gives y =
					// 100. Because 100 < 200, the sash is moved to offset -200, the middle.
					int sashLocationY = parentSize.y + data.bottom.offset; // 原来分界条的bottom位置
					if (sashLocationY < parentSize.y / 2) {

						data.bottom = new FormAttachment(100, -parentSize.y / 2);
					}
				} else {
					int sashLocationX = data.left.offset;
					int parentWidth = parentSize.x;
					// A vertical sash right of the middle is pulled back to half the width, e.g.
					// width 600 with offset 400 becomes offset 300.
					if (sashLocationX > parentWidth / 2) {
						data.left = new FormAttachment(0, parentWidth / 2);
					}
				}
			}

		});
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Rectangle sashRect = sash.getBounds();
		Rectangle parentRect = parent.getClientArea();
		FormData data = (FormData) sash.getLayoutData();
		if (!isVertical) {
			// Example height 400: top = 200 and bottom = 355, so a drag to y = 380 is clamped to
			// 355.
			int bottom = parentRect.height - limitBottom;
			int top = (int) (parentRect.height * limitTop);
			// The clamped value is written back into the event. If the limits cross, Math.max wins
			// and the sash pins to the top limit.
			event.y = Math.max(Math.min(event.y, bottom), top);
			if (event.y != sashRect.y) {
				// Turns the y position into an offset from the bottom, e.g. 355 - 400 + 3 = -42.
				data.bottom = new FormAttachment(100, event.y - parentRect.height + 3);
			}
		} else {

			int right = (int) (parentRect.width * limitRight);
			// When half the width is below 110 (e.g. width 200, right = 100), Math.max makes the
			// left limit of 110 win.
			event.x = Math.max(Math.min(event.x, right), limitLeft);
			if (event.x != sashRect.x) {
				data.left = new FormAttachment(0, event.x);
			}
		}
		// Without this call the new attachment would take effect only at the parent's next layout.
		parent.layout();
	}
}
