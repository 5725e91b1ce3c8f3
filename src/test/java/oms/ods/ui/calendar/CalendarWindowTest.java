package oms.ods.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.calendar.views.DayDateTitle;
import oms.ods.ui.calendar.views.DayView;
import oms.ods.ui.calendar.views.EventShow;
import oms.ods.ui.calendar.views.ICalendarViewOperation;
import oms.ods.ui.calendar.views.MonthView;
import oms.ods.ui.calendar.views.WeekView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The calendar screen run from the main window, west of UTC, where an all-day event (kept at UTC
 * midnight) falls on the local day before its date unless the screen converts it.
 */
@Category(OdsWindow.class)
public class CalendarWindowTest {

	private static final int NO_REPEAT = 0;
	private static final int EVERY_WEEKDAY = 2;
	private static final int EVERY_WEEK = 3;

	private static OdsWindow program;

	@BeforeClass
	public static void start() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		program = OdsWindow.start();
		program.click(program.find(SyncSourceButtons.class, buttons -> true).mCalendarButton);
		program.find(CalendarPanel.class, Control::isVisible);
	}

	/** Each test starts on today, with no dialog left open by a failed one. */
	@After
	public void today() throws Exception {
		program.display.syncExec(() -> {
			for (Shell shell : program.display.getShells()) {
				if (shell != program.shell) {
					shell.close();
				}
			}
		});
		program.click(bar(LanguageManager.CALENDAR_BUTTON_TODAY_TOOLTIP));
	}

	/**
	 * An event made with New shows in the day, week and month views of its date, not in the next
	 * week; previous and today come back to it; the month view's title of its date opens its day.
	 */
	@Test
	public void anEventShowsOnItsDayWeekAndMonth() throws Exception {
		Calendar start = day(0, 10);
		show(LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW);
		create("Dentist", start, day(0, 11), false, NO_REPEAT);
		List<Long> once = Arrays.asList(start.getTimeInMillis());
		shown("Dentist", once);
		show(LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW);
		shown("Dentist", once);
		program.click(bar(LanguageManager.CalendarPanel_NEXT));
		shown("Dentist", new ArrayList<Long>());
		program.click(bar(LanguageManager.CalendarPanel_PREVIOUS));
		shown("Dentist", once);
		program.click(bar(LanguageManager.CalendarPanel_NEXT));
		program.click(bar(LanguageManager.CALENDAR_BUTTON_TODAY_TOOLTIP));
		shown("Dentist", once);
		show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
		shown("Dentist", once);

		long date = day(0, 0).getTimeInMillis();
		program.click(program.find(DayDateTitle.class, title -> title.getDate() == date));
		program.find(DayView.class, Control::isVisible);
		shown("Dentist", once);
	}

	/**
	 * A weekly event shows on each week of the month; editing all of the series moves every
	 * occurrence; deleting one occurrence removes only that one.
	 */
	@Test
	public void aWeeklyEventIsShownEditedAndDeletedByOccurrence() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
		create("Standup", day(1, 9), day(1, 10), false, EVERY_WEEK);
		List<Long> weeks = weekly(day(1, 9));
		shownInMonth("Standup", weeks);

		EventShow first = showOf("Standup", weeks.get(0));
		program.display.asyncExec(() -> first.notifyListeners(SWT.MouseDoubleClick, new Event()));
		scope(LanguageManager.CALENDAR_ALL_EVENTS);
		save(dialog(), "Standup", day(1, 13), day(1, 14), false, EVERY_WEEK);
		for (int i = 0; i < weeks.size(); i++) {
			weeks.set(i, weeks.get(i) + 4 * 60 * 60 * 1000);
		}
		shownInMonth("Standup", weeks);

		EventShow second = showOf("Standup", weeks.get(1));
		program.display.syncExec(() -> second.notifyListeners(SWT.MouseDown, new Event()));
		program.click(actionButton(2));
		program.click(button(LanguageManager.CALENDAR_DELETE_YES));
		scope(LanguageManager.CALENDAR_ONLY_THIS_EVENT);
		weeks.remove(1);
		shownInMonth("Standup", weeks);
	}

	/**
	 * The list view lists the month's occurrences of a weekly all-day event, and of an all-day
	 * event of every weekday on Monday to Friday, with the details of one selected event and the
	 * count of several; the edit dialog shows an occurrence's date and weekday and editing all of
	 * the series keeps the dates; the Delete key removes one occurrence.
	 */
	@Test
	public void theListViewListsDetailsAndDeletesAnAllDayOccurrence() throws Exception {
		Calendar start = day(2, 0);
		show(LanguageManager.CalendarPanel_SWITCH_TO_LIST_VIEW);
		create("Gym", start, start, true, EVERY_WEEK);
		List<String> weeks = new ArrayList<String>();
		for (long date : weekly(start)) {
			weeks.add(CalendarUtils.formatDateTime(date));
		}
		Table table = program.find(Table.class, Control::isVisible);
		await(weeks, panel -> listed(table, "Gym"));
		create("Work", start, start, true, EVERY_WEEKDAY);
		List<String> weekdays = new ArrayList<String>();
		for (Calendar date = (Calendar) start.clone(); date.get(Calendar.MONTH) == start.get(Calendar.MONTH); date.add(Calendar.DAY_OF_MONTH, 1)) {
			if (date.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				weekdays.add(CalendarUtils.formatDateTime(date.getTimeInMillis()));
			}
		}
		await(weekdays, panel -> listed(table, "Work"));

		StyledText details = program.find(StyledText.class, Control::isVisible);
		select(table, "Gym", 0);
		String text = program.display.syncCall(details::getText);
		assertTrue(text, text.contains(LanguageManager.CALENDAR_LIST_PANEL_START_DETAIL + weeks.get(0)));
		select(table, "Gym", 0, 1);
		assertEquals("2 " + LanguageManager.CALENDAR_MULTI_SELECTION_DESC, program.display.syncCall(details::getText));

		select(table, "Gym", 1);
		program.click(actionButton(3));
		scope(LanguageManager.CALENDAR_ALL_EVENTS);
		CalendarDialog dialog = dialog();
		assertEquals(weeks.get(1).substring(0, 10), program.display.syncCall(() -> dialog.getStartButton().getText()));
		assertEquals(LanguageManager.CALENDAR_EVERY_WEEK + "(" + CalendarUtils.weekDay[start.get(Calendar.DAY_OF_WEEK) - 1] + ")",
				program.display.syncCall(() -> ((Combo) dialog.getStartButton().getParent().getChildren()[13]).getText()));
		program.display.syncExec(() -> ((Text) dialog.getStartButton().getParent().getChildren()[15]).setText("Hall"));
		program.click(button(LanguageManager.CALENDAR_OK));
		await(weeks, panel -> dialog.getShell() == null ? listed(table, "Gym") : null);

		select(table, "Gym", 1);
		program.display.asyncExec(() -> {
			Event key = new Event();
			key.keyCode = SWT.DEL;
			table.notifyListeners(SWT.KeyUp, key);
		});
		scope(LanguageManager.CALENDAR_ONLY_THIS_EVENT);
		weeks.remove(1);
		await(weeks, panel -> listed(table, "Gym"));
	}

	/**
	 * An all-day event on the last day of the year, which ends in the next year, shows in the
	 * month view (reached with next) as an all-day event.
	 */
	@Test
	public void anAllDayEventOnNewYearsEveIsShown() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
		for (int month = day(0, 0).get(Calendar.MONTH); month < Calendar.DECEMBER; month++) {
			program.click(bar(LanguageManager.CalendarPanel_NEXT));
		}
		Calendar eve = day(0, 0);
		eve.set(Calendar.MONTH, Calendar.DECEMBER);
		eve.set(Calendar.DAY_OF_MONTH, 31);
		create("Party", eve, eve, true, NO_REPEAT);
		shown("Party", Arrays.asList(eve.getTimeInMillis()));
		EventShow party = showOf("Party", eve.getTimeInMillis());
		assertTrue(program.display.syncCall(() -> party.getEvent().isDayEvent()));
	}

	/** An all-day event on this week's Saturday is drawn in the week view's last column. */
	@Test
	public void anAllDayEventShowsUnderItsDayInTheWeek() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW);
		Calendar saturday = day(0, 0);
		saturday.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK));
		create("Holiday", saturday, saturday, true, NO_REPEAT);
		EventShow holiday = showOf("Holiday", saturday.getTimeInMillis());
		await(6, panel -> holiday.getBounds().x / (holiday.getParent().getBounds().width / 7));
	}

	/** An end before the start shows the dialog's message; nothing is saved. */
	@Test
	public void anEndBeforeTheStartIsRefused() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW);
		program.click(actionButton(4));
		Shell shell = save(dialog(), "Backwards", day(0, 15), day(0, 14), false, NO_REPEAT);
		Label message = program.find(Label.class, label -> LanguageManager.CALENDAR_ERROR_END_TIME.equals(label.getText()));
		program.click(program.find(Button.class, button -> button.getShell() == message.getShell()));
		program.click(button(LanguageManager.CALENDAR_CANCEL));
		shown("Backwards", new ArrayList<Long>());
		assertTrue(program.display.syncCall(shell::isDisposed));
	}

	/** Clicking into the repeat field of a weekly series and pressing OK keeps the series weekly. */
	@Test
	public void focusingTheRepeatFieldKeepsTheSeries() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
		create("Review", day(3, 9), day(3, 10), false, EVERY_WEEK);
		List<Long> weeks = weekly(day(3, 9));
		shownInMonth("Review", weeks);
		EventShow first = showOf("Review", weeks.get(0));
		program.display.asyncExec(() -> first.notifyListeners(SWT.MouseDoubleClick, new Event()));
		scope(LanguageManager.CALENDAR_ALL_EVENTS);
		CalendarDialog dialog = dialog();
		program.display.syncExec(() -> dialog.getStartButton().getParent().getChildren()[13]
				.notifyListeners(SWT.FocusIn, new Event()));
		program.click(button(LanguageManager.CALENDAR_OK));
		await(weeks, panel -> dialog.getShell() == null ? inMonth(starts(panel, "Review")) : null);
	}

	/**
	 * A drag begun with no anchor in the day and week views, or dragged left of the week view or
	 * above the month view, selects nothing; a time chosen in the week view, or a day in the month
	 * view, is not kept for the next week or month, which shows none chosen.
	 */
	@Test
	public void dragsAndMonthChangesSelectOnlyWhatIsShown() throws Exception {
		show(LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW);
		drag(view("OneDayView"), 5, 5);
		show(LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW);
		Canvas week = view("OneWeekView");
		drag(week, 5, 5);
		drag(week, -2000, 5);
		chosenThenNext(week, program.find(WeekView.class, Control::isVisible));
		show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
		Canvas month = view("OneMonthView");
		drag(month, 5, -500);
		chosenThenNext(month, program.find(MonthView.class, Control::isVisible));
	}

	/** Where weeks start on Monday, the month view still shows each day of the next twelve months. */
	@Test
	public void theMonthViewShowsEveryDayWhereWeeksStartOnMonday() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			show(LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW);
			for (int i = 0; i < 12; i++) {
				Calendar last = day(1, 0);
				last.add(Calendar.MONTH, i);
				last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
				program.find(DayDateTitle.class, title -> title.getDate() == last.getTimeInMillis());
				program.click(bar(LanguageManager.CalendarPanel_NEXT));
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Each view frees its off-screen image when it grows and needs a larger one, and when another
	 * view replaces it.
	 */
	@Test
	public void theViewsFreeTheirBufferImages() throws Exception {
		String[][] views = { { LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW, "OneDayView" },
				{ LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW, "OneWeekView" },
				{ LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW, "OneMonthView" },
				{ LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW, "OneDayView" } };
		Image last = null;
		for (String[] shown : views) {
			show(shown[0]);
			Canvas view = view(shown[1]);
			if (last != null) {
				assertTrue(program.display.syncCall(last::isDisposed));
			}
			Image first = bufferOf(view, null);
			program.display.syncExec(() -> view.setSize(view.getSize().x + 50, view.getSize().y + 50));
			last = bufferOf(view, first);
			assertTrue(program.display.syncCall(first::isDisposed));
		}
	}

	/** An hour of a day of this month: 0 for today, else the day of the month. */
	private static Calendar day(int dayOfMonth, int hour) {
		Calendar day = Calendar.getInstance();
		if (dayOfMonth > 0) {
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The times of a weekly event from start to the end of start's month. */
	private static List<Long> weekly(Calendar start) {
		List<Long> times = new ArrayList<Long>();
		Calendar time = (Calendar) start.clone();
		while (time.get(Calendar.MONTH) == start.get(Calendar.MONTH)) {
			times.add(time.getTimeInMillis());
			time.add(Calendar.DAY_OF_MONTH, 7);
		}
		return times;
	}

	private static List<Long> inMonth(List<Long> times) {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		List<Long> kept = new ArrayList<Long>();
		for (long time : times) {
			if (CalendarUtils.getCurrentCalendar(time).get(Calendar.MONTH) == month) {
				kept.add(time);
			}
		}
		return kept;
	}

	/** The shown calendar view of the class named. */
	private Canvas view(String name) throws Exception {
		return program.find(Canvas.class, canvas -> name.equals(canvas.getClass().getSimpleName()) && canvas.isVisible());
	}

	/**
	 * Moves the pointer to x, y over the view with the first button held, and fails with what that
	 * throws, which is caught so that it does not end the program's event loop.
	 */
	private void drag(Canvas view, int x, int y) throws Exception {
		RuntimeException thrown = program.display.syncCall(() -> {
			Event move = new Event();
			move.stateMask = SWT.BUTTON1;
			move.x = x;
			move.y = y;
			try {
				view.notifyListeners(SWT.MouseMove, move);
			} catch (RuntimeException e) {
				return e;
			}
			return null;
		});
		assertNull(thrown);
	}

	/** Presses the middle of the view, which chooses a time or day there, then shows the next. */
	private void chosenThenNext(Canvas view, ICalendarViewOperation shown) throws Exception {
		program.display.syncExec(() -> {
			Event down = new Event();
			down.x = view.getSize().x / 2;
			down.y = view.getSize().y / 2;
			view.notifyListeners(SWT.MouseDown, down);
		});
		assertNotNull(program.display.syncCall(shown::getSelectedStart));
		program.click(bar(LanguageManager.CalendarPanel_NEXT));
		assertNull(program.display.syncCall(shown::getSelectedStart));
	}

	/** Waits until the view has painted into a buffer image other than old, and returns it. */
	private Image bufferOf(Canvas view, Image old) throws Exception {
		program.display.syncExec(view::redraw);
		program.find(Canvas.class, canvas -> canvas == view && canvas.getData("double-buffer-image") != null
				&& canvas.getData("double-buffer-image") != old);
		return program.display.syncCall(() -> (Image) view.getData("double-buffer-image"));
	}

	/** Shows a view through its bar button. */
	private void show(String tip) throws Exception {
		program.click(bar(tip));
	}

	private ODSButton bar(String tip) throws Exception {
		return program.find(ODSButton.class,
				button -> tip.equals(button.getToolTipText()) && button.getParent().getParent() instanceof CalendarPanel);
	}

	/** New 4, edit 3, delete 2. */
	private ODSButton actionButton(int action) throws Exception {
		return program.find(SelectCalPanel.class, panel -> true).getActionButton(action);
	}

	private Button button(String text) throws Exception {
		return program.find(Button.class, button -> text.equals(button.getText()) && button.isVisible());
	}

	/** Waits until the view draws the events titled subject at the starts. */
	private void shown(String subject, List<Long> starts) throws Exception {
		await(starts, panel -> starts(panel, subject));
	}

	/** Waits until the view draws the events titled subject at the starts in this month. */
	private void shownInMonth(String subject, List<Long> starts) throws Exception {
		await(starts, panel -> inMonth(starts(panel, subject)));
	}

	/** Waits until the value, read on the UI thread from the calendar screen, is expected. */
	private <T> void await(T expected, Function<CalendarPanel, T> value) throws Exception {
		List<T> found = new ArrayList<T>();
		try {
			program.find(CalendarPanel.class, panel -> {
				found.add(0, value.apply(panel));
				return expected.equals(found.get(0));
			});
		} catch (AssertionError e) {
			assertEquals(expected, found.get(0));
		}
	}

	private static List<Long> starts(Composite parent, String subject) {
		List<Long> starts = new ArrayList<Long>();
		for (Control child : parent.getChildren()) {
			if (child instanceof EventShow && subject.equals(((EventShow) child).getSubject())) {
				starts.add(((EventShow) child).getEvent().getEventStart());
			} else if (child instanceof Composite) {
				starts.addAll(starts((Composite) child, subject));
			}
		}
		return starts;
	}

	/** The drawn event titled subject that starts at start. */
	private EventShow showOf(String subject, long start) throws Exception {
		return program.find(EventShow.class,
				show -> subject.equals(show.getSubject()) && show.getEvent().getEventStart() == start);
	}

	/** Opens the new-event dialog and saves the event. */
	private void create(String title, Calendar start, Calendar end, boolean allDay, int repeat) throws Exception {
		program.click(actionButton(4));
		save(dialog(), title, start, end, allDay, repeat);
	}

	private CalendarDialog dialog() throws Exception {
		Text title = program.find(Text.class, text -> text.getShell().getData() instanceof CalendarDialog);
		return program.display.syncCall(() -> (CalendarDialog) title.getShell().getData());
	}

	/** Fills the event dialog's title, days, times, all-day and repeat, then presses OK. */
	private Shell save(CalendarDialog dialog, String title, Calendar start, Calendar end, boolean allDay, int repeat)
			throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");
		Shell shell = program.display.syncCall(() -> {
			Control[] fields = dialog.getStartButton().getParent().getChildren();
			((Text) fields[1]).setText(title);
			((Button) fields[3]).setText(day.format(start.getTime()));
			((Button) fields[5]).setText(time.format(start.getTime()));
			((Button) fields[7]).setText(day.format(end.getTime()));
			((Button) fields[9]).setText(time.format(end.getTime()));
			((Button) fields[11]).setSelection(allDay);
			fields[11].notifyListeners(SWT.Selection, new Event());
			((Combo) fields[13]).select(repeat);
			return dialog.getShell();
		});
		program.click(program.find(Button.class,
				button -> button.getShell() == shell && LanguageManager.CALENDAR_OK.equals(button.getText())));
		return shell;
	}

	/** Chooses the scope in the edit or delete scope dialog and presses OK. */
	private void scope(String choice) throws Exception {
		Button radio = program.find(Button.class, button -> choice.equals(button.getText()));
		program.display.syncExec(() -> {
			for (Control other : radio.getParent().getChildren()) {
				((Button) other).setSelection(other == radio);
			}
		});
		program.click(program.find(Button.class, button -> button.getShell() == radio.getShell()
				&& LanguageManager.CALENDAR_DELETE_CONFIRM_OK.equals(button.getText())));
	}

	/** The start column of the rows titled subject. */
	private static List<String> listed(Table table, String subject) {
		List<String> starts = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			if (subject.equals(item.getText(1))) {
				starts.add(item.getText(2));
			}
		}
		return starts;
	}

	/** Selects the rows titled subject with the indexes (among those rows), as a click does. */
	private void select(Table table, String subject, int... rows) {
		program.display.syncExec(() -> {
			List<Integer> indexes = new ArrayList<Integer>();
			for (int i = 0; i < table.getItemCount(); i++) {
				if (subject.equals(table.getItem(i).getText(1))) {
					indexes.add(i);
				}
			}
			table.deselectAll();
			for (int row : rows) {
				table.select(indexes.get(row));
			}
			table.notifyListeners(SWT.Selection, new Event());
		});
	}
}
