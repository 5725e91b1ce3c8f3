/*
 * Converts between an event's first recurrence rule with its exceptions and a little-endian binary
 * recurrence blob, in both directions. compose writes a fixed sequence of fields (version markers,
 * frequency and pattern codes, first-date offset, period, pattern-specific bytes, end type,
 * counts, sorted deleted and modified instance dates, start and end dates, time offsets,
 * per-exception records and extended records), each built by a calc helper. parse walks the same
 * layout by fixed widths, rebuilds an EventRecurrence, turns each exception record into a
 * duplicated event and adds cancelled events for dates that were deleted but not modified. The
 * outlookExceptions list is shared state: compose refills it, and getExceptionalBody reads it
 * during parse, so bodies are found only when the item constructor or an earlier compose filled
 * it. Dates are stored as minutes, obtained by dividing file-time ticks by 600000000.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.mapi.OutlookCalendarItem;
import oms.mapi.OutlookExceptionItem;
import oms.util.StringUtil;

public class OutlookCalendarRecurComposer {

	/**
	 * Only its first day of week is read, by calcFirstDayOfWeek; the instance is created with the
	 * default zone and locale when the composer is built.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Exception items shared by compose, parse and getOutlookExceptions; null until the item
	 * constructor finds exceptions or compose sees an event whose exception list is non-null.
	 */
	private List<OutlookExceptionItem> outlookExceptions;

	/**
	 * Returns a new array holding the list's items, or null both when the list was never set and
	 * when it is empty, so callers never get a zero-length array.
	 */
	public OutlookExceptionItem[] getOutlookExceptions() {

		if (this.outlookExceptions != null) {

			int size = this.outlookExceptions.size();

			if (size > 0) {
				return this.outlookExceptions
						.toArray(new OutlookExceptionItem[size]);
			}
		}
		return null;
	}

	public OutlookCalendarRecurComposer() {
	}

	/**
	 * Copies the item's exception array into the list so that a later parse can look up
	 * exceptional bodies by start time; a null item, a null array or an empty array leaves the
	 * list null.
	 */
	public OutlookCalendarRecurComposer(final OutlookCalendarItem item) {

		if (item != null && item.ExceptionList != null
				&& item.ExceptionList.length > 0) {
			outlookExceptions = new ArrayList<OutlookExceptionItem>();
			for (int i = 0; i < item.ExceptionList.length; i++) {
				outlookExceptions.add(item.ExceptionList[i]);
			}
		} else {
			return;
		}
	}

	// First day of week
	static class FirstDOW {
		static final int SIZE = 4;

		/**
		 * Each day is a 4-byte little-endian integer whose low byte is the day index, Sunday being
		 * 0 and Saturday 6; calcFirstDayOfWeek returns one of these arrays and compose writes it
		 * after the occurrence count.
		 */
		static final byte[] Sunday = new byte[SIZE];
		static {
			Sunday[SIZE - 4] = 0x00;
			Sunday[SIZE - 3] = 0x00;
			Sunday[SIZE - 2] = 0x00;
			Sunday[SIZE - 1] = 0x00;
		}

		static final byte[] Monday = new byte[SIZE];
		static {
			Monday[SIZE - 4] = 0x01;
			Monday[SIZE - 3] = 0x00;
			Monday[SIZE - 2] = 0x00;
			Monday[SIZE - 1] = 0x00;
		}

		static final byte[] Tuesday = new byte[SIZE];
		static {
			Tuesday[SIZE - 4] = 0x02;
			Tuesday[SIZE - 3] = 0x00;
			Tuesday[SIZE - 2] = 0x00;
			Tuesday[SIZE - 1] = 0x00;
		}

		static final byte[] Wednesday = new byte[SIZE];
		static {
			Wednesday[SIZE - 4] = 0x03;
			Wednesday[SIZE - 3] = 0x00;
			Wednesday[SIZE - 2] = 0x00;
			Wednesday[SIZE - 1] = 0x00;
		}

		static final byte[] Thursday = new byte[SIZE];
		static {
			Thursday[SIZE - 4] = 0x04;
			Thursday[SIZE - 3] = 0x00;
			Thursday[SIZE - 2] = 0x00;
			Thursday[SIZE - 1] = 0x00;
		}

		static final byte[] Friday = new byte[SIZE];
		static {
			Friday[SIZE - 4] = 0x05;
			Friday[SIZE - 3] = 0x00;
			Friday[SIZE - 2] = 0x00;
			Friday[SIZE - 1] = 0x00;
		}

		static final byte[] Saturday = new byte[SIZE];
		static {
			Saturday[SIZE - 4] = 0x06;
			Saturday[SIZE - 3] = 0x00;
			Saturday[SIZE - 2] = 0x00;
			Saturday[SIZE - 1] = 0x00;
		}
	}

	// EndType
	static class EndType {

		static final int SIZE = 4;
		/**
		 * Four-byte little-endian end codes; compose writes NeverEnd when the rule has no until
		 * string and EndAfterDate otherwise, while parse skips the field without reading it.
		 */
		static final byte[] EndAfterDate = new byte[SIZE];
		static {
			EndAfterDate[SIZE - 4] = 0x21;
			EndAfterDate[SIZE - 3] = 0x20;
			EndAfterDate[SIZE - 2] = 0x00;
			EndAfterDate[SIZE - 1] = 0x00;
		}
		static final byte[] EndAfterNOccurence = new byte[SIZE];
		static {
			EndAfterNOccurence[SIZE - 4] = 0x22;
			EndAfterNOccurence[SIZE - 3] = 0x20;
			EndAfterNOccurence[SIZE - 2] = 0x00;
			EndAfterNOccurence[SIZE - 1] = 0x00;
		}
		static final byte[] NeverEnd = new byte[SIZE];
		static {
			NeverEnd[SIZE - 4] = 0x23;
			NeverEnd[SIZE - 3] = 0x20;
			NeverEnd[SIZE - 2] = 0x00;
			NeverEnd[SIZE - 1] = 0x00;
		}
	}

	// Frequency
	static class RecurFrequency {

		static final int SIZE = 2;
		/**
		 * The byte arrays are what compose writes; each short is the same two bytes read
		 * little-endian, e.g. {0x0A, 0x20} reads as 0x200A = 8202, which is how parse's getShort
		 * matches DailyShort, and {0x0D, 0x20} gives 8205 for yearly.
		 */
		static final byte[] Daily = { 0x0A, 0x20 };
		static final byte[] Weekly = { 0x0B, 0x20 };
		static final byte[] Monthly = { 0x0C, 0x20 };
		static final byte[] Yearly = { 0x0D, 0x20 };

		static final short DailyShort = 8202;
		static final short WeeklyShort = 8203;
		static final short MonthlyShort = 8204;
		static final short YearlyShort = 8205;
	}

	static class PatternType {

		/**
		 * The byte arrays are written by compose and the shorts let parse match the same values.
		 * compose writes only Day, Week, Month and MonthNth; parse also accepts the Hj codes 11
		 * and 12, handling them like MonthNth and Month.
		 */
		static final int SIZE = 2;
		// PatternType
		static final byte[] Day = new byte[SIZE];
		static {
			Day[SIZE - 2] = 0x00;
			Day[SIZE - 1] = 0x00;
		}

		static final byte[] Week = new byte[SIZE];
		static {
			Week[SIZE - 2] = 0x01;
			Week[SIZE - 1] = 0x00;
		}

		static final byte[] Month = new byte[SIZE];
		static {
			Month[SIZE - 2] = 0x02;
			Month[SIZE - 1] = 0x00;
		}

		static final byte[] MonthNth = new byte[SIZE];
		static {
			MonthNth[SIZE - 2] = 0x03;
			MonthNth[SIZE - 1] = 0x00;
		}

		static final byte[] HjMonthNth = new byte[SIZE];
		static {
			HjMonthNth[SIZE - 2] = 0x0B;
			HjMonthNth[SIZE - 1] = 0x00;
		}

		static final byte[] HjMonthEnd = new byte[SIZE];
		static {
			HjMonthEnd[SIZE - 2] = 0x0C;
			HjMonthEnd[SIZE - 1] = 0x00;
		}

		static final short DayShort = 0;
		static final short WeekShort = 1;
		static final short MonthShort = 2;
		static final short MonthNthShort = 3;
		static final short HjMonthNthShort = 11;
		static final short HjMonthEndShort = 12;
	}

	// CalendarType
	static class CalendarType {

		static final int SIZE = 2;

		/**
		 * compose writes only Default, and parse skips these two bytes, so the calendar code read
		 * back never changes the parsed rule.
		 */
		static final byte[] Default = new byte[SIZE];
		static {
			Default[CalendarType.SIZE - 2] = 0x00;
			Default[CalendarType.SIZE - 1] = 0x00;
		}

		static final byte[] CAL_GREGORIAN = new byte[SIZE];
		static {
			CAL_GREGORIAN[CalendarType.SIZE - 2] = 0x01;
			CAL_GREGORIAN[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_GREGORIAN_US = new byte[SIZE];
		static {
			CAL_GREGORIAN_US[CalendarType.SIZE - 2] = 0x02;
			CAL_GREGORIAN_US[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_JAPAN = new byte[SIZE];
		static {
			CAL_JAPAN[CalendarType.SIZE - 2] = 0x03;
			CAL_JAPAN[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_TAIWAN = new byte[SIZE];
		static {
			CAL_TAIWAN[CalendarType.SIZE - 2] = 0x04;
			CAL_TAIWAN[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_KOREA = new byte[SIZE];
		static {
			CAL_KOREA[CalendarType.SIZE - 2] = 0x05;
			CAL_KOREA[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_HIJRI = new byte[SIZE];
		static {
			CAL_HIJRI[CalendarType.SIZE - 2] = 0x06;
			CAL_HIJRI[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_THAI = new byte[SIZE];
		static {
			CAL_THAI[CalendarType.SIZE - 2] = 0x07;
			CAL_THAI[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_HEBREW = new byte[SIZE];
		static {
			CAL_HEBREW[CalendarType.SIZE - 2] = 0x08;
			CAL_HEBREW[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_GREGORIAN_ME_FRENCH = new byte[SIZE];
		static {
			CAL_GREGORIAN_ME_FRENCH[CalendarType.SIZE - 2] = 0x09;
			CAL_GREGORIAN_ME_FRENCH[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_GREGORIAN_ARABIC = new byte[SIZE];
		static {
			CAL_GREGORIAN_ARABIC[CalendarType.SIZE - 2] = 0x0A;
			CAL_GREGORIAN_ARABIC[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_GREGORIAN_XLIT_ENGLISH = new byte[SIZE];
		static {
			CAL_GREGORIAN_XLIT_ENGLISH[CalendarType.SIZE - 2] = 0x0B;
			CAL_GREGORIAN_XLIT_ENGLISH[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_GREGORIAN_XLIT_FRENCH = new byte[SIZE];
		static {
			CAL_GREGORIAN_XLIT_FRENCH[CalendarType.SIZE - 2] = 0x0C;
			CAL_GREGORIAN_XLIT_FRENCH[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_LUNAR_JAPANESE = new byte[SIZE];
		static {
			CAL_LUNAR_JAPANESE[CalendarType.SIZE - 2] = 0x0E;
			CAL_LUNAR_JAPANESE[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_CHINESE_LUNAR = new byte[SIZE];
		static {
			CAL_CHINESE_LUNAR[CalendarType.SIZE - 2] = 0x0F;
			CAL_CHINESE_LUNAR[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_SAKA = new byte[SIZE];
		static {
			CAL_SAKA[CalendarType.SIZE - 2] = 0x10;
			CAL_SAKA[CalendarType.SIZE - 1] = 0x00;
		}
		static final byte[] CAL_LUNAR_KOREAN = new byte[SIZE];
		static {
			CAL_LUNAR_KOREAN[CalendarType.SIZE - 2] = 0x14;
			CAL_LUNAR_KOREAN[CalendarType.SIZE - 1] = 0x00;
		}
	}

	// PatternTypeSpecific
	static class PatternTypeSpecificWeek {

		static final int SIZE = 4;
		/**
		 * Single-bit day masks, Sunday lowest. A weekly pattern ORs several of them, e.g. MO and
		 * FR give 0x02 | 0x20 = 0x22, while a month-Nth pattern holds one; parse tests the int it
		 * reads against these same masks.
		 */
		static final long Sunday = 0x00000001;
		static final long Monday = 0x00000002;
		static final long Tuesday = 0x00000004;
		static final long Wednesday = 0x00000008;
		static final long Thursday = 0x00000010;
		static final long Friday = 0x00000020;
		static final long Saturday = 0x00000040;
	}

	// enum type of RecurFrequency
	static enum enumRecurFrequency {
		/**
		 * Chooses the branch in calcFirstDateTime; monthly and yearly share one because yearly is
		 * encoded as a twelve-month period.
		 */
		Daily, Weekly, MonthlyOrYearly
	}

	enum enumEndType {
		EndAfterDate, EndAfterNOccurence, NeverEnd
	}

	// Miscellaneous
	public static final long NoEndClipTime = 79860124740000L;

	/**
	 * Two-byte markers that open the blob; parse skips exactly ReaderVersion.length +
	 * WriterVersion.length bytes, so changing either length would shift every later read.
	 */
	static final byte[] ReaderVersion = { 0x04, 0x30 };
	static final byte[] WriterVersion = { 0x04, 0x30 };
	/**
	 * Four zero bytes written right after the period; parse skips them together with CalendarType,
	 * FirstDateTime and Period.
	 */
	static final byte[] SlidingFlag = new byte[4];
	/**
	 * Markers that open the extended section after the end date; parse skips their combined eight
	 * bytes together with the two time offsets.
	 */
	static final byte[] ReaderVersion2 = { 0x06, 0x30, 0x00, 0x00 };
	static final byte[] WriterVersion2 = { 0x09, 0x30, 0x00, 0x00 };
	/**
	 * Both reserved sizes are written as zero: the first after the exception records, the second
	 * after the extended exception records, and the blob ends there.
	 */
	static final byte[] ReservedBlock1Size = new byte[4];
	static final byte[] ReservedBlock2Size = new byte[4];

	/**
	 * Fixed value written in the end-date slot by compose when the rule has no until string, in
	 * place of calcEndDate's result.
	 */
	static final byte[] NoneEndDate = { (byte) 0xDF, /* 223 */
			(byte) 0x80, /* 128 */
			(byte) 0xE9, /* 233 */
			0x5A /* 90 */
	};

	/**
	 * Computes FirstDateTime as a minute value reduced by the recurrence span. Daily takes the
	 * minutes of the start's midnight modulo the period (1440), so a midnight lying 60 minutes
	 * past a whole-day multiple gives 60. Weekly takes the minutes of the first day of the start's
	 * UTC week modulo 10080 * period. Monthly and yearly count months from the minimum file time
	 * to the start month, reduce them modulo the period, and turn the remainder back into minutes
	 * with TimeAfterMonths.
	 */
	private byte[] calcFirstDateTime(final long startDateMillis,
			final enumRecurFrequency recType, final long period) {

		byte[] firstDateTime = null;
		long exMinutes = 0;
		long exMonths = 0;
		long value = 0;
		WindowsFileTime wTime;
		switch (recType) {
		case Daily: {

			long startDate = NativeHelper.goToMidnight(startDateMillis);
			wTime = new WindowsFileTime(startDate);
			value = (wTime.getQuadTime() / 600000000) % period;
			break;
		}
		case Weekly: {

			long utcDate = NativeHelper.localTimetoUTC(startDateMillis);

			long firstDayOfWeekMillis = NativeHelper
					.calcFirstDayOfWeekUtc(utcDate);

			wTime = new WindowsFileTime(firstDayOfWeekMillis);
			// minutes of the wTime
			exMinutes = wTime.getQuadTime() / 600000000;
			long modulor = 10080 * period; // 1 week equal 10080 minutes
			value = exMinutes % modulor;
			break;
		}
		case MonthlyOrYearly: {
			/*
			 * Months from the minimum file time to the first day of the start
			 * month, taken modulo period and converted back to minutes.
			 */
			Date dt = new Date(startDateMillis);
			// getDate gives the day of month in the default zone; stepping back that many days
			// minus one reaches the 1st, e.g. the 15th steps back 14 * 86400000 ms.
			int dayOfMonth = dt.getDate(); // Get day of month
			// Get first day of month
			long firstDayOfMonthMillis = startDateMillis - MILLISEC_OF_ONE_DAY
					* (dayOfMonth - 1);
			WindowsFileTime minDate = new WindowsFileTime();
			long minDateMillis = minDate.toUnixTime();

			exMonths = NativeHelper
					.MonthsBetween(minDateMillis, firstDayOfMonthMillis);

			// Both operands are cast to int first; with a period of 1 (monthly) the remainder is
			// always 0, and with 12 (yearly) 5000 months gives 5000 % 12 = 8.
			int moduloedMonths = (int) exMonths % (int) period;
			WindowsFileTime adjustedDay = NativeHelper
					.TimeAfterMonths(moduloedMonths);
			exMinutes = adjustedDay.getQuadTime() / 600000000;
			value = exMinutes;
			break;
		}
		}
		firstDateTime = NativeHelper.LongToFourBytes(value);

		return firstDateTime;
	}

	/**
	 * Returns the Period field in the unit each frequency uses: 1440 minutes for daily, 1 for
	 * weekly and monthly, 12 months for yearly. compose calls it before writing anything, so an
	 * unsupported frequency throws before any output exists, and calcFirstDateTime uses the same
	 * value as its modulus.
	 */
	private long calcPeriod(final EventRecurrence rec) {

		long value = 0;
		switch (rec.freq) {
		case EventRecurrence.DAILY: {
			value = 24 * 60;
			break;
		}
		case EventRecurrence.WEEKLY: {
			value = 1;
			break;
		}
		case EventRecurrence.MONTHLY: {

			value = 1;
			break;
		}
		case EventRecurrence.YEARLY: {
			value = 12;
			break;
		}
		default: {
			throw new RuntimeException(
					"Unacceptted Recurrence type for Outlook when calculating Period");

		}
		}

		return value;
	}

	/**
	 * Builds the bytes that follow SlidingFlag. Daily returns null, so compose writes nothing.
	 * Weekly ORs one mask per byday entry. Monthly writes a month day when there is exactly one
	 * BYMONTHDAY and no BYDAY, or a day mask, plus a week number when bydayNum[0] is nonzero, when
	 * there is exactly one BYDAY and no BYMONTHDAY; any other monthly combination returns null.
	 * Yearly writes the start's day of month.
	 */
	private byte[] calcPatternTypeSpecific(final EventRecurrence rec,
			final long startDate) {

		byte[] patternTypeSpecific = null;
		long pattern = 0;
		switch (rec.freq) {
		case EventRecurrence.DAILY: {

			// PatternTypeSpecific is null when Recurrence is DAILY
			break;
		}
		case EventRecurrence.WEEKLY: {
			// Set one bit for each day of the week
			for (int i = 0; i < rec.bydayCount; i++) {

				switch (rec.byday[i]) {
				case EventRecurrence.SU:
					pattern |= PatternTypeSpecificWeek.Sunday;
					break;
				case EventRecurrence.MO:
					pattern |= PatternTypeSpecificWeek.Monday;
					break;
				case EventRecurrence.TU:
					pattern |= PatternTypeSpecificWeek.Tuesday;
					break;
				case EventRecurrence.WE:
					pattern |= PatternTypeSpecificWeek.Wednesday;
					break;
				case EventRecurrence.TH:
					pattern |= PatternTypeSpecificWeek.Thursday;
					break;
				case EventRecurrence.FR:
					pattern |= PatternTypeSpecificWeek.Friday;
					break;
				case EventRecurrence.SA:
					pattern |= PatternTypeSpecificWeek.Saturday;
					break;
				default: {
					throw new RuntimeException(
							"Unacceptted byday when calculating PatternTypeSpecific");

				}
				}
			}

			patternTypeSpecific = NativeHelper.LongToFourBytes(pattern);
			break;
		}
		case EventRecurrence.MONTHLY: {

			// Day of month pattern
			if (rec.bydayCount == 0 && rec.bymonthdayCount == 1) {

				// The month day is packed as it stands, e.g. BYMONTHDAY=15 gives the value 15 in
				// the four-byte field.
				pattern = rec.bymonthday[0];
				patternTypeSpecific = NativeHelper.LongToFourBytes(pattern);
			}
			// Nth day of month pattern
			else if (rec.bydayCount == 1 && rec.bymonthdayCount == 0) {

				switch (rec.byday[0]) {
				case EventRecurrence.SU:
					pattern = PatternTypeSpecificWeek.Sunday;
					break;
				case EventRecurrence.MO:
					pattern = PatternTypeSpecificWeek.Monday;
					break;
				case EventRecurrence.TU:
					pattern = PatternTypeSpecificWeek.Tuesday;
					break;
				case EventRecurrence.WE:
					pattern = PatternTypeSpecificWeek.Wednesday;
					break;
				case EventRecurrence.TH:
					pattern = PatternTypeSpecificWeek.Thursday;
					break;
				case EventRecurrence.FR:
					pattern = PatternTypeSpecificWeek.Friday;
					break;
				case EventRecurrence.SA:
					pattern = PatternTypeSpecificWeek.Saturday;
					break;
				default: {
					throw new RuntimeException(
							"Unacceptted byday when calculating PatternTypeSpecific");

				}
				}
				byte[] daySelected = NativeHelper.LongToFourBytes(pattern);

				// 0 => no week number given
				if (rec.bydayNum[0] == 0) {
					patternTypeSpecific = daySelected;
					// -1 => last week in month, written as 5
				}
				else {

					// Example: TU with bydayNum 2 gives mask 0x04 followed by 2, eight bytes in
					// all; bydayNum -1 writes 5, which parse turns back into -1.
					long week = 5;
					if (rec.bydayNum[0] != -1) {
						week = rec.bydayNum[0];
					}
					byte[] weekSelected = NativeHelper.LongToFourBytes(week);

					patternTypeSpecific = new byte[8];

					System.arraycopy(daySelected, 0, patternTypeSpecific, 0, 4);
					System.arraycopy(weekSelected, 0, patternTypeSpecific, 4, 4);
				}
			}

			break;
		}
		case EventRecurrence.YEARLY: {
			// Period is 12, so it is written like the Monthly case.
			Date dt = new Date(startDate);
			// Only the day of month is stored for yearly rules; parse reads this four-byte value
			// for a yearly blob but does not set bymonthday from it.
			pattern = dt.getDate();
			patternTypeSpecific = NativeHelper.LongToFourBytes(pattern);
			break;
		}
		default: {
			throw new RuntimeException("Unacceptted Recurrence type for Outlook when calculating PatternTypeSpecific");

		}
		}

		return patternTypeSpecific;
	}

	/**
	 * Maps the first day of week from mCalendar's default locale to its four-byte code; a value
	 * outside SUNDAY..SATURDAY falls back to Saturday.
	 */
	private byte[] calcFirstDayOfWeek() {

		switch (mCalendar.getFirstDayOfWeek()) {
		case Calendar.SUNDAY: {
			return FirstDOW.Sunday;
		}
		case Calendar.MONDAY: {
			return FirstDOW.Monday;
		}
		case Calendar.TUESDAY: {
			return FirstDOW.Tuesday;
		}
		case Calendar.WEDNESDAY: {
			return FirstDOW.Wednesday;
		}
		case Calendar.THURSDAY: {
			return FirstDOW.Thursday;
		}
		case Calendar.FRIDAY: {
			return FirstDOW.Friday;
		}
		case Calendar.SATURDAY: {
			return FirstDOW.Saturday;
		}
		default:
			return FirstDOW.Saturday;
		}
	}

	/**
	 * Writes 10 whatever the rule says; parse copies this field back as the rule's count only when
	 * the event's dtLast is present and nonzero.
	 */
	private byte[] calcOccurenceCount() {

		// Fixed occurrence count
		byte[] count = NativeHelper.LongToFourBytes(10);
		return count;
	}

	/**
	 * Writes a count followed by each exception's date, as minutes of its UTC midnight, sorted
	 * ascending. Every exception is included, modified as well as cancelled, and parse later
	 * subtracts the modified list to find the pure deletions. Example: exceptions falling on days
	 * with minute values 300 and 200 give count 2, then 200, then 300. A null or empty list gives
	 * four zero bytes, meaning count 0.
	 */
	private byte[] calcDeletedInstance(final List<EventStruct> expList) {

		if (expList == null || expList.size() == 0) {
			// Initialize first 4 bytes to zero, cause there is no deleted
			// instances.
			return new byte[4];
		}
		// Get count of deletions
		int count = expList.size();
		// Init byte[] for deletions
		byte[] data = new byte[4 + 4 * count];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(count);

		List<Integer> deletedList = new ArrayList<Integer>();

		// to parse a deletion into Outlook byte
		for (EventStruct exp : expList) {
			long instanceStartTime = exp.getDtStart();

			long instanceDateUTC = NativeHelper
					.localTimeToUTCMidnight(instanceStartTime);

			// minutes of the start date
			WindowsFileTime endftime = new WindowsFileTime(instanceDateUTC);

			// get start date as minutes measured
			// from midnight, January 1, 1601 and convert into byte[]

			int startDateMinutes = (int) (endftime.getQuadTime() / 600000000);

			deletedList.add(startDateMinutes);
		}
		// sort list
		Collections.sort(deletedList);
		for (Integer min : deletedList) {
			buffer.putInt(min.intValue());
		}

		return data;
	}

	/**
	 * Same layout as the deleted list, but exceptions with status 2 are skipped, so the count can
	 * be smaller than the exception list and can be 0 even when exceptions exist; a list of only
	 * cancelled instances also yields count 0 followed by no dates.
	 */
	private byte[] calcModifiedInstance(final List<EventStruct> expList) {

		if (expList == null || expList.size() == 0) {
			// Initialize first 4 bytes to zero, cause there are no modified
			// instances.
			return new byte[4];
		}

		List<Integer> modifiedList = new ArrayList<Integer>();

		// get modified instance from exception event
		for (EventStruct exp : expList) {
			// skip canceled instance
			Integer status = exp.getStatus();
			// Status 2 marks a cancelled instance; it stays in the deleted list only, which is how
			// parse tells deletions from modifications.
			if ((status != null) && (status.intValue() == 2)) {
				continue;
			}

			long instanceStartTime = exp.getDtStart();

			long instanceDateUTC = NativeHelper
					.localTimeToUTCMidnight(instanceStartTime);

			// minutes of the start date
			WindowsFileTime endftime = new WindowsFileTime(instanceDateUTC);

			// get start date as minutes measured
			// from midnight, January 1, 1601 and convert into byte[]

			int startDateMinutes = (int) (endftime.getQuadTime() / 600000000);
			modifiedList.add(Integer.valueOf(startDateMinutes));
		}

		int count = modifiedList.size();

		byte[] data = new byte[4 + 4 * count];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(count);
		Collections.sort(modifiedList);
		for (Integer min : modifiedList) {
			buffer.putInt(min.intValue());
		}
		return data;
	}

	/**
	 * Converts the start to the UTC midnight of its local day, then to minutes, for the StartDate
	 * field written after the two instance lists.
	 */
	private byte[] calcStartDate(final long time) {

		long midnight = NativeHelper.localTimeToUTCMidnight(time);

		WindowsFileTime ftime = new WindowsFileTime(midnight);

		// dateTime.QuadPart is in 100ns scale, convert this to minutes
		long minutes = ftime.getQuadTime() / 600000000;

		byte[] sysdate = NativeHelper.LongToFourBytes(minutes);

		return sysdate;
	}

	/**
	 * Gets the midnight of the last instance from the until string, zone and all-day flag, shifts
	 * it by the default zone's offset at that instant, then converts it to minutes; e.g. an offset
	 * of +2h adds 7200000 ms, which is 120 minutes.
	 */
	private byte[] calcEndDate(final String untilTime, final String timezone,
			final Boolean isAllDay) {

		long midnight = NativeHelper.getLastInstanceDate(untilTime, timezone,
				isAllDay);

		// shift by the default timezone offset
		midnight += TimeZone.getDefault().getOffset(midnight);

		WindowsFileTime ftime = new WindowsFileTime(midnight);

		// dateTime.QuadPart is in 100ns scale, convert this to minutes
		long minutes = ftime.getQuadTime() / 600000000;

		byte[] sysdate = NativeHelper.LongToFourBytes(minutes);

		return sysdate;
	}

	/**
	 * Returns minutes from the local midnight of startTime's day, in the default zone, to time.
	 * Example: a start at 09:30 gives 570, and an end at 11:00 the same day gives 660; an end at
	 * 01:00 on the next day gives 1500. A difference of zero or less gives 0.
	 */
	private byte[] calcTimeOffset(long startTime, final long time) {

		Date date = new Date(startTime);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);

		long midnight = date.getTime();

		long exMillis = time - midnight;

		long exMinutes = 0;
		if (exMillis > 0) {
			exMinutes = exMillis / 1000 / 60;
		}
		byte[] minutes = NativeHelper.LongToFourBytes(exMinutes);

		return minutes;
	}

	/**
	 * Writes a two-byte count followed by each record's bytes. The buffer is sized from getLength,
	 * so toBytes must return exactly that many bytes or put overflows the buffer. A null or empty
	 * list gives two zero bytes, which parseExceptionInfos reads as count 0 and answers with null.
	 */
	private byte[] calcException(final List<ExceptionInfo> expInfoList) {

		if (expInfoList == null || expInfoList.size() == 0) {

			return new byte[2];
		}

		int length = 2;
		for (ExceptionInfo info : expInfoList) {
			length += info.getLength();
		}

		byte[] data = new byte[length];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putShort((short) expInfoList.size());

		for (ExceptionInfo info : expInfoList) {

			buffer.put(info.toBytes());
		}
		return data;
	}

	/**
	 * Concatenates each record's extended bytes; returns null when there are no records or every
	 * extended length is 0, and compose then writes nothing between the two reserved sizes.
	 */
	private byte[] calcExtendedException(List<ExceptionInfo> expInfoList) {

		if (expInfoList == null || expInfoList.size() == 0) {
			return null;
		}

		int length = 0;
		for (ExceptionInfo info : expInfoList) {
			length += info.getExtendedLength();
		}

		// If no modification in any exception, no need to write extended
		// exception
		if (length > 0) {

			byte[] data = new byte[length];
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			for (ExceptionInfo info : expInfoList) {
				buffer.put(info.getExtendedException());
			}

			return data;
		}

		return null;

	}

	/**
	 * Returns null for a null event or null rules and otherwise uses only the first rule. Fields
	 * are written strictly in the order parse reads them, so inserting, removing or resizing any
	 * write breaks parsing. As a side effect, the outlookExceptions list is replaced when the
	 * event has an exception list.
	 */
	public byte[] compose(EventStruct event) {

		EventRecurrence recur;
		byte[] data = null;

		if (event == null || event.getRrules() == null) {
			return data;
		}

		recur = event.getRrules()[0];
		long startDateTime = event.getDtStart();
		long eventEndTime = event.getDtEnd();
		long period = calcPeriod(recur);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		os.write(ReaderVersion, 0, ReaderVersion.length);

		os.write(WriterVersion, 0, WriterVersion.length);

		switch (recur.freq) {
		case EventRecurrence.DAILY: {
			os.write(RecurFrequency.Daily, 0, RecurFrequency.Daily.length);
			os.write(PatternType.Day, 0, PatternType.SIZE);

			break;
		}
		case EventRecurrence.WEEKLY: {

			os.write(RecurFrequency.Weekly, 0, RecurFrequency.Weekly.length);
			os.write(PatternType.Week, 0, PatternType.SIZE);
			break;
		}
		case EventRecurrence.MONTHLY: {

			os.write(RecurFrequency.Monthly, 0, RecurFrequency.Monthly.length);
			// The Nth type is chosen whenever the rule carries a nonzero week number;
			// calcPatternTypeSpecific then writes eight bytes (mask plus week) instead of a
			// four-byte month day.
			if (recur.bydayNum != null && recur.bydayNum[0] != 0) {
				os.write(PatternType.MonthNth, 0, PatternType.SIZE);
			}
			else {
				os.write(PatternType.Month, 0, PatternType.SIZE);
			}
			break;
		}
		case EventRecurrence.YEARLY: {
			os.write(RecurFrequency.Yearly, 0, RecurFrequency.Yearly.length);
			os.write(PatternType.Month, 0, PatternType.SIZE);
			break;
		}
		default: {
			throw new RuntimeException("Unacceptted Recurrence type for Outlook.");
		}
		}
		os.write(CalendarType.Default, 0, CalendarType.SIZE);

		switch (recur.freq) {
		case EventRecurrence.DAILY: {
			// FirstDateTime gets a different reduction per frequency; monthly and yearly share the
			// months-based path and differ only in the period passed.
			os.write(calcFirstDateTime(startDateTime,
					enumRecurFrequency.Daily, period), 0, 4);
			break;
		}
		case EventRecurrence.WEEKLY: {

			os.write(calcFirstDateTime(startDateTime,
					enumRecurFrequency.Weekly, period), 0, 4);

			break;
		}
		case EventRecurrence.MONTHLY:
		case EventRecurrence.YEARLY: {

			os.write(calcFirstDateTime(startDateTime,
					enumRecurFrequency.MonthlyOrYearly, period), 0, 4);

			break;
		}
		default: {
			throw new RuntimeException("Unacceptted Recurrence type for Outlook.");
		}
		}

		byte[] periodData = NativeHelper.LongToFourBytes(period);
		os.write(periodData, 0, 4);

		os.write(SlidingFlag, 0, SlidingFlag.length);

		byte[] patternTypeSpecific = calcPatternTypeSpecific(recur,
				startDateTime);
		// Daily rules and unmatched monthly combinations produce null here, so no pattern-specific
		// bytes are written for them.
		if (patternTypeSpecific != null) {
			os.write(patternTypeSpecific, 0, patternTypeSpecific.length);
		}

		String untilString = recur.until;
		if (untilString == null) {
			// The end type depends only on whether an until string exists; the same test later
			// chooses between NoneEndDate and calcEndDate.
			os.write(EndType.NeverEnd, 0, 4);
		}
		else {
			os.write(EndType.EndAfterDate, 0, 4);
		}

		os.write(calcOccurenceCount(), 0, 4);
		os.write(calcFirstDayOfWeek(), 0, 4);

		// Both lists stay null when the event has no exceptions; the instance writers then emit
		// count 0 and calcException emits two zero bytes.
		List<EventStruct> expList = null;
		List<ExceptionInfo> expInfoList = null;
		if (event.getExceptions() != null) {
			expList = event.getExceptions();
			expInfoList = new ArrayList<ExceptionInfo>();

			// Any list from the constructor or an earlier compose is replaced, so afterwards
			// getOutlookExceptions reflects only this event's non-cancelled exceptions.
			this.outlookExceptions = new ArrayList<OutlookExceptionItem>();

			for (EventStruct exp : expList) {

				// Skip canceled instances
				Integer status = exp.getStatus();
				// Cancelled instances get no exception record, but calcDeletedInstance still lists
				// their dates.
				if ((status != null) && (status.intValue() == 2)) {
					continue;
				}

				// Each record is built from the parent and the exception; its exception item, when
				// there is one, is collected for getOutlookExceptions.
				ExceptionInfo info = new ExceptionInfo(event, exp);
				expInfoList.add(info);

				OutlookExceptionItem ox = info.getOutlookException();

				if (ox != null) {

					this.outlookExceptions.add(ox);
				}
			}
		}
		byte[] deletedInstance = calcDeletedInstance(expList);
		os.write(deletedInstance, 0, deletedInstance.length);

		byte[] modifiedInstance = calcModifiedInstance(expList);
		os.write(modifiedInstance, 0, modifiedInstance.length);

		byte[] startDate = calcStartDate(startDateTime);
		os.write(startDate, 0, 4);

		if (untilString == null) {
			byte[] endDate = NoneEndDate;
			os.write(endDate, 0, 4);

		}
		else {
			byte[] endDate = calcEndDate(untilString, event.getTimezone(),
					event.getAllDay());
			os.write(endDate, 0, 4);
		}

		// Extended Info
		os.write(ReaderVersion2, 0, ReaderVersion2.length);
		os.write(WriterVersion2, 0, WriterVersion2.length);

		byte[] startTimeOffset;
		byte[] endTimeOffset;
		if (!event.getAllDay()) {

			// Timed events measure both offsets from the start's local midnight, e.g. 09:00 to
			// 10:30 gives 540 and 630.
			startTimeOffset = calcTimeOffset(startDateTime, startDateTime);
			endTimeOffset = calcTimeOffset(startDateTime, eventEndTime);

		}
		else {
			// All day event with default 00:00 to 24:00 setting in Outlook
			// Minutes from 00:00 to 00:00
			startTimeOffset = NativeHelper.LongToFourBytes(0);
			// Minutes from 00:00 to 24:00
			endTimeOffset = NativeHelper.LongToFourBytes(1440);
		}

		os.write(startTimeOffset, 0, 4);
		os.write(endTimeOffset, 0, 4);

		// Exception info
		byte[] exceptions = calcException(expInfoList);
		os.write(exceptions, 0, exceptions.length);

		os.write(ReservedBlock1Size, 0, ReservedBlock1Size.length);

		// Extended exception
		byte[] extendedExceptions = calcExtendedException(expInfoList);
		if (extendedExceptions != null) {
			os.write(extendedExceptions, 0, extendedExceptions.length);
		}

		os.write(ReservedBlock2Size, 0, ReservedBlock2Size.length);

		return os.toByteArray();
	}

	/**
	 * Reads the blob in compose's order, consuming by fixed widths the fields it does not need. It
	 * fills the rule's frequency and by-day or by-month-day fields, sets count only when dtLast is
	 * nonzero, adds one duplicated event per exception record, replaces the event's rules, and
	 * finally adds cancelled events for pure deletions. Unknown frequency or pattern codes and
	 * out-of-range counts or lengths throw RuntimeException; a blob that is too short makes
	 * ByteBuffer throw on read.
	 */
	public void parse(byte[] calendarRecur, EventStruct event) {

		EventRecurrence recur = new EventRecurrence();

		ByteBuffer buffer = ByteBuffer.wrap(calendarRecur);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Start processing
		buffer.position(buffer.position() + ReaderVersion.length
				+ WriterVersion.length);

		// Read little-endian, e.g. bytes 0x0B 0x20 give 8203 and select WEEKLY.
		short recurFrequency = buffer.getShort();
		switch (recurFrequency) {
		case RecurFrequency.DailyShort: {
			recur.freq = EventRecurrence.DAILY;
			break;
		}
		case RecurFrequency.WeeklyShort: {
			recur.freq = EventRecurrence.WEEKLY;
			break;
		}
		case RecurFrequency.MonthlyShort: {
			recur.freq = EventRecurrence.MONTHLY;
			break;
		}
		case RecurFrequency.YearlyShort: {
			recur.freq = EventRecurrence.YEARLY;
			break;
		}
		default: {
			throw new RuntimeException("Unknown RecurFrequency when parsing AppointmentRecur.");
		}
		}

		// The pattern type must be read before the skip, because it decides how many
		// pattern-specific bytes follow; the skip covers 2 + 4 + 4 + 4 = 14 bytes.
		short patternType = buffer.getShort();
		// Skip CalendarType, FirstDateTime, Period and SlidingFlag
		buffer.position(buffer.position() + PatternType.SIZE + 4 + 4 + 4);

		switch (patternType) {
		case PatternType.DayShort: {
			// Nothing in Daily recurrence
			break;
		}
		case PatternType.WeekShort: {
			// Bits are tested from Sunday to Saturday, so byday comes out in that order, e.g. 0x22
			// gives [MO, FR]; bydayNum is left as zeros of the same length.
			int weekPattern = buffer.getInt();
			List<Integer> occurDays = new ArrayList<Integer>();
			if ((weekPattern & PatternTypeSpecificWeek.Sunday) != 0) {
				occurDays.add(EventRecurrence.SU);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Monday) != 0) {
				occurDays.add(EventRecurrence.MO);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Tuesday) != 0) {
				occurDays.add(EventRecurrence.TU);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Wednesday) != 0) {
				occurDays.add(EventRecurrence.WE);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Thursday) != 0) {
				occurDays.add(EventRecurrence.TH);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Friday) != 0) {
				occurDays.add(EventRecurrence.FR);
			}

			if ((weekPattern & PatternTypeSpecificWeek.Saturday) != 0) {
				occurDays.add(EventRecurrence.SA);
			}

			recur.bydayCount = occurDays.size();
			recur.bydayNum = new int[recur.bydayCount];
			recur.byday = new int[recur.bydayCount];

			for (int i = 0; i < recur.bydayCount; i++) {
				recur.byday[i] = occurDays.get(i).intValue();
			}
			break;
		}
		case PatternType.MonthShort:
		case PatternType.HjMonthEndShort: {
			// The four bytes are always consumed to keep the position right, but for a yearly rule
			// the value is dropped.
			int monthPattern = buffer.getInt();
			if (recur.freq != EventRecurrence.YEARLY) {
				recur.bymonthdayCount = 1;
				recur.bymonthday = new int[] { monthPattern };
			}

			break;
		}
		case PatternType.MonthNthShort:
		case PatternType.HjMonthNthShort: {
			// A day mask followed by a week number; each set bit becomes a byday entry, and
			// bydayNum holds the single week number.
			int dayOfWeek = buffer.getInt();
			int occurWeek = buffer.getInt();

			List<Integer> nOccurDays = new ArrayList<Integer>();
			if ((dayOfWeek & PatternTypeSpecificWeek.Sunday) != 0) {
				nOccurDays.add(EventRecurrence.SU);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Monday) != 0) {
				nOccurDays.add(EventRecurrence.MO);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Tuesday) != 0) {
				nOccurDays.add(EventRecurrence.TU);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Wednesday) != 0) {
				nOccurDays.add(EventRecurrence.WE);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Thursday) != 0) {
				nOccurDays.add(EventRecurrence.TH);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Friday) != 0) {
				nOccurDays.add(EventRecurrence.FR);
			}

			if ((dayOfWeek & PatternTypeSpecificWeek.Saturday) != 0) {
				nOccurDays.add(EventRecurrence.SA);
			}

			recur.bydayCount = nOccurDays.size();
			// Maps 5 back to -1, mirroring calcPatternTypeSpecific, which writes 5 for -1.
			if (occurWeek == 5) { // Last week in month
				occurWeek = -1;
			}
			recur.bydayNum = new int[] { occurWeek };
			recur.byday = new int[recur.bydayCount];

			for (int i = 0; i < recur.bydayCount; i++) {
				recur.byday[i] = nOccurDays.get(i).intValue();
			}

			break;
		}
		default: {
			throw new RuntimeException("Unknown PatternType when parsing AppointmentRecur.");
		}
		}

		// Skip EndType
		buffer.position(buffer.position() + 4);

		// Always read, to move past the field, but stored only when the condition below holds.
		int occurenceCount = buffer.getInt();
		if ((event.getDtLast() != null) && event.getDtLast().longValue() != 0) {
			recur.count = occurenceCount;
		}

		// Now we obtain the deleted and modified instance list to calculate
		// the deleted exceptions
		// Skip firstDOW
		buffer.position(buffer.position() + 4);

		// Rejects a negative count, or one needing more four-byte entries than the bytes left,
		// before the loop reads; e.g. 100 remaining bytes allow at most 25 entries.
		int deletedInstanceCount = buffer.getInt();
		if (deletedInstanceCount < 0
				|| deletedInstanceCount > buffer.remaining() / 4) {
			throw new RuntimeException("Invalid deleted instance count when parsing AppointmentRecur.");
		}
		List<Integer> deletedInstanceList = new ArrayList<Integer>();

		for (int i = 0; i < deletedInstanceCount; i++) {
			Integer instance = buffer.getInt();
			deletedInstanceList.add(instance);
		}

		// Same bound as for the deleted list, computed against the bytes left after the deleted
		// entries.
		int modifiedInstanceCount = buffer.getInt();
		if (modifiedInstanceCount < 0
				|| modifiedInstanceCount > buffer.remaining() / 4) {
			throw new RuntimeException("Invalid modified instance count when parsing AppointmentRecur.");
		}
		List<Integer> modifiedInstanceList = new ArrayList<Integer>();

		for (int i = 0; i < modifiedInstanceCount; i++) {
			Integer instance = buffer.getInt();
			modifiedInstanceList.add(instance);
		}
		// Skip start and end date
		buffer.position(buffer.position() + 4 + 4);

		// Skip extended versions and start/end time offsets
		buffer.position(buffer.position() + ReaderVersion2.length
				+ WriterVersion2.length + 4 + 4);

		// Now parse exception info
		List<ExceptionInfo> exceptionInfoList = parseExceptionInfos(buffer);
		if (exceptionInfoList != null) {

			// Exception times are converted with the event's own zone, or with the default zone
			// when it has none.
			String tzId = event.getTimezone();
			TimeZone timezone = null;
			if (StringUtil.isNullOrEmpty(tzId)) {
				// Use default timezone if event hasn't timezone
				timezone = TimeZone.getDefault();
			}
			else {
				timezone = TimeZone.getTimeZone(tzId);
			}

			for (ExceptionInfo info : exceptionInfoList) {
				WindowsFileTime startFTime = new WindowsFileTime();
				// The stored minutes times 600000000 give file-time ticks again; the long literal
				// keeps the product from overflowing int.
				startFTime.setQuadTime(info.getStartDateTime() * 600000000L);
				long startUtcTime = startFTime.toUnixTime();
				long startLocalTime = NativeHelper.revertToLocalTime(
						startUtcTime, timezone);

				WindowsFileTime endFTime = new WindowsFileTime();
				endFTime.setQuadTime(info.getEndDateTime() * 600000000L);
				long endUtcTime = endFTime.toUnixTime();
				long endLocalTime = NativeHelper.revertToLocalTime(endUtcTime,
						timezone);

				WindowsFileTime originalFTime = new WindowsFileTime();
				originalFTime.setQuadTime(info.getOriginalStartDate()
						* 600000000L);
				long originalUtcTime = originalFTime.toUnixTime();
				long originalLocalTime = NativeHelper.revertToLocalTime(
						originalUtcTime, timezone);

				// Exception instance has almost identical pro. with original
				// one,
				// so we make a duplicated event and modify the variable change
				EventStruct modifiedEvent = NativeHelper.dupSimpleEvent(event);
				modifiedEvent.setDtStart(startLocalTime);
				modifiedEvent.setDtEnd(endLocalTime);

				Dur duration = new Dur(new Date(startLocalTime), new Date(endLocalTime));
				modifiedEvent.setDuration(duration.toString());
				modifiedEvent.setExceptionStartTime(originalLocalTime);
				// Status 0 marks a modified instance, as opposed to the status 2 events
				// parseDeletedExceptions creates.
				modifiedEvent.setStatus(0);

				// Override fields apply only when flags are nonzero; a field whose bit was clear
				// stays null and the parent's value is kept.
				if (info.getOverrideFlags() != 0) {
					if (info.getSubject() != null) {
						// Builds the text from the raw bytes with the platform default charset.
						String newSubject = new String(info.getSubject());
						modifiedEvent.setTitle(newSubject);
					}

					if (info.getLocation() != null) {
						String newLocation = new String(info.getLocation());
						modifiedEvent.setLocation(newLocation);
					}

					if (info.getSubType() != null) {
						modifiedEvent.setAllDay(info.getSubType().intValue() > 0);
					}

					// Starts from the duplicate's alarm flag, and the reminder-set field overrides
					// it; a delta is applied only while reminders are on, e.g. set 1 with delta 15
					// gives one 15-minute reminder, while a delta on an event without alarm and
					// without a set field is ignored.
					boolean hasRemind = (modifiedEvent.getHasAlarm() != null)
							&& modifiedEvent.getHasAlarm();
					if (info.getReminderSet() != null) {
						hasRemind = info.getReminderSet().intValue() > 0;
						modifiedEvent.setHasAlarm(hasRemind);
					}
					if ((info.getReminderDelta() != null) && hasRemind) {
						Reminder rd = new Reminder();
						rd.setMinutes(info.getReminderDelta());
						List<Reminder> remindList = new ArrayList<Reminder>();
						remindList.add(rd);
						modifiedEvent.setReminderList(remindList);
					}

					if (info.getExceptionalBody() != null) {
						// The exceptional body bytes are converted from RTF to plain text before
						// becoming the description.
						String newBody = RTFUtils.RtfToTxt(info
								.getExceptionalBody());
						modifiedEvent.setDescription(newBody);
					}
				}
				// End if (info.getOverrideFlags() != 0)

				// Add exception event to the event
				event.addException(modifiedEvent);
			}
		}
		// The rules are replaced after the modified exceptions are added and before the deletions,
		// which use the event's start and end.
		event.setRrules(new EventRecurrence[] { recur });

		// Calculate exceptions for the recurrence
		List<EventStruct> deletedExceptions = parseDeletedExceptions(
				deletedInstanceList, modifiedInstanceList, event);
		if (deletedExceptions != null) {
			for (EventStruct deleted : deletedExceptions) {
				event.addException(deleted);
			}
		}
	}

	/**
	 * Dates in the deleted list that are not also in the modified list are pure cancellations;
	 * each becomes a new event carrying the parent's title, timezone and duration, with status 2.
	 * Example: deleted [200, 300] and modified [300] give one cancelled event on the day of minute
	 * 200. An empty or null deleted list returns null.
	 */
	private List<EventStruct> parseDeletedExceptions(
			List<Integer> deletedList, List<Integer> modifiedList,
			EventStruct event) {

		if (deletedList == null || deletedList.size() == 0) {
			// There are no deletions, we do not need to generate deleted
			// exceptions.

			return null;
		}

		List<EventStruct> exceptions = new ArrayList<EventStruct>();

		List<Integer> resultList = new ArrayList<Integer>();
		// Calculate exactly deleted recurrence exceptions.
		if (modifiedList != null && modifiedList.size() != 0) {
			resultList.addAll(deletedList);
			// removeAll drops every deleted entry equal to any modified entry, comparing Integer
			// values.
			resultList.removeAll(modifiedList);
		}
		else {
			resultList.addAll(deletedList);
		}

		for (Integer instance : resultList) {

			WindowsFileTime ftime = new WindowsFileTime();
			// int times a long literal is computed in long, so minute values stay exact when
			// turned into ticks.
			long quadTime = instance.intValue() * 600000000L;
			ftime.setQuadTime(quadTime);
			long instanceUtcTime = ftime.toUnixTime();

			// The instance's UTC time and the parent's start go to NativeHelper for the local
			// start; the end keeps the parent's length, e.g. a 90-minute parent gives start +
			// 5400000 ms.
			long instanceStart = NativeHelper.UTCMidnightToLocalTime(
					instanceUtcTime, event.getDtStart());
			long instanceEnd = instanceStart + event.getDtEnd()
					- event.getDtStart();

			EventStruct exp = new EventStruct();
			exp.setTitle(event.getTitle());
			exp.setDtStart(instanceStart);
			exp.setDtEnd(instanceEnd);
			exp.setExceptionStartTime(instanceStart);
			// canceled
			exp.setStatus(2);
			exp.setTimezone(event.getTimezone());

			exceptions.add(exp);
		}

		return exceptions;
	}

	/**
	 * Reads a two-byte count, then per record three ints (start, end and original start, in
	 * minutes) and a flags short, followed by optional fields in bit order. Each set bit consumes
	 * its field even when the value is discarded, so the widths must match what was written. A
	 * count of 0 returns null; a negative count leaves the loop unrun and returns an empty list.
	 */
	private List<ExceptionInfo> parseExceptionInfos(ByteBuffer buffer) {

		short expCount = buffer.getShort();

		if (expCount == 0) {
			return null;
		}

		List<ExceptionInfo> expInfoList = new ArrayList<ExceptionInfo>();
		for (int i = 0; i < expCount; i++) {
			ExceptionInfo info = new ExceptionInfo();
			info.setStartDateTime(buffer.getInt());
			info.setEndDateTime(buffer.getInt());
			info.setOriginalStartDate(buffer.getInt());
			info.setOverrideFlags(buffer.getShort());

			short flags = info.getOverrideFlags();

			if (flags == 0) {
				expInfoList.add(info);

				continue;
			}

			// Subject
			if ((flags & 0x0001) != 0) {

				// Two length shorts are read; only the second sets how many bytes to take, and it
				// must fit in the remaining buffer.
				info.setSubjectLength(buffer.getShort());
				info.setSubjectLength2(buffer.getShort());
				int numOfBytes = info.getSubjectLength2().shortValue();
				if (numOfBytes < 0 || numOfBytes > buffer.remaining()) {
					throw new RuntimeException("Invalid subject length when parsing AppointmentRecur.");
				}
				byte[] ascSubject = new byte[numOfBytes];
				buffer.get(ascSubject);
				info.setSubject(ascSubject);
			}

			if ((flags & 0x0002) != 0) {

				// Skip exception meeting type
				buffer.getInt();
			}

			// Reminder delta
			if ((flags & 0x0004) != 0) {

				info.setReminderDelta(buffer.getInt());
			}

			// Reminder set
			if ((flags & 0x0008) != 0) {

				info.setReminderSet(buffer.getInt());
			}

			// Location
			if ((flags & 0x0010) != 0) {

				info.setLocationLength(buffer.getShort());
				info.setLocationLength2(buffer.getShort());
				int numOfBytes = info.getLocationLength2().shortValue();
				if (numOfBytes < 0 || numOfBytes > buffer.remaining()) {
					throw new RuntimeException("Invalid location length when parsing AppointmentRecur.");
				}
				byte[] ascLocation = new byte[numOfBytes];
				buffer.get(ascLocation);
				info.setLocation(ascLocation);
			}

			if ((flags & 0x0020) != 0) {

				// Skip BusyStatus
				buffer.getInt();
			}

			if ((flags & 0x0040) != 0) {

				// Skip attachments exist
				buffer.getInt();
			}

			// Sub type
			if ((flags & 0x0080) != 0) {

				info.setSubType(buffer.getInt());
			}

			if ((flags & 0x0100) != 0) {

				// Skip Appointment color
				buffer.getInt();

			}

			// Exceptional body
			if ((flags & 0x0200) != 0) {

				// The body is not read from the buffer: bit 0x0200 consumes no bytes, and the body
				// is looked up by start minutes in the exception item list.
				byte[] body = getExceptionalBody(info.getStartDateTime());

				info.setExceptionalBody(body);
			}

			expInfoList.add(info);

		}
		return expInfoList;
	}

	/**
	 * Converts the minutes to milliseconds and returns the Body of the first item whose
	 * StartTimeUtc equals that value exactly; returns null when the list is null or empty or
	 * nothing matches.
	 */
	private byte[] getExceptionalBody(int startMinutes) {

		if (this.outlookExceptions != null
				&& this.outlookExceptions.size() > 0) {

			for (OutlookExceptionItem item : this.outlookExceptions) {

				WindowsFileTime startFTime = new WindowsFileTime();
				startFTime.setQuadTime(startMinutes * 600000000L);
				long startUtcTime = startFTime.toUnixTime();

				if (item.StartTimeUtc == startUtcTime) {

					return item.Body;
				}
			}
		}
		return null;
	}

	/**
	 * Milliseconds in one day; used by calcFirstDateTime to step back to the first day of the
	 * month.
	 */
	private static final long MILLISEC_OF_ONE_DAY = 86400000L;
}
