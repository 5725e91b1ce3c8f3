/*
 * Holds one calendar recurrence in the SyncML calendar XML form and converts it in both
 * directions. parse reads the children of a Calendar:Recurrence element into the Integer fields,
 * and serialize writes them back out. toServer fills the fields from the first EventRecurrence of
 * a phone event, and toPhone builds a single EventRecurrence from them through setRecurrence and
 * the fill helpers. The nested DayOfWeek maps between the seven-bit day mask used in the XML and
 * the EventRecurrence weekday values. A null field means the value is absent, and while mType is
 * null nothing is serialized or converted to the phone.
 */
package oms.ods.syncml.datastore.calendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SyncRecurrence {

	static final int TYPE_DAYLY = 0;

	static final int TYPE_WEEKLY = 1;

	static final int TYPE_MONTHLY = 2;

	static final int TYPE_MONTHLY_ON_NTH_DAY = 3;

	static final int TYPE_YEARLY = 5;

	static final int TYPE_YEARLY_ON_NTH_DAY = 6;

	/**
	 * Day-of-month value meaning the last day: toServer stores it for a non-positive first month
	 * day, and myFillMonthDayData turns it back into -1.
	 */
	static final int LAST_DAY_OF_MONTH = 127;

	/**
	 * Week-of-month value meaning the last week: toServer maps a bydayNum of -1 to it, and
	 * fillMonthWeekDayData maps it back to -1.
	 */
	static final int LAST_WEEK_OF_MONTH = 5;

	/**
	 * Bit flags for the XML day-of-week mask, one bit per day from Sunday (bit 0) to Saturday (bit
	 * 6); Tuesday plus Friday, for example, is 0x4 | 0x20 = 36.
	 */
	static class DayOfWeek {
		final static int DAY_OF_WEEK_SU = 0x1;

		final static int DAY_OF_WEEK_MO = 0x2;

		final static int DAY_OF_WEEK_TU = 0x4;

		final static int DAY_OF_WEEK_WE = 0x8;

		final static int DAY_OF_WEEK_TH = 0x10;

		final static int DAY_OF_WEEK_FR = 0x20;

		final static int DAY_OF_WEEK_SA = 0x40;

		// Converts the day-of-week bit mask into EventRecurrence weekday values
		static List<Integer> getWeekDay(Integer dayOfWeek) {
			// An absent or zero mask gives null rather than an empty list, and setWeekDays then
			// leaves byday unset.
			if (dayOfWeek == null || dayOfWeek == 0) {
				return null;
			}

			// Days are added in Sunday-to-Saturday order whatever order the bits were set in; mask
			// 36 gives [262144, 2097152].
			List<Integer> aList = new ArrayList<Integer>();
			if ((dayOfWeek & DAY_OF_WEEK_SU) != 0) {
				aList.add(65536);
			}

			if ((dayOfWeek & DAY_OF_WEEK_MO) != 0) {
				aList.add(131072);
			}

			if ((dayOfWeek & DAY_OF_WEEK_TU) != 0) {
				aList.add(262144);
			}

			if ((dayOfWeek & DAY_OF_WEEK_WE) != 0) {
				aList.add(524288);
			}

			if ((dayOfWeek & DAY_OF_WEEK_TH) != 0) {
				aList.add(1048576);
			}

			if ((dayOfWeek & DAY_OF_WEEK_FR) != 0) {
				aList.add(2097152);
			}

			if ((dayOfWeek & DAY_OF_WEEK_SA) != 0) {
				aList.add(4194304);
			}
			return aList;
		}

		/**
		 * ORs together the bit of each weekday value. Unknown values add 0, so an array holding
		 * only unknown values gives 0, while a null array gives null and the mask stays absent.
		 */
		static Integer weekDay2Int(int[] byday) {
			Integer ret = null;

			if (byday != null) {
				ret = new Integer(0);
				for (int i = 0; i < byday.length; i++) {
					ret |= day2Value(byday[i]);
				}
			}

			return ret;
		}

		// Maps an EventRecurrence weekday value (Sunday..Saturday) to its bit
		private static int day2Value(int i) {
			int ret = 0;

			switch (i) {
			case 65536:
				ret = DAY_OF_WEEK_SU;
				break;
			case 131072:
				ret = DAY_OF_WEEK_MO;
				break;
			case 262144:
				ret = DAY_OF_WEEK_TU;
				break;
			case 524288:
				ret = DAY_OF_WEEK_WE;
				break;
			case 1048576:
				ret = DAY_OF_WEEK_TH;
				break;
			case 2097152:
				ret = DAY_OF_WEEK_FR;
				break;
			case 4194304:
				ret = DAY_OF_WEEK_SA;
				break;
			default:
			}
			return ret;
		}
	}

	/**
	 * One of the TYPE_ constants; null means no recurrence, which makes serialize write nothing
	 * and setRecurrence return null.
	 */
	Integer mType;

	Integer mOccurrences;

	Integer mInterval;

	// reference DayOfWeek
	Integer mDayOfWeek;

	/**
	 * Day of month, or LAST_DAY_OF_MONTH for the last day.
	 */
	Integer mDayOfMonth;

	// Instance of the day eg. 3rd monday (1-5, 5 is last)
	Integer mWeekOfMonth;

	// month of year, 1..12
	Integer mMonthOfYear;

	/**
	 * Passed through as text, unchanged in both directions.
	 */
	String mUntil;

	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// The loop ends at the first END_TAG it meets, so the call must start on the
		// Calendar:Recurrence start tag. nextText consumes each known child up to and including
		// its end tag, so that END_TAG is the enclosing one.
		boolean leave = false;
		do {
			int c = parser.next();

			switch (c) {
			case XmlPullParser.START_TAG:
				String nameinRecurrence = parser.getName();
				// Recurrence value
				if ("Calendar:Recurrence_Type".equals(nameinRecurrence)) {
					// Integer.parseInt throws NumberFormatException on a non-numeric or empty
					// value, and nothing here catches it.
					mType = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_Interval"
						.equals(nameinRecurrence)) {
					mInterval = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_Occurrences"
						.equals(nameinRecurrence)) {
					mOccurrences = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_DayOfWeek"
						.equals(nameinRecurrence)) {
					mDayOfWeek = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_DayOfMonth"
						.equals(nameinRecurrence)) {
					mDayOfMonth = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_WeekOfMonth"
						.equals(nameinRecurrence)) {
					mWeekOfMonth = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_MonthOfYear"
						.equals(nameinRecurrence)) {
					mMonthOfYear = Integer.parseInt(parser.nextText());
				} else if ("Calendar:Recurrence_Until"
						.equals(nameinRecurrence)) {
					mUntil = parser.nextText();
				} else {
					CalendarXml.bypassTag(parser);
				}
				break;
			case XmlPullParser.END_TAG:
				leave = true;
			default:
				break;
			}
		} while (!leave);
	}

	public void serialize(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Recurrence is included only if there is a recurrence type
		if (mType == null) {
			return;
		}

		// Children are always written in this fixed order, and each field, null or not, is handed
		// to notPutEmptyValue.
		serializer.startTag(null, "Calendar:Recurrence");

		// Recurrence
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_Type", mType);
		// OCCURRENCES
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_Occurrences", mOccurrences);
		// Interval
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_Interval", mInterval);
		// Day Of Week
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_DayOfWeek", mDayOfWeek);
		// Day Of Month
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_DayOfMonth", mDayOfMonth);
		// Week Of Month
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_WeekOfMonth", mWeekOfMonth);
		// Month Of Year
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_MonthOfYear", mMonthOfYear);
		// UNTIL
		CalendarXml.notPutEmptyValue(serializer,
				"Calendar:Recurrence_Until", mUntil);

		serializer.endTag(null, "Calendar:Recurrence");
	}

	public void toServer(CalendarStruct.EventStruct event) {
		// Only the first rule is converted; any further rules are ignored.
		EventRecurrence[] rrule = event.getRrules();
		if (rrule == null || rrule.length == 0) {
			return;
		}

		EventRecurrence eventRecurrence = rrule[0];

		// A zero or negative interval is sent as 1.
		if (eventRecurrence.interval > 0) {
			mInterval = eventRecurrence.interval;
		} else {
			mInterval = 1;
		}
		// EventRecurrence frequencies: 4 daily, 5 weekly, 6 monthly, 7 yearly
		switch (eventRecurrence.freq) {
		case 4:
			mType = TYPE_DAYLY;
			break;
		case 5:
			mType = TYPE_WEEKLY;
			break;
		case 6:
			// Any non-null bydayNum array, whatever it holds, selects the nth-day variant; a rule
			// for the 2nd Tuesday of each month gives TYPE_MONTHLY_ON_NTH_DAY.
			if (eventRecurrence.bydayNum != null) {
				mType = TYPE_MONTHLY_ON_NTH_DAY;
			} else {
				mType = TYPE_MONTHLY;
			}
			break;
		case 7:
			if (eventRecurrence.bydayNum != null) {
				mType = TYPE_YEARLY_ON_NTH_DAY;
			} else {
				mType = TYPE_YEARLY;
			}
			break;
		default:
			// Other frequencies leave mType null, so nothing is serialized, although mInterval has
			// already been set.
			return;
		}

		mUntil = eventRecurrence.until;
		// Monday and Friday, for example, give the mask 0x2 | 0x20 = 34.
		mDayOfWeek = DayOfWeek.weekDay2Int(eventRecurrence.byday);
		// A count of zero or less leaves mOccurrences unset.
		if (eventRecurrence.count > 0) {
			mOccurrences = eventRecurrence.count;
		}

		if (eventRecurrence.bymonthday != null
				&& eventRecurrence.bymonthday.length > 0) {
			// Only the first month day is used.
			if (eventRecurrence.bymonthday[0] > 0) {
				mDayOfMonth = eventRecurrence.bymonthday[0];
			} else {
				// Any non-positive first month day, such as -1, is stored as the last-day value
				// 127.
				mDayOfMonth = LAST_DAY_OF_MONTH;
			}
		}

		if (eventRecurrence.bydayNum != null) {
			// Takes the first entry that lies in 1..4 or equals -1, storing -1 as 5; other values
			// are skipped. So {0, -1} gives 5 and {3, 2} gives 3.
			for (int x : eventRecurrence.bydayNum) {
				if ((x > 0) && (x < 5)) {
					mWeekOfMonth = x;
					break;
				} else if (x == -1) {
					mWeekOfMonth = LAST_WEEK_OF_MONTH;
					break;
				}
			}
		}

		if (eventRecurrence.bymonth != null) {
			// Values outside 1..12 are skipped, and each valid one overwrites the one before, so
			// {3, 9} gives 9.
			for (int i = 0; i < eventRecurrence.bymonth.length; i++) {
				if (eventRecurrence.bymonth[i] > 0
						&& eventRecurrence.bymonth[i] < 13) {
					mMonthOfYear = eventRecurrence.bymonth[i];
				}
			}
		}
	}

	public void toPhone(CalendarStruct.EventStruct eventStruct) {
		EventRecurrence recurrence = setRecurrence();
		if (recurrence != null) {
			EventRecurrence[] array = new EventRecurrence[1];
			array[0] = recurrence;
			eventStruct.setRrules(array);
		}
	}

	private EventRecurrence setRecurrence() {
		// Copies count and until as given. interval is copied only when it differs from 1;
		// otherwise the EventRecurrence default is kept.
		EventRecurrence recurrence = null;

		if (mType == null) {
			return recurrence;
		}

		recurrence = new EventRecurrence();
		if (mUntil != null) {
			recurrence.until = mUntil;
		}

		if (mInterval != null && mInterval != 1) {
			recurrence.interval = mInterval;
		}

		if (mOccurrences != null) {
			recurrence.count = mOccurrences;
		}

		// EventRecurrence frequencies: 4 daily, 5 weekly, 6 monthly, 7 yearly
		switch (mType) {
		case TYPE_DAYLY:
			if (mDayOfWeek != null && mDayOfWeek != 0) {
				// A daily type with days of week is treated as weekly
				recurrence.freq = 5;
			} else {
				recurrence.freq = 4;
			}
			// Passing 0 stores a zero in bydayNum beside each day.
			setWeekDays(recurrence, 0);
			break;
		case TYPE_WEEKLY:
			recurrence.freq = 5;
			setWeekDays(recurrence, 0);
			break;
		case TYPE_MONTHLY:
			recurrence.freq = 6;
			myFillMonthDayData(recurrence);
			break;
		case TYPE_MONTHLY_ON_NTH_DAY:
			recurrence.freq = 6;
			fillMonthWeekDayData(recurrence);
			break;
		case TYPE_YEARLY:
			recurrence.freq = 7;
			fillYearByMonthDayData(recurrence);
			break;
		case TYPE_YEARLY_ON_NTH_DAY:
			recurrence.freq = 7;
			fillYearByMonthWeekDayData(recurrence);
			break;
		default:
			break;
		}

		return recurrence;
	}

	/**
	 * Adds nothing when mDayOfMonth is null. The value 127 becomes -1, and any other value is
	 * copied as is.
	 */
	private void myFillMonthDayData(EventRecurrence rec) {
		if (mDayOfMonth != null) {
			rec.bymonthdayCount = 1;
			rec.bymonthday = new int[rec.bymonthdayCount];
			if (mDayOfMonth == LAST_DAY_OF_MONTH) {
				rec.bymonthday[0] = -1;
			} else {
				rec.bymonthday[0] = mDayOfMonth;
			}
		}
	}

	/**
	 * Fills byday and bydayNum as parallel arrays of equal length, with every bydayNum set to
	 * weekOfMonth. Mask 0x2 with week 2 gives byday {131072} and bydayNum {2}. An absent or zero
	 * mask leaves both arrays untouched.
	 */
	private void setWeekDays(EventRecurrence eventRecurrence, int weekOfMonth) {
		List<Integer> days = DayOfWeek.getWeekDay(mDayOfWeek);
		if (days != null && days.size() > 0) {
			eventRecurrence.bydayCount = days.size();
			eventRecurrence.byday = new int[eventRecurrence.bydayCount];
			eventRecurrence.bydayNum = new int[eventRecurrence.bydayCount];

			int i = 0;
			for (Integer day : days) {
				eventRecurrence.byday[i] = day;
				eventRecurrence.bydayNum[i] = weekOfMonth;
				i++;
			}
		}
	}

	private void fillYearByMonthWeekDayData(EventRecurrence eventRecurrence) {
		// All three fields are required; otherwise no month or weekday data is added.
		if (mMonthOfYear != null && mWeekOfMonth != null && mDayOfWeek != null) {
			eventRecurrence.bymonthCount = 1;
			eventRecurrence.bymonth = new int[eventRecurrence.bymonthCount];
			eventRecurrence.bymonth[0] = mMonthOfYear;
			fillMonthWeekDayData(eventRecurrence);
		}
	}

	private void fillMonthWeekDayData(EventRecurrence eventRecurrence) {
		if (mDayOfWeek != null && mWeekOfMonth != null) {
			// A mask of 127 has all seven day bits set. It becomes a month day instead of
			// weekdays: the week number itself, or -1 for the last week. Week 2, for example,
			// gives bymonthday {2}.
			if (mDayOfWeek == LAST_DAY_OF_MONTH) {
				eventRecurrence.bymonthdayCount = 1;
				eventRecurrence.bymonthday = new int[eventRecurrence.bymonthdayCount];
				if (mWeekOfMonth == LAST_WEEK_OF_MONTH) {
					eventRecurrence.bymonthday[0] = -1;
				} else {
					eventRecurrence.bymonthday[0] = mWeekOfMonth;
				}
			} else {
				int week;
				// Week 5 means the last week and becomes -1. Mask 0x4 with week 5 gives byday
				// {262144} and bydayNum {-1}.
				if (mWeekOfMonth == LAST_WEEK_OF_MONTH) {
					week = -1;
				} else {
					week = mWeekOfMonth;
				}
				setWeekDays(eventRecurrence, week);
			}
		}
	}

	private void fillYearByMonthDayData(EventRecurrence eventRecurrence) {
		// Month and day are both required, and each is stored as a one-element array.
		if (mMonthOfYear != null && mDayOfMonth != null) {
			eventRecurrence.bymonthCount = 1;
			eventRecurrence.bymonth = new int[eventRecurrence.bymonthCount];
			eventRecurrence.bymonth[0] = mMonthOfYear;
			eventRecurrence.bymonthdayCount = 1;
			eventRecurrence.bymonthday = new int[eventRecurrence.bymonthdayCount];
			eventRecurrence.bymonthday[0] = mDayOfMonth;
		}
	}
}
