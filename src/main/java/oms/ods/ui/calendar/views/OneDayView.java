/*
 * Paints one day as 48 background rows of 30 pixels each, one row per half hour, double-buffered
 * through an image kept in the widget's data. Pressing on a row anchors a range and dragging
 * extends it. The range is reported as millisecond offsets from the start of the day. Events are
 * shown as EventShow controls placed by an EventLayoutMap. Event selection is kept exclusive with
 * row selection and can be mirrored into a partner container, while the calendar view is told of
 * each user-driven change.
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

/**
 * 显示一天的内容
 * <p>
 * 管理一天的显示和选择
 * </p>
 */
class OneDayView extends Canvas implements IEventShowContainer {
	@Override
	public void mouseDoubleClick(EventShow event) {
		calendarView.doubleClicked(event);
	}

	@Override
	public void selected(EventShow eventShow, boolean forward) {
		// A row range and an event selection never coexist, and all other events are deselected;
		// when forward is true the partner is called with false so the mirror call does not bounce
		// back.
		clearBackgroundSelection();
		for (EventShow e : mEventsShow) {
			if (eventShow != e) {
				e.setSelected(false);
			}
		}
		if (forward && parter != null) {
			parter.selected(eventShow, false);
		}
		if (forward) {
			calendarView.selectionChange();
		}
	}

	@Override
	public void addSelected(EventShow eventShow, boolean forward) {
		clearBackgroundSelection();
		if (forward && parter != null) {
			parter.addSelected(eventShow, false);
		}
		if (forward) {
			calendarView.selectionChange();
		}
	}

	EventLayoutMap map;
	ICalendarView calendarView;

	/**
	 * 背景条目
	 */
	private class BackItem {
		void setSelected(boolean b) {
			this.selected = b;
		}

		boolean selected;
		int index;

		public boolean isIn(int x, int y) {
			// Only the vertical position counts: a row covers the half-open band from y to y+30,
			// so row 2 covers pixels 60 to 89.
			int d = y - this.y;
			if (d < BACKGROUND_ITEM_HEIGHT && d >= 0) {
				return true;
			}
			return false;
		}

		int y;

		BackItem(int index) {
			this.index = index;
			this.y = index * BACKGROUND_ITEM_HEIGHT;
		}

		public void paint(GC gc) {
			if (selected) {
				gc.setBackground(Res.getColor("calendarOneViewSelectBackground"));
			} else {
				gc.setBackground(Res.getColor("calendarOneViewDefaultBackground"));
			}
			gc.fillRectangle(0, y, getSize().x, BACKGROUND_ITEM_HEIGHT);
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			gc.drawLine(0, y, getSize().x, y);
		}
	}

	// 背景条目高度
	public static final int BACKGROUND_ITEM_HEIGHT = 30;
	// 背景项数
	public static final int BACKGROUND_ITEM_NUMBER = 24 * 2;
	private Display display;
	private List<EventShow> mEventsShow;
	private BackItem[] mBackItems;
	private BackItem mFirstSelectBackItem;
	private int startIndex = -1;
	private int endIndex = -1;
	IEventShowContainer parter;

	@Override
	public void setParter(IEventShowContainer parter) {
		this.parter = parter;
	}

	public OneDayView(List<IEvent> events, ICalendarView calendarView,
			Composite parent, int style) {
		super(parent, SWT.NO_BACKGROUND);
		this.calendarView = calendarView;
		mEventsShow = new ArrayList<EventShow>();
		setLayout(new DayViewEventLayout());
		display = getDisplay();
		initBackupGroundItems();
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

	void refresh(List<IEvent> events) {
		// Old EventShow controls are disposed before the map is rebuilt, so controls are not
		// leaked across refreshes.
		for (EventShow e : mEventsShow) {
			e.dispose();
		}
		mEventsShow.clear();
		map = new EventLayoutMap();
		if (events != null) {
			for (IEvent e : events) {
				EventShow s = new EventShow(this, e, this, SWT.NONE);
				mEventsShow.add(s);
				map.putEvent(s);
			}

		}
		// layout() runs DayViewEventLayout, which sets every event's bounds across the current
		// width.
		layout();
	}

	/**
	 * 事件布局
	 */
	class DayViewEventLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			return null;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			if (mEventsShow != null) {
				map.setEventsBounds(0, getSize().x);
			}
		}
	}

	/**
	 * 背景条目初始化
	 */
	private void initBackupGroundItems() {
		mBackItems = new BackItem[BACKGROUND_ITEM_NUMBER];
		for (int i = 0; i < BACKGROUND_ITEM_NUMBER; i++) {
			mBackItems[i] = new BackItem(i);
		}
	}

	/**
	 * 背景绘制
	 * 
	 * @param gc
	 */
	private void paintBackground(GC gc) {
		for (BackItem item : mBackItems) {
			item.paint(gc);
		}
	}

	private PaintListener mPainterListener = new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
			// The buffer is only recreated when it is smaller than the control, so shrinking
			// reuses the larger image; the dispose listener frees the last one.
			Image image = (Image) getData("double-buffer-image");
			if (image == null
					|| image.getBounds().width < OneDayView.this.getSize().x
					|| image.getBounds().height < OneDayView.this.getSize().y) {
				if (image != null)
					image.dispose();
				image = new Image(e.display, OneDayView.this.getSize().x,
						OneDayView.this.getSize().y);
				OneDayView.this.setData("double-buffer-image", image);
			}
			GC imageGC = new GC(image);
			imageGC.setBackground(e.gc.getBackground());
			imageGC.setForeground(e.gc.getForeground());
			imageGC.setFont(e.gc.getFont());
			// Only the background rows are drawn into the buffer before it is copied to the
			// screen.
			paintBackground(imageGC);
			e.gc.drawImage(image, 0, 0);
			imageGC.dispose();

		}
	};

	private MouseListener mMouseListener = new MouseListener() {

		@Override
		public void mouseUp(MouseEvent e) {
		}

		@Override
		public void mouseDown(MouseEvent e) {
			BackItem item = getBackgroundItem(e.x, e.y);
			if (item != null) {
				clearBackgroundSelection();
				// Pressing on a row first drops any event selection, notifying the partner and the
				// view, and then anchors a one-row range at that row.
				selected(null, true);
				item.setSelected(true);
				mFirstSelectBackItem = item;
				startIndex = mFirstSelectBackItem.index;
				endIndex = startIndex;
			}
			redrawRequest();
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
	};

	private void redrawRequest() {
		// The redraw is deferred by 100 ms, and the widget may be disposed before the timer fires,
		// hence the check.
		display.timerExec(100, new Runnable() {

			@Override
			public void run() {
				if (!isDisposed()) {
					redraw();
				}
			}
		});
	}

	private void clearBackgroundSelection() {
		for (BackItem item : mBackItems) {
			item.setSelected(false);
		}
		mFirstSelectBackItem = null;
		if (!isDisposed()) {
			redraw();
		}
	}

	private BackItem getBackgroundItem(int x, int y) {
		BackItem curItem = null;
		// Returns the first row whose band holds y; outside 0 to 1439 pixels no row matches and
		// null is returned.
		for (BackItem item : mBackItems) {
			if (item.isIn(x, y)) {
				curItem = item;
				break;
			}
		}
		return curItem;
	}

	private void setSelection(int begin, int end, boolean isSelected) {
		// The upper bound keeps calls such as setSelection(end + 1, 48, ...) inside the array.
		for (int j = begin; j <= end && j < BACKGROUND_ITEM_NUMBER; j++) {
			mBackItems[j].setSelected(isSelected);
		}
	}

	private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {
		@Override
		public void mouseMove(MouseEvent e) {
			// A drag counts only while button 1 or button 3 is held.
			if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) != 0) {
				BackItem item = getBackgroundItem(e.x, e.y);
				// A drag without an anchor, begun where no row was hit, selects nothing.
				if (item != null && mFirstSelectBackItem != null) {
					int begin = mFirstSelectBackItem.index;
					int end = mFirstSelectBackItem.index;
					// Worked example: anchor row 10, pointer on row 4 gives begin 4 and end 10;
					// rows 0 to 4 are cleared, then 4 to 10 are set, so begin ends up selected
					// because the set comes after the clear, and rows 11 to 47 are cleared.
					if (item.index > mFirstSelectBackItem.index) {
						begin = mFirstSelectBackItem.index;
						end = item.index;
					} else if (item.index < mFirstSelectBackItem.index) {
						begin = item.index;
						end = mFirstSelectBackItem.index;
					}
					setSelection(0, begin, false);
					setSelection(begin, end, true);
					setSelection(end + 1, BACKGROUND_ITEM_NUMBER, false);
					redrawRequest();
					startIndex = begin;
					endIndex = end;
				}
			}
		}
	};

	@Override
	public EventShow[] getSelection() {
		ArrayList<EventShow> events = new ArrayList<EventShow>();
		for (EventShow e : mEventsShow) {
			if (e.isSelected()) {
				events.add(e);
			}
		}
		return events.toArray(new EventShow[events.size()]);
	}

	public Long getSelectedStart() {
		if (startIndex >= 0) {
			// Each row is half an hour, so row 3 gives 3 × 3,600,000 / 2 = 5,400,000 ms, which is
			// 1:30.
			return startIndex * 3600000L / 2;
		}
		return null;
	}

	public Long getSelectedEnd() {
		if (endIndex >= 0) {
			// The end is exclusive: it is the end of the last row, so end row 3 gives 4 ×
			// 1,800,000 = 7,200,000 ms, which is 2:00.
			return (endIndex + 1) * 3600000L / 2;
		}
		return null;
	}
}
