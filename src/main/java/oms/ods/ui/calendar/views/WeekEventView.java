/*
 * Shows the events that touch one Sunday-to-Saturday week as horizontal bars in a vertically
 * scrolling area, one column per day. refresh finds the week bounds, resets per-day occupancy, and
 * turns each event into an EventShow with a start column, a span in days and a level chosen
 * first-fit, so bars that share a day never share a level. The inner layout places each bar by
 * column and level, and the height it computes from the highest level sets the scroll extent.
 * Selecting a bar clears the others and is forwarded to a partner container and to the calendar
 * view.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class WeekEventView extends ScrolledComposite implements IEventShowContainer {

	private int mDays;

	private List<EventShow> mEvents;

	public static final int ONE_WEEK_DAYS = 7;

	/**
	 * 86,400,000 fits in an int, so the product does not overflow before it is widened to long.
	 */
	private static final long ONE_DAY_MINI_SECOND = 24 * 60 * 60 * 1000;

	/**
	 * Inner content composite that holds the bars and is painted with the day columns.
	 */
	Composite comp;
	BackItem[] mBackItems;
	/**
	 * Highest level given to any bar since the last refresh; drives the content height.
	 */
	int mMaxEventLevel = 0;

	ICalendarView calendarView;

	public WeekEventView(long date, int days,
			ArrayList<IEvent> events, ICalendarView calendarView,
			Composite parent, int style) {
		super(parent, SWT.V_SCROLL);
		this.mDays = days;
		this.calendarView = calendarView;
		this.mEvents = new ArrayList<EventShow>();
		setLayout(new FormLayout());
		setExpandHorizontal(true);
		setExpandVertical(true);
		setAlwaysShowScrollBars(true);
		// comp must exist before refresh, which creates bars in it and measures it.
		comp = new Composite(this, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.height = 1;
		data.width = 1;
		comp.setLayoutData(data);
		comp.setLayout(new DayViewEventLayout());
		comp.addPaintListener(mPainterListener);
		refresh(date, days, events);
		setContent(comp);
		// The minimum size sets the scroll extent, so levels that do not fit bring in scrolling.
		setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * DAY_OF_WEEK counts Sunday as 1, so the week starts on Sunday, e.g. a Wednesday (4) moves
	 * back 3 days. The start is at midnight of that day, and the end is 7 days later.
	 */
	void refresh(long date, int days, ArrayList<IEvent> events) {
		mMaxEventLevel = 0;

		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(date);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
		currentCalendar.add(Calendar.DAY_OF_YEAR, -dayOfWeek + 1);
		long firtDayDateTime = currentCalendar.getTimeInMillis();
		currentCalendar.add(Calendar.DAY_OF_YEAR, 7);

		long lastDayDateTime = currentCalendar.getTimeInMillis();

		mDays = days;

		// Fresh per-day records, so levels are assigned from scratch for the new event set.
		mBackItems = new BackItem[mDays];
		for (int i = 0; i < this.mDays; i++) {
			mBackItems[i] = new BackItem(0, i);
		}

		for (EventShow e : mEvents) {
			e.dispose();
		}
		mEvents.clear();
		if (events != null) {
			for (IEvent e : events) {
				mEvents.add(createEventDayShow(e, firtDayDateTime,
						lastDayDateTime));
			}
		}
		setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		comp.layout();
		layout();
	}

	/**
	 * 이벤트를 구현하기 위한 메소드
	 * 
	 * @param event
	 *            보여주고자 하는 이벤트
	 * @param firtDayDateTime
	 *            첫째날
	 * @param lastDayDateTime
	 *            마지막날
	 * @return 보여주고자 하는 이벤트를 감싸고 있는 이벤트 아이템
	 */
	EventShow createEventDayShow(IEvent event, long firtDayDateTime,
			long lastDayDateTime) {
		// The shown part is clipped to the week, so an event that starts before Sunday starts at
		// column 0.
		long showStartTime = firtDayDateTime > event.getEventStart() ? firtDayDateTime
				: event.getEventStart();

		long showEndTime = lastDayDateTime < event.getEventEnd() ? lastDayDateTime
				: event.getEventEnd();

		int span;

		// A zero-length event still occupies one day.
		if (showEndTime == showStartTime) {
			span = 1;
		} else {
			Calendar calStart = Calendar.getInstance();
			calStart.setTimeInMillis(showStartTime);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(showEndTime);

			// Counts calendar days from start to end; across a new year the start year's day count
			// is added, e.g. Dec 30 to Jan 2 in a 365-day year gives 2 - 364 + 365 = 3.
			span = calEnd.get(Calendar.DAY_OF_YEAR)
					- calStart.get(Calendar.DAY_OF_YEAR);
			// the shown range crosses the new year
			if (calEnd.get(Calendar.YEAR) != calStart.get(Calendar.YEAR)) {
				span += calStart.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			// An end exactly at midnight does not occupy that day, e.g. Monday 09:00 to Wednesday
			// 00:00 gives 2, minus 1, plus 1 = 2 days; the clipped week end, a midnight, is
			// handled the same way.
			if (calEnd.get(Calendar.HOUR_OF_DAY) == 0
					&& calEnd.get(Calendar.MINUTE) == 0
					&& calEnd.get(Calendar.SECOND) == 0
					&& calEnd.get(Calendar.MILLISECOND) == 0) {
				span--;
			}
			span++;
		}

		// Whole days from the week start to the shown start, e.g. Tuesday 10:00 gives 2.
		int first = (int) ((showStartTime - firtDayDateTime) / ONE_DAY_MINI_SECOND);

		EventShow e = new EventShow(this, event, comp, 0);

		e.row = 0;
		e.startColumn = first % ONE_WEEK_DAYS;
		e.length = span;
		// Reserves the level in the day records as a side effect, so call order decides which bar
		// gets the lower level.
		e.index = computeShowEventLevel(e.startColumn, e.length);

		if (e.index > mMaxEventLevel) {
			mMaxEventLevel = e.index;
		}

		return e;
	}

	/**
	 * 이벤트가 들어갈 라인 구현을 위한 메소드
	 * 
	 * @param start
	 *            시작 라인
	 * @param length
	 *            길이
	 * @return 라인번호
	 */
	int computeShowEventLevel(int start, int length) {
		// First-fit: takes the lowest level free on every covered day, else opens a new level
		// below the deepest, and marks it FILLED on each covered day, padding shorter lists with
		// EMPTY; days from 7 on are skipped. E.g. covering days 2 to 4 where only day 3 holds
		// [FILLED] gives level 1, and day 2 becomes [EMPTY, FILLED].
		int eventLevel = 0;
		int maxLevel = 0;

		for (int i = 0; i < length; i++) {
			if (start + i >= ONE_WEEK_DAYS)
				break;
			if (maxLevel < mBackItems[start + i].bunks.size())
				maxLevel = mBackItems[start + i].bunks.size();
		}

		if (maxLevel > 0) {
			// flags[level] becomes 1 when any covered day has that level filled.
			int[] flags = new int[maxLevel];
			Arrays.fill(flags, 0);
			for (int level = 0; level < flags.length; level++) {
				for (int i = 0; i < length; i++) {
					if (start + i >= ONE_WEEK_DAYS)
						break;
					if (mBackItems[start + i].bunks.size() > level
							&& mBackItems[start + i].bunks.get(level) == BackItem.FILLED) {
						flags[level] = 1;
						break;
					}
				}
			}

			for (int pos = 0; pos < flags.length; pos++) {
				if (flags[pos] == 0) {
					for (int i = 0; i < length; i++) {
						if (start + i >= ONE_WEEK_DAYS)
							break;
						if (pos >= mBackItems[start + i].bunks.size()) {
							while (pos > mBackItems[start + i].bunks.size()) {
								mBackItems[start + i].bunks
										.add(BackItem.EMPTY);
							}
							mBackItems[start + i].bunks.add(BackItem.FILLED);
						} else {
							mBackItems[start + i].bunks.set(pos,
									BackItem.FILLED);
						}
					}
					return pos;
				}
			}

			// Every existing level is taken, so the bar goes one below the deepest.
			eventLevel = flags.length;

			for (int i = 0; i < length; i++) {
				if (start + i >= ONE_WEEK_DAYS)
					break;
				while (eventLevel > mBackItems[start + i].bunks.size()) {
					mBackItems[start + i].bunks.add(BackItem.EMPTY);
				}
				mBackItems[start + i].bunks.add(BackItem.FILLED);
			}

			return eventLevel;

		} else {
			// No covered day has any level yet, so the bar takes level 0.
			for (int i = 0; i < length; i++) {
				if (start + i >= ONE_WEEK_DAYS)
					break;
				mBackItems[start + i].bunks.add(BackItem.FILLED);
			}
			return eventLevel;
		}
	}

	class DayViewEventLayout extends Layout {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets
		 * .Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			// E.g. levels 0 to 2 give 3 × 20 + 10 = 70 pixels; the width is left to the scrolled
			// composite, which expands horizontally.
			int h = (mMaxEventLevel + 1) * BackItem.HEIGHT;
			return new Point(SWT.DEFAULT, h + 10);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets
		 * .Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) {
			// Each bar sits at column × w and level × 20 and spans length columns, e.g. w = 100,
			// column 2, length 3, level 1 gives (200, 20, 300, 20).
			int w = composite.getBounds().width / mDays;
			int h = BackItem.HEIGHT;
			Rectangle rect = new Rectangle(0, 0, w, h);
			for (EventShow e : mEvents) {
				rect.x = e.startColumn * w;
				rect.y = e.index * h;
				rect.width = e.length * w;
				e.setBounds(rect);
			}
		}
	}

	private PaintListener mPainterListener = new PaintListener() {
		public void paintControl(final PaintEvent e) {
			e.gc.setBackground(Res
					.getColor("calendarWeekEventViewBackground"));
			e.gc.fillRectangle(0, 0, comp.getSize().x, comp.getSize().y);
			int w = comp.getSize().x / mDays;
			// Separator lines between days only, none at the left edge.
			for (int i = 1; i < mDays; i++) {
				e.gc.drawLine(w * i, 0, w * i, comp.getSize().y);
			}
		}
	};

	private class BackItem {

		int column, row;

		boolean selected, before, after, cur;

		long date;

		/**
		 * Occupancy of this day per level, EMPTY or FILLED, indexed by level.
		 */
		List<Integer> bunks;

		final static int EMPTY = 0;

		final static int FILLED = 1;

		void setSelected(boolean b) {
			this.selected = b;
		}

		public void setDate(long timeInMillis) {
			this.date = timeInMillis;
		}

		public void setCur(boolean b) {
			this.cur = b;
		}

		public void setAfter(boolean b) {
			this.after = b;
		}

		public void setBefore(boolean b) {
			this.before = b;
		}

		public boolean isIn(int x, int y2) {
			Rectangle rc = rect();
			return rc.contains(x, y2);
		}

		BackItem(int row, int column) {
			this.row = row;
			this.column = column;
			bunks = new ArrayList<Integer>();
		}

		public final static int HEIGHT = 20;

		Rectangle rect() {
			// Uses the size of the enclosing scrolled view, not of comp.
			int w = getSize().x / mDays;
			int h = getSize().y;
			int x = w * column;
			int y = h * row;

			return new Rectangle(x, y, w, h);
		}
	}

	// event handler for EventShow

	@Override
	public void mouseDoubleClick(EventShow event) {
		calendarView.doubleClicked(event);
	}

	@Override
	public void addSelected(EventShow eventShow, boolean forward) {
		// The partner is called with forward false, so it neither calls back nor notifies the
		// calendar view again.
		if (forward && parter != null)
			parter.addSelected(eventShow, false);
		if (forward)
			calendarView.selectionChange();
	}

	@Override
	public void selected(EventShow eventShow, boolean forward) {
		// Deselects every other bar; a null eventShow deselects all.
		for (EventShow e : mEvents) {
			if (eventShow != e) {
				e.setSelected(false);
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
		for (EventShow e : mEvents) {
			if (e.isSelected()) {
				events.add(e);
			}
		}
		return events.toArray(new EventShow[events.size()]);
	}

}
