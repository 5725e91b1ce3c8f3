/*
 * Draws a grid of day columns, each split into 48 half-hour slots of 30 pixels, and lets the user
 * pick a time range by pressing on a slot and dragging across slots and days. refresh rebuilds the
 * slot grid, and for each day a list of EventShow items and an EventLayoutMap; the layout then
 * gives each day's map its column position and width. Painting goes through a cached buffer image
 * that is freed when the view is disposed. Selecting event items clears the slot selection, is
 * mirrored to a partner container and is reported to the calendar view; getSelectedStart and
 * getSelectedEnd turn the slot range into millisecond offsets.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

class OneWeekView extends Canvas implements IEventShowContainer {

	/**
	 * Number of day columns, taken from the length of the array given to refresh.
	 */
	private int mDays;

	/**
	 * Slot grid indexed [column][slot index], recreated by each refresh.
	 */
	private BackItem[][] mBackItems;

	private List<EventShow>[] mEventsShows;

	private EventLayoutMap[] mEventsMap;

	/**
	 * Anchor slot of the current press-and-drag; null before any press and after the slot
	 * selection is cleared.
	 */
	private BackItem mFirstSelectBackItem;

	public static final int BACKGROUND_ITEM_HEIGHT = 30;

	public static final int BACKGROUND_ITEM_NUMBER = 48;

	/**
	 * 30 × 48 = 1440 pixels, the full height of one column of slots.
	 */
	public static final int TOTAL_HEIGHT = BACKGROUND_ITEM_HEIGHT
			* BACKGROUND_ITEM_NUMBER;

	ICalendarView calendarView;

	public OneWeekView(List<IEvent>[] events,
			ICalendarView calendarView, Composite parent, int style) {
		// With SWT.NO_BACKGROUND the platform does not clear the canvas first; the paint listener
		// copies a buffer image at least as large as the control over it.
		super(parent, SWT.NO_BACKGROUND);
		mDays = 1;
		this.calendarView = calendarView;
		setLayout(new DayViewEventLayout());
		addPaintListener(mPainterListener);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The paint listener's last buffer image goes with the view.
				Image image = (Image) getData("double-buffer-image");
				if (image != null)
					image.dispose();
			}
		});
		addMouseListener(mMouseListener);
		addMouseMoveListener(mMouseMoveListener);
		refresh(events);
	}

	/**
	 * Replaces all content: events[i] is the list for day column i, and the array length sets the
	 * day count. A null array returns at once and keeps the current content.
	 */
	void refresh(List<IEvent>[] events) {
		if (events == null)
			return;
		if (mEventsShows != null) {
			for (List<EventShow> shows : mEventsShows) {
				if (shows != null) {
					for (EventShow e : shows) {
						e.dispose();
					}
					shows.clear();
				}
			}
		}

		this.mDays = events.length;

		initBackupGroundItems();
		// The new slots are unselected, so is the selection that getSelectedStart reports.
		mFirstSelectBackItem = null;
		startColumn = startIndex = endColumn = endIndex = -1;

		mEventsShows = new List[mDays];
		mEventsMap = new EventLayoutMap[mDays];

		for (int i = 0; i < mDays; i++) {
			mEventsShows[i] = new ArrayList<EventShow>();
			mEventsMap[i] = new EventLayoutMap();
			for (IEvent e : events[i]) {
				EventShow s = new EventShow(this, e, this, 0);
				mEventsShows[i].add(s);
				mEventsMap[i].putEvent(s);
			}
		}

		// Runs DayViewEventLayout so the new maps get their column bounds.
		layout();
	}

	/**
	 * 내부 이벤트 아이템들의 배치를 담당하는 클래스
	 */
	class DayViewEventLayout extends Layout {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets
		 * .Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets
		 * .Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) {
			// Columns share the width by integer division and the last one takes the remainder,
			// e.g. a width of 705 over 7 days gives six columns of 100 and a last one of 105.
			int w = getSize().x / mDays;

			int lastItemAdjust = getSize().x % mDays;

			if (mEventsMap != null) {
				for (int i = 0; i < mEventsMap.length; i++) {
					mEventsMap[i].setEventsBounds( i * w, i == mEventsMap.length - 1 ? w + lastItemAdjust : w);
				}
			}
		}
	}

	private PaintListener mPainterListener = new PaintListener() {
		public void paintControl(final PaintEvent e) {
			// The buffer is replaced only when the control has grown past it, so after shrinking
			// the larger image is reused.
			Image image = (Image) getData("double-buffer-image");
			if (image == null || image.getBounds().width < getSize().x
					|| image.getBounds().height < getSize().y) {
				if (image != null)
					image.dispose();
				image = new Image(e.display, getSize().x, getSize().y);
				setData("double-buffer-image", image);
			}

			GC imageGC = new GC(image);
			// Copying the event GC's colors and font makes drawing into the image match drawing on
			// the control.
			imageGC.setBackground(e.gc.getBackground());
			imageGC.setForeground(e.gc.getForeground());
			imageGC.setFont(e.gc.getFont());

			paintBackground(imageGC);

			e.gc.drawImage(image, 0, 0);
			// Only the GC is disposed here; the image stays for the next paint, and the dispose
			// listener frees it.
			imageGC.dispose();
		}
	};

	private MouseListener mMouseListener = new MouseListener() {

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			BackItem item = getBackgroundItem(e.x, e.y);
			if (item != null) {
				// selected(null, true) also clears the slots and nulls the anchor, so the pressed
				// slot must be marked and anchored after it; it also deselects every event item
				// and notifies the partner and the calendar view.
				clearBackgroundSelection();
				selected(null, true);
				item.setSelected(true);
				mFirstSelectBackItem = item;
				startColumn = item.column;
				startIndex = item.index;
				endColumn = startColumn;
				endIndex = startIndex;
			}
			redrawRequest();
		}

		public void mouseUp(MouseEvent e) {
		}

	};

	/**
	 * Repaints 100 ms later on the UI thread; the disposed check is needed because the widget can
	 * be gone when the timer fires.
	 */
	private void redrawRequest() {
		getDisplay().timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (!isDisposed())
					redraw();
			}
		});
	}

	private void clearBackgroundSelection() {
		// Unmarks every slot and drops the anchor, so a drag selects nothing until the next press.
		for (BackItem[] item : mBackItems) {
			for (BackItem backItem : item) {
				backItem.setSelected(false);
			}
		}
		mFirstSelectBackItem = null;
		if (!isDisposed())
			redraw();
	}

	private BackItem getBackgroundItem(int x, int y) {
		// The column comes from x alone and the slot from y alone, e.g. y = 95 falls in slot 3,
		// which spans 90 to 119.
		int column = getColumn(x);
		BackItem curItem = null;
		// A drag left of the control gives a negative column.
		if (mBackItems != null && column >= 0 && column < mBackItems.length) {
			for (BackItem backItem : mBackItems[column]) {
				if (backItem.isIn(x, y)) {
					curItem = backItem;
					break;
				}
			}
		}
		return curItem;
	}

	private int getColumn(int x) {
		// Integer division by the column width, e.g. x = 250 on a 700-pixel, 7-day view gives
		// column 2.
		return x / (getSize().x / this.mDays);
	}

	/**
	 * Sets flag b from slot begin in column bw through slot end in column ew, taking whole columns
	 * in between; both ends are inclusive, and BACKGROUND_ITEM_NUMBER as end means through the
	 * last slot, since the loops stop at the grid edges.
	 */
	private void setSelection(int begin, int end, int bw, int ew, boolean b) {
		for (int i = bw; i <= ew && i < this.mDays; i++) {
			int bd;
			if (i == bw)
				bd = begin;
			else
				bd = 0;
			int ed;
			if (i == ew)
				ed = end;
			else
				ed = BACKGROUND_ITEM_NUMBER;
			for (int j = bd; j <= ed && j < BACKGROUND_ITEM_NUMBER; j++)
				mBackItems[i][j].setSelected(b);
		}
	}

	private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {

		public void mouseMove(MouseEvent e) {
			// Only drags with the first or third mouse button change the selection.
			if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) != 0) {

				BackItem item = getBackgroundItem(e.x, e.y);

				// A drag without an anchor, begun where no slot was hit, selects nothing.
				if (item != null && mFirstSelectBackItem != null) {

					// Pointer still on the anchor slot: the range set by the press stays.
					if (mFirstSelectBackItem == item) {

					} else {

						int bc, ec, begin, end;

						// Orders by column first: begin is the slot in the earlier column and end
						// the slot in the later one, whichever was pressed; within one column the
						// two indices are sorted instead.
						if (item.column > mFirstSelectBackItem.column) {
							bc = mFirstSelectBackItem.column;
							ec = item.column;
							begin = mFirstSelectBackItem.index;
							end = item.index;
						} else if (item.column < mFirstSelectBackItem.column) {
							bc = item.column;
							ec = mFirstSelectBackItem.column;
							begin = item.index;
							end = mFirstSelectBackItem.index;
						} else {
							bc = item.column;
							ec = item.column;
							if (item.index > mFirstSelectBackItem.index) {
								begin = mFirstSelectBackItem.index;
								end = item.index;
							} else {
								begin = item.index;
								end = mFirstSelectBackItem.index;
							}
						}

						// Clears everything before the range, marks the range, then clears
						// everything after it. E.g. anchor (1, 10) dragged to (3, 4) marks column
						// 1 slots 10 to 47, all of column 2, and column 3 slots 0 to 4.
						setSelection(0, begin, 0, bc, false);
						setSelection(begin, end, bc, ec, true);
						setSelection(end + 1, BACKGROUND_ITEM_NUMBER, ec,
								mDays - 1, false);
						redrawRequest();

						startColumn = bc;
						startIndex = begin;
						endColumn = ec;
						endIndex = end;

					}
				}

			}
		}

	};

	private void initBackupGroundItems() {
		// Each slot's top edge is fixed at index × 30 pixels when it is created.
		mBackItems = new BackItem[mDays][BACKGROUND_ITEM_NUMBER];
		for (int j = 0; j < mDays; j++) {
			mBackItems[j] = new BackItem[BACKGROUND_ITEM_NUMBER];
			for (int i = 0; i < BACKGROUND_ITEM_NUMBER; i++) {
				mBackItems[j][i] = new BackItem(j, i);
			}
		}
	}

	private void paintBackground(GC gc) {
		if (this.mBackItems != null) {
			for (BackItem[] item : mBackItems) {
				for (BackItem backItem : item) {
					backItem.paint(gc);
				}
			}
		}
		// A line at the left edge of every column, the first included, down to TOTAL_HEIGHT.
		int w = getSize().x / this.mDays;
		for (int i = 0; i < this.mDays; i++) {
			gc.drawLine(w * i, 0, w * i, TOTAL_HEIGHT);
		}
	}

	private class BackItem {
		int column, index;
		int y;
		boolean selected;

		void setSelected(boolean b) {
			this.selected = b;
		}

		/**
		 * Tests only the vertical band [y, y + 30); the caller has already matched the column.
		 */
		public boolean isIn(int x, int y2) {
			int d = y2 - y;
			if (d < BACKGROUND_ITEM_HEIGHT && d >= 0)
				return true;
			return false;
		}

		BackItem(int column, int index) {
			this.column = column;
			this.index = index;
			this.y = index * BACKGROUND_ITEM_HEIGHT;
		}

		public void paint(GC gc) {
			Display display = getDisplay();
			int w = getSize().x / mDays;
			int h = BACKGROUND_ITEM_HEIGHT;
			int x = w * column;
			// The last column stretches to the right edge, matching the wider last column that the
			// layout gives.
			if (mDays == column + 1)
				w = getSize().x - x;
			if (selected) {
				gc.setBackground(Res
						.getColor("calendarOneViewSelectBackground"));
			} else {
				gc.setBackground(Res
						.getColor("calendarOneViewDefaultBackground"));
			}

			gc.fillRectangle(x, y, w, h);
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			gc.drawLine(x, y, x + w, y);
		}
	}

	// event handler for EventShow

	@Override
	public void mouseDoubleClick(EventShow event) {
		calendarView.doubleClicked(event);
	}

	@Override
	public void addSelected(EventShow eventShow, boolean forward) {
		clearBackgroundSelection();
		// The partner is called with forward false, so it neither calls back nor notifies the
		// calendar view a second time.
		if (forward && parter != null)
			parter.addSelected(eventShow, false);
		if (forward)
			calendarView.selectionChange();
	}

	@Override
	public void selected(EventShow eventShow, boolean forward) {
		clearBackgroundSelection();

		// A null eventShow deselects every item.
		for (List<EventShow> events : mEventsShows) {
			for (EventShow e : events) {
				if (eventShow != e) {
					e.setSelected(false);
				}
			}
		}

		if (forward && parter != null)
			parter.selected(eventShow, false);
		if (forward)
			calendarView.selectionChange();
	}

	IEventShowContainer parter;

	@Override
	public void setParter(IEventShowContainer parter) {
		this.parter = parter;
	}

	@Override
	public EventShow[] getSelection() {
		ArrayList<EventShow> events = new ArrayList<EventShow>();
		for (List<EventShow> eventList : mEventsShows) {
			for (EventShow e : eventList) {
				if (e.isSelected()) {
					events.add(e);
				}
			}
		}
		return events.toArray(new EventShow[events.size()]);
	}

	/**
	 * Selected slot range as column and slot index; -1 means no selection.
	 */
	private int startColumn = -1, startIndex = -1;
	private int endColumn = -1, endIndex = -1;

	// event 생성을 위한 structured selection
	public Long getSelectedStart() {
		if (startIndex >= 0 && startColumn >= 0) {
			// Whole days plus 30 minutes per slot, e.g. column 2, slot 19 gives 172,800,000 +
			// 34,200,000 = 207,000,000 ms.
			long time = startColumn * 86400000L;
			time += startIndex * 3600000L / 2L;
			return time;
		} else {
			return null;
		}
	}

	// event 생성을 위한 structured selection
	public Long getSelectedEnd() {
		if (endIndex >= 0 && endColumn >= 0) {
			long time = endColumn * 86400000L;
			// The end is the bottom of the last slot, so slot 19 ends at 20 × 30 minutes, 10 hours
			// into the day.
			time += (endIndex + 1) * 3600000L / 2L;
			return time;
		} else {
			return null;
		}
	}
}
