package oms.ods.ui.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oms.android.vdata.calendar.Alarm;
import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Date rules and texts of the calendar. Times are milliseconds since the epoch and are read in
 * the default time zone, except where a method says UTC: all-day events are kept at UTC midnight
 * of their dates.
 */
public class CalendarUtils {
	private static final String DAY_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "HH:mm";

	/** Repeat names by repeat position, 0 (none) to 7 (custom). */
	public static final String[] REPEAT = { LanguageManager.CALENDAR_UTILS_NOT_REPEAT,
			LanguageManager.CALENDAR_UTILS_DAILY, LanguageManager.CALENDAR_UTILS_WORKDAY,
			LanguageManager.CALENDAR_UTILS_WEEKDAY, LanguageManager.CALENDAR_UTILS_MONTH_ON_DAY_COUNT,
			LanguageManager.CALENDAR_UTILS_MONTH_ON_DAY, LanguageManager.CALENDAR_UTILS_YEARLY,
			LanguageManager.CALENDAR_UTILS_CUSTOM };

	/** Day names indexed by Calendar.DAY_OF_WEEK - 1, Sunday first. */
	public static final String[] weekDay = { LanguageManager.CALENDAR_SUNDAY,
			LanguageManager.CALENDAR_MONDAY, LanguageManager.CALENDAR_TUESDAY,
			LanguageManager.CALENDAR_WEDNESDAY, LanguageManager.CALENDAR_THURSDAY,
			LanguageManager.CALENDAR_FRIDAY, LanguageManager.CALENDAR_SATURDAY };

	/** "first" to "fifth", indexed by Calendar.DAY_OF_WEEK_IN_MONTH - 1. */
	public static final String[] dayOfWeekInMonth = { LanguageManager.CALENDAR_FIRST,
			LanguageManager.CALENDAR_SECOND, LanguageManager.CALENDAR_THIRD,
			LanguageManager.CALENDAR_FOURTH, LanguageManager.CALENDAR_FIFTH };

	/** Month names indexed by Calendar.MONTH; the bundles keep January under CALENDAR_JUN. */
	public static final String[] month = { LanguageManager.CALENDAR_JUN,
			LanguageManager.CALENDAR_FEB, LanguageManager.CALENDAR_MAR,
			LanguageManager.CALENDAR_APIR, LanguageManager.CALENDAR_MAY,
			LanguageManager.CALENDAR_JUNE, LanguageManager.CALENDAR_JUL,
			LanguageManager.CALENDAR_AUG, LanguageManager.CALENDAR_SEP,
			LanguageManager.CALENDAR_OCT, LanguageManager.CALENDAR_NOV,
			LanguageManager.CALENDAR_DEC };

	/** Reminder minutes in the order of the reminder combo's items. */
	public static final int[] reminderMinutes = { 0, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180,
			720, 1440, 2880, 10080 };

	/**
	 * The combo index for a reminder; minutes between two entries go to the nearer one.
	 */
	public static int getReminderIndex(int minutes) {
		int snapped = Alarm.getMinutes(minutes);
		for (int i = 0; i < reminderMinutes.length; i++) {
			if (reminderMinutes[i] == snapped) {
				return i;
			}
		}
		return 0;
	}

	public static Calendar getCurrentCalendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	private static long add(long time, int field, int amount) {
		Calendar calendar = getCurrentCalendar(time);
		calendar.add(field, amount);
		return calendar.getTimeInMillis();
	}

	/**
	 * The same time of day n days later.
	 */
	public static long getNextDay(long time, int n) {
		return add(time, Calendar.DAY_OF_MONTH, n);
	}

	/**
	 * The same time of day n days earlier.
	 */
	public static long getPreDay(long time, int n) {
		return add(time, Calendar.DAY_OF_MONTH, -n);
	}

	/**
	 * The same weekday and time n weeks later.
	 */
	public static long getNextWeekDay(long time, int n) {
		return add(time, Calendar.WEEK_OF_YEAR, n);
	}

	/**
	 * The same day of the month n months later; months too short for that day are passed over,
	 * so the 31st of January gives the 31st of March.
	 */
	public static long getNextMonthDay(long time, int n) {
		Calendar calendar = getCurrentCalendar(time);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		do {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, n);
		} while (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * The same weekday and time in the next month, in its nth week (1 to 5), or its last when nth
	 * is -1: from the second Tuesday of a month to the second Tuesday of the next. Months without
	 * a fifth such weekday are passed over.
	 */
	public static long getNextMonthDayByWeek(long time, int nth) {
		Calendar calendar = getCurrentCalendar(time);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		while (true) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, 1);
			int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int day;
			if (nth == -1) {
				calendar.set(Calendar.DAY_OF_MONTH, lastDay);
				day = lastDay - (calendar.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7;
			} else {
				day = 1 + (dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7 * (nth - 1);
			}
			if (day <= lastDay) {
				calendar.set(Calendar.DAY_OF_MONTH, day);
				return calendar.getTimeInMillis();
			}
		}
	}

	/**
	 * The same date and time in the next year that has that date: the 29th of February moves to
	 * the next leap year.
	 */
	public static long getNextYearDay(long time) {
		Calendar calendar = getCurrentCalendar(time);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		do {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.YEAR, 1);
		} while (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Whether time falls on the same month and day of the month as start, so on a yearly repeat
	 * of it.
	 */
	public static boolean isNextYearDay(long start, long time) {
		Calendar first = getCurrentCalendar(start);
		Calendar other = getCurrentCalendar(time);
		return first.get(Calendar.MONTH) == other.get(Calendar.MONTH)
				&& first.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Calendar.DAY_OF_WEEK: 1 for Sunday to 7 for Saturday.
	 */
	public static int getWeekDay(long time) {
		return getCurrentCalendar(time).get(Calendar.DAY_OF_WEEK);
	}

	public static int getMonthDay(long time) {
		return getCurrentCalendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Calendar.DAY_OF_WEEK_IN_MONTH: 1 for days 1 to 7, up to 5 for days 29 to 31.
	 */
	public static int getDayOfWeekInMonth(long time) {
		return getCurrentCalendar(time).get(Calendar.DAY_OF_WEEK_IN_MONTH);
	}

	/**
	 * True for Monday to Friday.
	 */
	public static boolean isWeekdayEvent(long time) {
		int day = getWeekDay(time);
		return day >= Calendar.MONDAY && day <= Calendar.FRIDAY;
	}

	/**
	 * Whether start and end lie on one date in the zone, with end excluded: 10:00 to the next
	 * midnight is one day.
	 */
	public static boolean isInOneDay(long start, long end, TimeZone zone) {
		Calendar first = Calendar.getInstance(zone);
		first.setTimeInMillis(start);
		Calendar last = Calendar.getInstance(zone);
		last.setTimeInMillis(end > start ? end - 1 : end);
		return first.get(Calendar.YEAR) == last.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Midnight at the start of the day of time.
	 */
	public static long getCurrentStartTime(long time) {
		Calendar calendar = getCurrentCalendar(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Midnight at the start of the Sunday that begins the week of time.
	 */
	public static long getCurrentWeekStartTime(long time) {
		return getPreDay(getCurrentStartTime(time), getWeekDay(time) - Calendar.SUNDAY);
	}

	/**
	 * The time as text in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd" or "HH:mm".
	 */
	public static String getDayTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm" (day and month may have one digit).
	 *
	 * @return the time, or 0 when the text is not such a date
	 */
	public static long parseDateToLong(String text) {
		return parse(text, DAY_FORMAT + " " + TIME_FORMAT, TimeZone.getDefault());
	}

	/**
	 * Reads "yyyy-MM-dd" as UTC midnight of that date, the time of an all-day event.
	 *
	 * @return the time, or 0 when the text is not such a date
	 */
	public static long parseAllDayToLongUtc(String text) {
		return parse(text, DAY_FORMAT, TimeZone.getTimeZone("UTC"));
	}

	private static long parse(String text, String pattern, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String formatDateTime(long time) {
		return getDayTime(time, DAY_FORMAT + " " + TIME_FORMAT);
	}

	/**
	 * The title, or the no-subject text when it is null or empty.
	 */
	public static String getCalendarTitle(String title) {
		if (title == null || title.length() == 0) {
			return LanguageManager.CALENDAR_NO_SUBJECT;
		}
		return title;
	}

	/**
	 * Moves a "yyyy-MM-dd" end day when the all-day flag changes: an all-day event ends at the
	 * start of the day after its last day, so turning all-day on shows the day before and turning
	 * it off the day after.
	 */
	public static String getAlldayTime(String day, boolean isAllDay) {
		SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT);
		try {
			long time = format.parse(day).getTime();
			return format.format(new Date(getNextDay(time, isAllDay ? -1 : 1)));
		} catch (ParseException e) {
			e.printStackTrace();
			return day;
		}
	}

	/**
	 * The stored time of an all-day event (UTC midnight) as the local time with the same date
	 * and clock time.
	 */
	public static Date getAllDayEventTime(Date date) {
		return new Date(UtcLongToLocalLong(date.getTime()));
	}

	/**
	 * The local time whose date and clock time equal those of time read in UTC.
	 */
	public static long UtcLongToLocalLong(long time) {
		return moveClock(time, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	/**
	 * The UTC time whose date and clock time equal those of time read locally: local midnight of a
	 * date gives UTC midnight of that date.
	 */
	public static long LocalLongToUtcLong(long time) {
		return moveClock(time, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	private static long moveClock(long time, TimeZone from, TimeZone to) {
		Calendar source = Calendar.getInstance(from);
		source.setTimeInMillis(time);
		Calendar target = Calendar.getInstance(to);
		target.clear();
		target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
				source.get(Calendar.DAY_OF_MONTH), source.get(Calendar.HOUR_OF_DAY),
				source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
		target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
		return target.getTimeInMillis();
	}

	/**
	 * Reads a repeat rule's UNTIL: "yyyyMMdd'T'HHmmss'Z'" is UTC; without the Z it is read in the
	 * event's zone (the default zone when null), or in UTC for an all-day event, whose times are
	 * UTC; a bare date "yyyyMMdd" stands for the last second of that day.
	 *
	 * @return the time, or 0 (no end) when the text is null or not such a value
	 */
	public static long parseUntilDateString(String until, String timezone, boolean isAllDay) {
		if (until == null) {
			return 0;
		}
		String text = until.trim();
		TimeZone zone = isAllDay ? TimeZone.getTimeZone("UTC")
				: timezone != null ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault();
		SimpleDateFormat format;
		if (text.endsWith("Z")) {
			format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			zone = TimeZone.getTimeZone("UTC");
		} else if (text.length() == 8) {
			format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			text = text + "235959";
		} else {
			format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
		}
		format.setTimeZone(zone);
		format.setLenient(false);
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Opens a calendar under the button showing its "yyyy-MM-dd" date. A picked date is written
	 * into the button; for the start day (type 0) it is also set into the current calendar, whose
	 * date the repeat names are built from, and an end day before it is moved to it. A double
	 * click or leaving the pop-up closes it.
	 */
	public static void showDayCalendar(final Button dayButton, Composite parent,
			final Calendar currentCalendar, final Button endButton, final int type) {
		final Shell popup = createPopup(dayButton, parent);
		final DateTime picker = new DateTime(popup, SWT.CALENDAR);
		final SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT);
		Calendar shown = Calendar.getInstance();
		try {
			shown.setTime(format.parse(dayButton.getText()));
		} catch (ParseException e) {
			// a button without a date opens on today
		}
		picker.setDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH),
				shown.get(Calendar.DAY_OF_MONTH));
		picker.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(picker.getYear(), picker.getMonth(), picker.getDay());
				String day = format.format(picked.getTime());
				dayButton.setText(day);
				if (type == 0 && currentCalendar != null) {
					currentCalendar.set(picker.getYear(), picker.getMonth(), picker.getDay());
				}
				if (type == 0 && endButton != null
						&& parseAllDayToLongUtc(endButton.getText()) < parseAllDayToLongUtc(day)) {
					endButton.setText(day);
				}
			}
		});
		openPopup(popup, picker);
	}

	/**
	 * Opens a time field under the button showing its "HH:mm" time; each change is written into
	 * the button. Enter or leaving the pop-up closes it.
	 */
	public static void showSecondCalendar(final Button timeButton, Composite parent, int type) {
		final Shell popup = createPopup(timeButton, parent);
		final DateTime picker = new DateTime(popup, SWT.TIME | SWT.SHORT);
		String[] time = timeButton.getText().split(":");
		if (time.length == 2) {
			picker.setTime(Integer.parseInt(time[0].trim()), Integer.parseInt(time[1].trim()), 0);
		}
		picker.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				timeButton.setText(String.format("%02d:%02d", picker.getHours(), picker.getMinutes()));
			}
		});
		openPopup(popup, picker);
	}

	private static Shell createPopup(Button button, Composite parent) {
		Shell popup = new Shell(parent.getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		Point below = button.toDisplay(0, button.getSize().y);
		popup.setLocation(below);
		return popup;
	}

	private static void openPopup(final Shell popup, DateTime picker) {
		Listener close = new Listener() {
			public void handleEvent(Event event) {
				if (!popup.isDisposed()) {
					popup.dispose();
				}
			}
		};
		picker.addListener(SWT.DefaultSelection, close);
		popup.addListener(SWT.Deactivate, close);
		popup.pack();
		popup.open();
	}
}
