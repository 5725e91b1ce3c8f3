/*
 * Shows one month as a grid of Sunday-first week rows and seven day columns: cell backgrounds are
 * painted on the canvas itself, while day titles, "show more" buttons and event bars are child
 * widgets. refresh rebuilds the grid for the month holding a given time, loads the events covering
 * the grid and cuts each into one bar per week row, stacked into levels kept in each cell's bunks
 * list; the layout then places titles, buttons and bars. Mouse press and drag select a row-major
 * range of cells, which getSelectedStart and getSelectedEnd turn into times. Event selection is
 * forwarded once to a partner container.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import oms.ods.res.Res;
import oms.ods.ui.ODSButton;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Widget;

class OneMonthView extends Canvas implements IEventShowContainer {

	/**
	 * Background cells indexed [week row][day column]; rebuilt together with the title and "show
	 * more" arrays on each refresh, so all three share the same dimensions.
	 */
	private BackItem[][] mBackItems;
	private DayDateTitle[][] mTitleButtons;
	private ShowMoreButton[][] mShowMoreButtons;
	private Display display;
	/**
	 * Cell where the current mouse press started; a drag extends the selection from it, and it is
	 * null when no press has set one.
	 */
	private BackItem mFirstSelectBackItem;
	private IEvent[] mEvents;
	private IEventLoader mEventLoader;
	/**
	 * One bar per event per week row it covers; disposed and replaced on each refresh.
	 */
	private List<EventShow> mEventShows;

	public static final int ONE_WEEK_DAYS = 7;
	/**
	 * 86,400,000 ms; the product still fits in an int before it is widened to long.
	 */
	private static final long ONE_DAY_MINI_SECOND = 1000 * 60 * 60 * 24;

	/**
	 * Week rows in the grid, taken from the WEEK_OF_MONTH of the month's last day, so between 4
	 * and 6; layout, hit testing and cell bounds all divide the height by it.
	 */
	private int mWeeks;

	/**
	 * Selected range in row-major order, from (startRow, startColumn) to (endRow, endColumn)
	 * inclusive; -1 means nothing is selected.
	 */
	private int startColumn = -1;
	private int startRow = -1;
	private int endColumn = -1;
	private int endRow = -1;

	ICalendarView calendarView;

	/**
	 * Field initializers run before the constructor body, so this listener and the others below
	 * exist before refresh creates the buttons that use them.
	 */
	private SelectionListener mShowMoreButtonSelectionListener = new SelectionListener() {

		// Finds the clicked button by identity and opens view 1 for that cell's day; break leaves
		// only the inner loop, but each button sits in one cell, so at most one change is
		// requested.
		private void selectButton(Widget widget) {
			for (int i = 0; i < mShowMoreButtons.length; i++) {
				for (int j = 0; j < mShowMoreButtons[i].length; j++) {
					if (mShowMoreButtons[i][j] == widget) {
						calendarView.changeView(1,
								mBackItems[i][j].date);
						break;
					}
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			selectButton(e.widget);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			selectButton(e.widget);
		}
	};

	/**
	 * Triangle button shown at a cell's lower right corner when more bars are stacked there than
	 * fit; grey at rest, yellow when hovered or selected.
	 */
	class ShowMoreButton extends ODSButton {

		final static int WIDTH = 10;
		final static int HEIGHT = 10;

		public ShowMoreButton(Composite parent, int style) {
			super(parent, style);

			this.setDefaultTop(Operator.getColor(192, 192, 192));
			this.setDefaultBottom(Operator.getColor(192, 192, 192));

			this.setHoveredTop(Operator.getColor(255, 255, 128));
			this.setHoveredBottom(Operator.getColor(255, 255, 128));

			this.setSelectedTop(Operator.getColor(255, 255, 128));
			this.setSelectedBottom(Operator.getColor(255, 255, 128));

			this.setRegionImage("calendar_month_triangle.png");

			this.addSelectionListener(mShowMoreButtonSelectionListener);
		}

	}

	public OneMonthView(long date, IEventLoader eventLoader,
			ICalendarView calendarView, Composite parent, int style) {
		// SWT.NO_BACKGROUND keeps the platform from clearing the canvas before each paint, so the
		// paint listener's buffered image has to cover the whole area.
		super(parent, SWT.NO_BACKGROUND);

		this.mEventLoader = eventLoader;
		this.calendarView = calendarView;
		this.setLayout(new DayViewEventLayout());
		display = this.getDisplay();
		this.addPaintListener(mPainterListener);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The paint listener's last buffer image goes with the view.
				Image image = (Image) getData("double-buffer-image");
				if (image != null)
					image.dispose();
			}
		});
		this.addMouseListener(mMouseListener);
		this.addMouseMoveListener(mMouseMoveListener);

		// Called last, once the layout and listeners are attached, since refresh lays out the
		// children and schedules a redraw.
		refresh(date);
	}

	void refresh(long date) {
		// The grid's weeks start on Sunday, so weeks are counted as in the US, whatever the user's
		// locale.
		Calendar currentCalendar = Calendar.getInstance(Locale.US);
		// Month of the present moment, read before the calendar moves to the given date; it
		// decides whether the given day is marked current.
		int curMonth = currentCalendar.get(Calendar.MONTH);

		currentCalendar.setTimeInMillis(date);
		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		// day and week locate the given date's cell: DAY_OF_WEEK 1 is Sunday, matching column 0,
		// and WEEK_OF_MONTH 1 is row 0.
		int day = currentCalendar.get(Calendar.DAY_OF_WEEK);
		int week = currentCalendar.get(Calendar.WEEK_OF_MONTH);

		Calendar firstDayCalednar = Calendar.getInstance();
		firstDayCalednar.set(year, month, 1, 0, 0, 0);
		// Clearing milliseconds makes the grid start an exact midnight, which the whole-day
		// divisions in createShowEvents and the selection getters rely on.
		firstDayCalednar.set(Calendar.MILLISECOND, 0);
		int firstDayOfWeek = firstDayCalednar.get(Calendar.DAY_OF_WEEK);

		int days = Utils.getMonthDays(year, month);
		Calendar lastDayCalednar = Calendar.getInstance(Locale.US);
		lastDayCalednar.set(year, month, days, 0, 0, 0);
		lastDayCalednar.set(Calendar.MILLISECOND, 0);
		int lastDayOfWeek = lastDayCalednar.get(Calendar.DAY_OF_WEEK);
		// Must be set before initBackupGroundItems, which sizes the arrays by it. Example: a
		// 31-day month starting on Friday ends on the Sunday of its sixth week, so mWeeks is 6.
		mWeeks = lastDayCalednar.get(Calendar.WEEK_OF_MONTH);

		initBackupGroundItems();
		// The new cells are unselected, so is the selection that getSelectedStart reports.
		mFirstSelectBackItem = null;
		startColumn = startRow = endColumn = endRow = -1;

		// Going back firstDayOfWeek days lands on the Saturday before the grid; one more day is
		// the first Sunday, and the loop adds a day before filling each cell. Example: a month
		// starting on Wednesday (4) steps back four days, so row 0 columns 0 to 2 hold the
		// previous month's last Sunday to Tuesday.
		firstDayCalednar.add(Calendar.DAY_OF_YEAR, -firstDayOfWeek);
		firtDayDateTime = firstDayCalednar.getTimeInMillis()
				+ ONE_DAY_MINI_SECOND;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
		for (int i = 0; i < mWeeks; i++) {
			for (int j = 0; j < ONE_WEEK_DAYS; j++) {

				firstDayCalednar.add(Calendar.DAY_OF_YEAR, 1);
				mBackItems[i][j].setDate(firstDayCalednar.getTimeInMillis());

				mTitleButtons[i][j]
						.setDate(firstDayCalednar.getTimeInMillis());
				mTitleButtons[i][j].setText(dateFormat.format(firstDayCalednar
						.getTime()));

				// Only the given date's cell is marked, and only when its month field equals the
				// present month.
				if (i == week - 1 && j == day - 1) {
					mBackItems[i][j].setCur(curMonth == month);
					mTitleButtons[i][j].setCurrent(curMonth == month);
				}

				if (i == 0 && j < firstDayOfWeek - 1) {
					mBackItems[i][j].setBefore(true);
				}
				// Example: a month ending on Thursday (5) marks columns 5 and 6, Friday and
				// Saturday, of the last row as the next month.
				if (i == mWeeks - 1 && j >= lastDayOfWeek) {
					mBackItems[i][j].setAfter(true);
				}
			}
		}

		// After the loop the calendar sits on the last cell's midnight, so this is one day later,
		// the end of the grid; events are loaded for the whole grid, including the neighbouring
		// months' days.
		lastDayDateTime = firstDayCalednar.getTimeInMillis()
				+ OneMonthView.ONE_DAY_MINI_SECOND;
		this.mEvents = mEventLoader.loadEvent(firtDayDateTime, lastDayDateTime);
		// Old bars are child widgets and must be disposed; the new cells start with empty bunks,
		// so stacking starts over.
		if (this.mEventShows != null) {
			for (EventShow e : mEventShows) {
				e.dispose();
			}
			this.mEventShows.clear();
		} else {
			this.mEventShows = new ArrayList<EventShow>();
		}

		if (mEvents != null) {
			for (int i = 0; i < mEvents.length; i++)
				mEventShows.addAll(createShowEvents(mEvents[i]));
		}

		// Layout comes before the redraw so bars and buttons have bounds for the new grid.
		layout();
		redrawRequest();
	}

	/**
	 * Finds the lowest stacking level free in every cell a bar covers in one row, marks it FILLED
	 * in those cells and returns it; columns past Saturday are ignored. Each bunks list has one
	 * entry per level, EMPTY or FILLED, so its size is how many levels the cell uses.
	 */
	int computeShowEventLevel(int row, int start, int length) {
		int eventLevel = 0;

		int maxLevel = 0;
		for (int i = 0; i < length; i++) {
			if (start + i >= ONE_WEEK_DAYS)
				break;

			if (maxLevel < this.mBackItems[row][start + i].bunks.size()) {
				maxLevel = this.mBackItems[row][start + i].bunks.size();
			}
		}

		if (maxLevel > 0) {
			// flags[level] becomes 1 when any covered cell has that level FILLED.
			int[] flags = new int[maxLevel];
			Arrays.fill(flags, 0);
			for (int level = 0; level < flags.length; level++) {
				for (int i = 0; i < length; i++) {
					if (start + i >= ONE_WEEK_DAYS)
						break;

					if (this.mBackItems[row][start + i].bunks.size() <= level)
						continue;

					if (this.mBackItems[row][start + i].bunks.get(level) == BackItem.FILLED) {
						flags[level] = 1;
						break;
					}
				}
			}

			// The first level with flag 0 is taken, padding shorter lists with EMPTY up to it.
			// Example: cells [FILLED, EMPTY] and [] give flags [1, 0], so level 1 is used and the
			// lists become [FILLED, FILLED] and [EMPTY, FILLED].
			for (int pos = 0; pos < flags.length; pos++) {
				if (flags[pos] == 0) {
					for (int i = 0; i < length; i++) {
						if (start + i >= ONE_WEEK_DAYS)
							break;

						if (pos >= this.mBackItems[row][start + i].bunks.size()) {
							while (pos > this.mBackItems[row][start + i].bunks
									.size()) {
								this.mBackItems[row][start + i].bunks
										.add(BackItem.EMPTY);
							}
							this.mBackItems[row][start + i].bunks
									.add(BackItem.FILLED);
						} else {
							this.mBackItems[row][start + i].bunks.set(pos,
									BackItem.FILLED);
						}
					}
					return pos;
				}
			}

			// Every existing level is taken somewhere, so a new level at maxLevel opens. Example:
			// cells [FILLED] and [FILLED, FILLED] give level 2, leaving [FILLED, EMPTY, FILLED]
			// and [FILLED, FILLED, FILLED].
			eventLevel = flags.length;
			for (int i = 0; i < length; i++) {
				if (start + i >= ONE_WEEK_DAYS)
					break;

				while (eventLevel > this.mBackItems[row][start + i].bunks.size()) {
					this.mBackItems[row][start + i].bunks.add(BackItem.EMPTY);
				}
				this.mBackItems[row][start + i].bunks.add(BackItem.FILLED);
			}
		} else {
			// No covered cell has any level yet, so level 0 is used.
			for (int i = 0; i < length; i++) {
				if (start + i >= ONE_WEEK_DAYS)
					break;

				this.mBackItems[row][start + i].bunks.add(BackItem.FILLED);
			}
		}

		return eventLevel;
	}

	/**
	 * Clips the event to the grid, counts the days it touches, then builds one bar per week row,
	 * each with its row, start column, length and stacking level.
	 */
	private List<EventShow> createShowEvents(IEvent event) {
		List<EventShow> show = new ArrayList<EventShow>();

		// Clipping to [firtDayDateTime, lastDayDateTime] keeps bars from starting before the first
		// cell or running past the last.
		long showStartTime = (this.firtDayDateTime > event.getEventStart()) ? this.firtDayDateTime
				: event.getEventStart();
		long showEndTime = (this.lastDayDateTime < event.getEventEnd()) ? this.lastDayDateTime
				: event.getEventEnd();

		// compute the duration days
		int span;
		// A zero-length event still takes one day.
		if (showEndTime == showStartTime) {
			span = 1;
		} else {
			Calendar calStart = Calendar.getInstance();
			calStart.setTimeInMillis(showStartTime);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(showEndTime);
			span = calEnd.get(Calendar.DAY_OF_YEAR)
					- calStart.get(Calendar.DAY_OF_YEAR);
			// the shown range crosses the new year
			if (calEnd.get(Calendar.YEAR) != calStart.get(Calendar.YEAR)) {
				// Example: Dec 30 to Jan 2 at noon, in a 365-day year, gives 2 - 364 + 365 + 1 = 4
				// days.
				span += calStart.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			// An end exactly at midnight is exclusive: 10:00 on the 3rd to 00:00 on the 5th gives
			// 2 - 1 + 1 = 2 days.
			if (calEnd.get(Calendar.HOUR_OF_DAY) == 0
					&& calEnd.get(Calendar.MINUTE) == 0
					&& calEnd.get(Calendar.SECOND) == 0
					&& calEnd.get(Calendar.MILLISECOND) == 0)
				span--;
			span++;
		}

		// Cell index of the first shown day, so first / 7 is its row and first % 7 its column.
		int first = (int) ((showStartTime - this.firtDayDateTime) / ONE_DAY_MINI_SECOND);
		int weekDayOffset = CalendarUtils.getWeekDay(showStartTime) - 1;
		// Rows touched, rounded up: with a weekday offset of 5 and a span of 4, (4 + 6 + 5) / 7 is
		// 2.
		int rows = (span + ONE_WEEK_DAYS - 1 + weekDayOffset) / ONE_WEEK_DAYS;
		int startRow = first / ONE_WEEK_DAYS;

		if (rows == 1) {
			EventShow e = new EventShow(this, event, this, SWT.NONE);
			e.row = startRow;
			e.startColumn = first % ONE_WEEK_DAYS;
			e.length = span;
			e.index = computeShowEventLevel(e.row, e.startColumn, e.length);
			show.add(e);
			return show;
		}

		for (int i = 0; i < rows; i++) {

			EventShow e = new EventShow(this, event, this, SWT.NONE);
			e.row = startRow + i;

			// With two or more rows, the first bar runs from its start column to Saturday and the
			// last from Sunday over the remaining days. Example: first 12 and span 4 give a row 1
			// bar at column 5 of length 2 and a row 2 bar at column 0 of length 4 + 12 - 14 = 2.
			if (i == 0 || i == rows - 1) {
				if (i == 0) {
					e.startColumn = first % ONE_WEEK_DAYS;
					e.length = ONE_WEEK_DAYS - e.startColumn;

				}

				if (i == rows - 1) {
					e.startColumn = 0;
					e.length = span + first - (i + startRow) * ONE_WEEK_DAYS;
				}
			} else {
				e.startColumn = 0;
				e.length = ONE_WEEK_DAYS;
			}

			e.index = computeShowEventLevel(e.row, e.startColumn, e.length);
			show.add(e);
		}

		return show;
	}

	class DayViewEventLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			return null;
		}

		protected void layout(Composite composite, boolean flushCache) {
			// Columns use integer division; the leftover pixels go to the last column.
			final int w = getSize().x / ONE_WEEK_DAYS;
			final int h = getSize().y / mWeeks;
			final int lastItemAdjust = getSize().x % ONE_WEEK_DAYS;

			// Bar rows that fit under the title, less one kept for the "show more" button: a
			// 100-pixel row gives (100 - 20) / 20 - 1 = 3.
			int maxShowEventLevel = (h - TITLE_BAR_HEIGHT) / SHOW_EVENT_HEIGHT
					- 1;

			Rectangle rect = new Rectangle(0, 0, ShowMoreButton.WIDTH,
					ShowMoreButton.HEIGHT);
			for (int i = 0; i < mWeeks; i++) {
				rect.y = h * (i + 1) - ShowMoreButton.HEIGHT - 3;
				for (int j = 0; j < ONE_WEEK_DAYS; j++) {

					mTitleButtons[i][j].setBounds(w * j, i * h,
							(j == ONE_WEEK_DAYS - 1) ? w + lastItemAdjust : w,
							TITLE_BAR_HEIGHT);

					rect.x = (j + 1) * w - ShowMoreButton.WIDTH - 3;
					// bunks size counts every level up to the cell's highest, EMPTY padding
					// included; with 100-pixel rows the button appears once a cell has four
					// levels.
					if (mBackItems[i][j].bunks.size() > maxShowEventLevel) {
						mShowMoreButtons[i][j].setVisible(true);
						mShowMoreButtons[i][j].setBounds(rect);
					} else {
						mShowMoreButtons[i][j].setVisible(false);
					}

				}
			}

			rect.height = SHOW_EVENT_HEIGHT;
			for (EventShow show : mEventShows) {

				rect.x = show.startColumn * w;
				int yOffset = show.index * SHOW_EVENT_HEIGHT + TITLE_BAR_HEIGHT;
				// Bars are hidden when they and one more bar height would pass the row bottom:
				// with 100-pixel rows levels 0 to 2 show and level 3 up are hidden, matching the
				// button above.
				if (yOffset + SHOW_EVENT_HEIGHT + TITLE_BAR_HEIGHT > h) {
					show.setVisible(false);
					continue;
				}

				show.setVisible(true);

				rect.y = show.row * h + yOffset;
				rect.width = show.length * w;
				// Bars reaching the last column take its leftover width, like the title buttons.
				if (rect.x + rect.width > w * (ONE_WEEK_DAYS - 1)) {
					rect.width += lastItemAdjust;
				}

				show.setBounds(rect);
			}
		}

	}

	/**
	 * Draws the cell backgrounds into an image kept under the widget data key
	 * "double-buffer-image", then copies it to the screen in one step; the image is recreated only
	 * when the control outgrows it. Child widgets paint themselves.
	 */
	private PaintListener mPainterListener = new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
			Image image = (Image) getData("double-buffer-image");
			if (image == null
					|| (image.getBounds().width < getSize().x || image
							.getBounds().height < getSize().y)) {
				if (image != null)
					image.dispose();
				image = new Image(e.display, getSize().x, getSize().y);
				setData("double-buffer-image", image);
			}
			// The image GC copies the paint GC's colors and font and is disposed after the copy,
			// since it holds a platform resource.
			GC imageGC = new GC(image);
			imageGC.setBackground(e.gc.getBackground());
			imageGC.setForeground(e.gc.getForeground());
			imageGC.setFont(e.gc.getFont());

			paintBackground(imageGC);

			e.gc.drawImage(image, 0, 0);

			imageGC.dispose();
		}

	};

	private MouseListener mMouseListener = new MouseListener() {
		@Override
		public void mouseDoubleClick(MouseEvent e) {

		}

		@Override
		public void mouseDown(MouseEvent e) {
			// A press clears all cell and bar selection, telling the partner and the calendar view
			// through selected(null, true), then makes the pressed cell both the anchor and a
			// one-day selection.
			BackItem item = getBackgroundItem(e.x, e.y);
			if (item != null) {
				clearBackgroundSelection();
				selected(null, true);

				item.setSelected(true);
				mFirstSelectBackItem = item;

				startColumn = item.column;
				startRow = item.row;
				endColumn = startColumn;
				endRow = startRow;
			}
			redrawRequest();
		}

		@Override
		public void mouseUp(MouseEvent e) {
		}
	};

	private void redrawRequest() {
		// The redraw runs 100 ms later on the UI thread; the view may be disposed by then, hence
		// the isDisposed check. Each request schedules its own redraw.
		this.display.timerExec(100, new Runnable() {
			public void run() {
				if (!isDisposed()) {
					redraw();
				}
			}
		});
	}

	private void clearBackgroundSelection() {
		for (BackItem[] rows : mBackItems) {
			for (BackItem backItem : rows) {
				backItem.setSelected(false);
			}
		}
		// Dropping the anchor means drags do nothing until the next press on a cell. The redraw
		// here happens at once, unlike redrawRequest.
		mFirstSelectBackItem = null;
		if (!this.isDisposed())
			redraw();
	}

	private BackItem getBackgroundItem(int x, int y) {
		BackItem curItem = null;
		int row = getRow(y);
		// The leftover pixels below the last full row can yield a row equal to mWeeks, which has
		// no cells, and a drag above the control a negative row.
		if (row >= 0 && row < this.mWeeks) {
			for (BackItem backItem : mBackItems[row]) {
				if (backItem.isIn(x, y)) {
					curItem = backItem;
					break;
				}
			}
		}
		return curItem;
	}

	private int getRow(int y) {
		// Same integer row height as the layout and the cell bounds.
		return y / (getSize().y / mWeeks);
	}

	/**
	 * Sets b on cells in row-major order from (br, begin) to (er, end) inclusive; rows in between
	 * run through Saturday, and the bounds checks keep indexes inside the grid.
	 */
	private void setSelection(int begin, int end, int br, int er, boolean b) {
		for (int i = br; i <= er && i < mWeeks; i++) {

			int bd = 0;
			if (i == br)
				bd = begin;

			int ed = ONE_WEEK_DAYS;
			if (i == er)
				ed = end;

			for (int j = bd; j <= ed && j < ONE_WEEK_DAYS; j++) {
				mBackItems[i][j].setSelected(b);
			}
		}
	}

	private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {
		@Override
		public void mouseMove(MouseEvent e) {
			// Only drags with button 1 or 3 held extend the selection.
			if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) == 0)
				return;

			BackItem item = getBackgroundItem(e.x, e.y);
			// Nothing changes while the pointer is on the anchor, outside every cell, or when no
			// press set an anchor.
			if (item == null || mFirstSelectBackItem == item
					|| mFirstSelectBackItem == null)
				return;

			int br, er, begin, end;

			// The range runs in row-major order in either direction: anchor (1,5) and pointer
			// (2,2) select (1,5), (1,6), (2,0), (2,1), (2,2); pointer (0,3) selects from (0,3) to
			// (1,5).
			if (item.row == mFirstSelectBackItem.row) {
				br = item.row;
				er = item.row;
				if (item.column > mFirstSelectBackItem.column) {
					begin = mFirstSelectBackItem.column;
					end = item.column;
				} else {
					begin = item.column;
					end = mFirstSelectBackItem.column;
				}
			} else if (item.row < mFirstSelectBackItem.row) {
				br = item.row;
				er = mFirstSelectBackItem.row;
				begin = item.column;
				end = mFirstSelectBackItem.column;
			} else {
				br = mFirstSelectBackItem.row;
				er = item.row;
				begin = mFirstSelectBackItem.column;
				end = item.column;
			}

			// The first call also clears (br, begin), which the second sets again, so this order
			// must be kept; the third clears everything after the range.
			setSelection(0, begin, 0, br, false);
			setSelection(begin, end, br, er, true);
			setSelection(end + 1, ONE_WEEK_DAYS, er, mWeeks, false);

			redrawRequest();

			startColumn = begin;
			startRow = br;
			endColumn = end;
			endRow = er;
		}
	};

	/**
	 * Disposes the old title and button widgets before replacing them; BackItems are plain objects
	 * and are simply dropped.
	 */
	private void initBackupGroundItems() {
		if (this.mTitleButtons != null) {
			for (int i = 0; i < mTitleButtons.length; i++) {
				for (int j = 0; j < mTitleButtons[i].length; j++) {
					mTitleButtons[i][j].dispose();
				}
			}
		}
		if (this.mShowMoreButtons != null) {
			for (int i = 0; i < mShowMoreButtons.length; i++) {
				for (int j = 0; j < mShowMoreButtons[i].length; j++) {
					mShowMoreButtons[i][j].dispose();
				}
			}
		}

		this.mBackItems = new BackItem[this.mWeeks][ONE_WEEK_DAYS];
		this.mTitleButtons = new DayDateTitle[this.mWeeks][ONE_WEEK_DAYS];
		this.mShowMoreButtons = new ShowMoreButton[this.mWeeks][ONE_WEEK_DAYS];
		for (int i = 0; i < mWeeks; i++) {
			this.mBackItems[i] = new BackItem[ONE_WEEK_DAYS];
			this.mTitleButtons[i] = new DayDateTitle[ONE_WEEK_DAYS];
			this.mShowMoreButtons[i] = new ShowMoreButton[ONE_WEEK_DAYS];
			for (int j = 0; j < ONE_WEEK_DAYS; j++) {
				this.mBackItems[i][j] = new BackItem(i, j);

				this.mTitleButtons[i][j] = new DayDateTitle(this, SWT.NONE);
				this.mTitleButtons[i][j]
						.addSelectionListener(mTitleButtonsSelectionListener);

				this.mShowMoreButtons[i][j] = new ShowMoreButton(this,
						SWT.NONE);

			}
		}
	}

	private SelectionListener mTitleButtonsSelectionListener = new SelectionListener() {

		private void select(Widget widget) {
			for (int i = 0; i < mTitleButtons.length; i++) {
				for (int j = 0; j < mTitleButtons[i].length; j++) {
					if (mTitleButtons[i][j] == widget) {
						calendarView.changeView(1,
								mBackItems[i][j].date);
						break;
					}
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			select(e.widget);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			select(e.widget);
		}
	};

	/**
	 * One day cell: its grid position, the midnight of its day, flags choosing its color, and the
	 * bunks levels used for stacking bars.
	 */
	private class BackItem {

		static final int EMPTY = 0;
		static final int FILLED = 1;

		int column;
		int row;
		boolean selected;
		boolean before;
		boolean after;
		boolean cur;
		long date;

		List<Integer> bunks;

		void setSelected(boolean b) {
			this.selected = b;
		}

		public void setDate(long timeInMillis) {
			date = timeInMillis;
		}

		public void setCur(boolean b) {
			cur = b;
		}

		public void setAfter(boolean b) {
			after = b;
		}

		public void setBefore(boolean b) {
			before = b;
		}

		public boolean isIn(int x, int y) {
			Rectangle rc = rect();
			return rc.contains(x, y);
		}

		BackItem(int row, int column) {
			this.row = row;
			this.column = column;
			bunks = new ArrayList<Integer>();
		}

		/**
		 * Bounds come from the control's current size; the last column and last row absorb the
		 * leftover pixels, so cells tile the whole canvas.
		 */
		Rectangle rect() {
			int w = getSize().x / ONE_WEEK_DAYS;
			int h = getSize().y / mWeeks;
			int x = w * column;
			int y = h * row;

			if (column + 1 == ONE_WEEK_DAYS) {
				w = getSize().x - x;
			}
			if (row + 1 == mWeeks) {
				h = getSize().y - y;
			}
			return new Rectangle(x, y, w, h);
		}

		public void paint(GC gc) {

			// Color priority: selected, then current day, previous month, next month, else white.
			if (selected) {
				gc.setBackground(Res.getColor("calendarOneMonthSelectBackground"));
			} else if (cur) {
				gc.setBackground(Res
						.getColor("calendarOneMonthCurrentBackground"));
			} else if (before) {
				gc.setBackground(Res
						.getColor("calendarOneMonthBeforeBackground"));
			} else if (after) {
				gc.setBackground(Res
						.getColor("calendarOneMonthAfterBackground"));
			} else {
				gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			}

			Rectangle rc = rect();

			gc.fillRectangle(rc.x, rc.y, rc.width, rc.height);
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// A three-pixel top border, two pixels of it in the row above, and a one-pixel left
			// border.
			gc.drawLine(rc.x, rc.y, rc.x + rc.width, rc.y);
			gc.drawLine(rc.x, rc.y - 1, rc.x + rc.width, rc.y - 1);
			gc.drawLine(rc.x, rc.y - 2, rc.x + rc.width, rc.y - 2);

			gc.drawLine(rc.x, rc.y, rc.x, rc.y + rc.height);
		}
	}

	private void paintBackground(GC gc) {
		for (BackItem[] rows : mBackItems) {
			for (BackItem backItem : rows) {
				backItem.paint(gc);
			}
		}
	}

	/**
	 * Set by refresh: midnight starting the grid's first Sunday, and midnight after its last cell;
	 * they bound the event load, clip bars and anchor selection times.
	 */
	long firtDayDateTime;
	long lastDayDateTime;

	@Override
	public void mouseDoubleClick(EventShow event) {
		calendarView.doubleClicked(event);
	}

	/**
	 * Container that receives forwarded selection changes; null when none is paired.
	 */
	IEventShowContainer parter;

	@Override
	public void addSelected(EventShow eventShow, boolean forward) {
		clearBackgroundSelection();

		if (forward && parter != null)
			parter.addSelected(eventShow, false);
		if (forward)
			calendarView.selectionChange();
	}

	@Override
	public void selected(EventShow eventShow, boolean forward) {
		// Deselects every bar except eventShow; null deselects them all.
		clearBackgroundSelection();
		for (EventShow e : mEventShows) {
			if (eventShow != e) {
				e.setSelected(false);
			}
		}
		if (forward && parter != null)
			parter.selected(eventShow, false);
		if (forward)
			calendarView.selectionChange();
	}

	/**
	 * Height of the title row at the top of each cell; bars stack below it, SHOW_EVENT_HEIGHT
	 * apiece.
	 */
	private static final int TITLE_BAR_HEIGHT = 20;
	private static final int SHOW_EVENT_HEIGHT = 20;

	@Override
	public void setParter(IEventShowContainer parter) {
		this.parter = parter;
	}

	@Override
	public EventShow[] getSelection() {
		// Returns an empty array when no bar is selected.
		ArrayList<EventShow> events = new ArrayList<EventShow>();
		for (EventShow e : mEventShows) {
			if (e.isSelected()) {
				events.add(e);
			}
		}
		EventShow[] eventShows = events
				.toArray(new EventShow[events.size()]);

		return eventShows;
	}

	public Long getSelectedStart() {
		if (this.startRow < 0 || this.startColumn < 0)
			return null;

		// Example: row 1 column 2 is cell 9, nine days after the grid start.
		long time = (startRow * ONE_WEEK_DAYS + startColumn)
				* ONE_DAY_MINI_SECOND;
		time += this.firtDayDateTime;
		// a single selected day starts at 08:00
		if (startRow == endRow && startColumn == endColumn)
			time += 28800000L;
		return time;
	}

	public Long getSelectedEnd() {
		if (this.endRow < 0 || this.endColumn < 0)
			return null;

		// A range ends at the midnight after its end cell, covering whole days: (0,3) to (1,1)
		// ends at cell 8 plus one day, nine days after the grid start.
		long time = (endRow * ONE_WEEK_DAYS + endColumn) * ONE_DAY_MINI_SECOND;
		time += this.firtDayDateTime;

		// a single selected day ends at 08:30
		if (startRow == endRow && startColumn == endColumn)
			time += 30600000L;
		else
			time += ONE_DAY_MINI_SECOND;
		return time;
	}
}
