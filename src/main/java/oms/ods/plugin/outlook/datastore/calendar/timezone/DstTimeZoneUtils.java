package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.plugin.outlook.datastore.calendar.timezone.TimezoneInformation.SystemTime;

/**
 * Converts between the TIME_ZONE_INFORMATION layout and Java time zones. Zones are matched by raw
 * offset and by their daylight and standard transition instants in the year of a given date.
 */
public class DstTimeZoneUtils {
	private static final int DAYLIGHT_INDEX = 0;
	private static final int STANDARD_INDEX = 1;
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	/**Calendar months; index + 1 is the SystemTime month (January is 1, December is 12). */
	private static final int[] MONTHS = new int[12];
	/**{SUNDAY , MONDAY, TUESDAY ,WEDNESDAY ,THURSDAY ,FRIDAY ,SATURDAY}
	the correspond weekdays in java.util.Calendar are
	Calendar.SUNDAY(1), Calendar.MONDAY(2), Calendar.TUESDAY(3),Calendar.WEDNESDAY(4),
	Calendar.THURSDAY(5), Calendar.FRIDAY(6), Calendar.SATURDAY(7). */
	private static final int[] WEEKS = new int[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
		Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
	

	// Calendar.JANUARY(0) to Calendar.DECEMBER(11).
	static {
		// Each index equals its value. findMonthIndex returns position + 1, so the SystemTime
		// month is the Calendar month plus one. Slot 0 keeps its default 0 for January.
		MONTHS[1] = 1; 
		MONTHS[2] = 2; 
		MONTHS[3] = 3; 
		MONTHS[4] = 4; 
		MONTHS[5] = 5; 
		MONTHS[6] = 6; 
		MONTHS[7] = 7; 
		MONTHS[8] = 8; 
		MONTHS[9] = 9; 
		MONTHS[10] = 10; 
		MONTHS[11] = 11; 
	}
	
	/**
	 * Find a timezone which contains the same DST rule with given
	 * {@link TimezoneInformation}. If it cannot find one, use preferId to find
	 * a timezone. If preferId is null, use TimeZone.getDefault().
	 * 
	 * The daylight saving time occurs on the specified time "when".
	 * 
	 */
	public static TimeZone convert(TimezoneInformation tzinfo, Date when, String preferId) {
		/* step 1: Find timezones which have the same raw offset. */
		final int offset = (-1) * tzinfo.getBias() * MINUTE;
		// Bias is the minutes added to local time to get UTC, so the raw offset is its negation in
		// ms; e.g. bias -480 gives 28,800,000.
		final String[] ids = ZoneInfo.getAvailableIDs(offset);
		// Both instants are built for the year of when. They must equal the zone's transitions to
		// the millisecond for a match.
		long daylightDate = getDaylightUTCTime(tzinfo, when);
		long standardtDate = getStandardUTCTime(tzinfo, when);
		
		TimeZone target = null;
		/* step 2: Check which timezone has daylight and standard time match. */
		for (String id : ids) {
			TimeZone tz = ZoneInfoDB.getTimeZone(id);
			
			/* invalid tz, contine */
			if (tz == null) {
			    continue;
			}
			/* no dltlight time, ignore it. */
			if (!(tz instanceof ZoneInfo)) {
				continue;
			}
			if (tz.getRawOffset() != offset) {
				continue;
			}
			
			long []trans = DstTimeZoneUtils.getDSTTranslations((ZoneInfo)tz, when);
			// The first zone in ids order whose pair matches wins.
			if (daylightDate == trans[DAYLIGHT_INDEX] && standardtDate == trans[STANDARD_INDEX]) {
				target = tz;
				break;
			}
		}
		
		/* still cannot find a timezone, use a preferId to find a zoneInfo */
		if (target == null) {
			// This fallback takes no account of the DST rule.
			if (preferId != null) {
				target = ZoneInfo.getTimeZone(preferId);
			} else {
				target = TimeZone.getDefault();
			}
		}
		return target;
	}

	/**
	 * Wrap the timzone into a instance of {@link TimezoneInformation}
	 * @param tzId	Id of a ZoneId
	 * @return		A non-null {@link TimezoneInformation}
	 */
	public static TimezoneInformation convert(String tzId, Date when) {
		// Always returns an object. An unknown id gives bias 0. A zone without ZoneInfo data, or
		// without transitions that year, gets only the bias; its dates keep month 0, so
		// useDaylight reads them as no DST.
		TimezoneInformation tzinfo = new TimezoneInformation();
		TimeZone tz = ZoneInfoDB.getTimeZone(tzId);
		if (tz == null) {
			tzinfo.setBias(0);
			
			return tzinfo;
		}
		/* no dltlight time, ignore it. */
		if (!(tz instanceof ZoneInfo)) {
			tzinfo.setBias(-tz.getRawOffset() / MINUTE);
			
			return tzinfo;
		}
		ZoneInfo target = (ZoneInfo)tz;
		long trans[] = getDSTTranslations(target, when);
		/* no translation time, ignore it. */
		if (trans[STANDARD_INDEX] == 0 && trans[DAYLIGHT_INDEX] == 0) {
			tzinfo.setBias(-target.getRawOffset() / MINUTE);
			
			return tzinfo;
		}
		
		TimezoneInformation.SystemTime standardDate = toSystemTime(target, trans[STANDARD_INDEX], true);
		TimezoneInformation.SystemTime daylightDate = toSystemTime(target, trans[DAYLIGHT_INDEX], false);
		
		// Bias is the negated raw offset in minutes; e.g. a raw offset of 3,600,000 gives -60.
		tzinfo.setBias(-target.getRawOffset() / MINUTE);
		
		tzinfo.setDaylightDate(daylightDate);
		// DaylightBias is added to bias during DST, so 1 h of savings gives -60.
		tzinfo.setDaylightBias(-target.getDSTSavings() / MINUTE);
		tzinfo.setDaylightName(target.getDaylightName());
		
		tzinfo.setStandardDate(standardDate);
		tzinfo.setStandardBias(0);
		tzinfo.setStandardName(target.getStandardName());
		
		return tzinfo;
	}
	
	/**
	 * Turns a transition instant into rule form (month, weekday, occurrence, hour), read as
	 * wall-clock time in tz.
	 */
	public static TimezoneInformation.SystemTime toSystemTime(TimeZone tz, long timeMillis, boolean isStandard) {
		TimezoneInformation.SystemTime st = new TimezoneInformation.SystemTime();
		Calendar cal = Calendar.getInstance(tz);
		if (isStandard) {
			// The standard transition is read DST savings plus one second after the instant; e.g.
			// with 1 h of savings, 3,601,000 ms later.
			cal.setTimeInMillis(timeMillis + tz.getDSTSavings() + 1000);
		} else {
			cal.setTimeInMillis(timeMillis);
		}

		short year = 0;
		st.setWYear(year);
		short month = (short)findMonthIndex(cal.get(Calendar.MONTH));
		st.setWMonth(month);
		short week = (short)findWeekDayIndex(cal.get(Calendar.DAY_OF_WEEK));
		st.setWDayOfWeek(week);
	
		// This is the occurrence of the weekday in the month, 1 to 5. In SystemTime, 5 stands for
		// the last one.
		int days = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		if (cal.get(Calendar.DAY_OF_MONTH) + 7 > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			st.setWDay((short)5);
		} else {
			st.setWDay((short)days);
		}
		short hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		if (!isStandard) {
			// The daylight instant reads in local daylight time. One hour is taken off so the rule
			// names the hour before the jump; e.g. 03:00 becomes 2.
			--hour;
		}
		st.setWHour(hour);
		short minute = (short)cal.get(Calendar.MINUTE);
		st.setWMinute(minute);
		
		// Seconds and milliseconds are dropped, so rules keep minute precision.
		st.setWSecond((short)0);
		st.setWMilliseconds((short)0);
		
		return st;
	}
	
	private static Date toDate(SystemTime t, Date when) {
		
		TimeZone utcTz = TimeZone.getTimeZone("UTC");
		Calendar cal = Calendar.getInstance(utcTz);
		
		int year = t.getWYear();
		Calendar current = Calendar.getInstance(utcTz);
		current.setTime(when);
		year = Calendar.getInstance().get(Calendar.YEAR);
		cal.set(Calendar.YEAR, year);
		
        int month = t.getWMonth();
        cal.set(Calendar.MONTH, MONTHS[month-1]);

        int dayOfWeek = t.getWDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, WEEKS[dayOfWeek]);
        
        // wDay 5 means the last such weekday of the month.
        int days = t.getWDay();
        if (days == 5) {
    			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        } else {
        			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, days);
        }
        int hour = t.getWHour();
        cal.set(Calendar.HOUR_OF_DAY,  hour);
        
        int minute = t.getWMinute();
        cal.set(Calendar.MINUTE, minute);
        
        int second = t.getWSecond();
        cal.set(Calendar.SECOND, second);
        
        int millis = t.getWMilliseconds();
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
	}
	
	/**
	 * Get the daylight utc supported by the timezone
	 * 
	 * @param tzinfo timezone informatin
	 * @param when The UTC time the daylight appears
	 * @return daylight UTC time.
	 */
	private static long getDaylightUTCTime(final TimezoneInformation tzinfo, final Date when) {
		// The zone is the fixed offset built from the bias by getTzID, so the result is the
		// instant of the rule's wall-clock time at the standard offset.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(tzinfo.getTzID()));

		SystemTime t = tzinfo.getDaylightDate();
        
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		current.setTime(when);
         
        /*Set the Year of "when"*/
        cal.set(Calendar.YEAR, current.get(Calendar.YEAR));

        int month = t.getWMonth();
        // SystemTime months are 1-based. Month 0, which means no date, indexes -1 and throws.
        cal.set(Calendar.MONTH, MONTHS[month-1]);

        int dayOfWeek = t.getWDayOfWeek();
        // wDayOfWeek must be 0 to 6, counted from Sunday; any other value throws.
        cal.set(Calendar.DAY_OF_WEEK, WEEKS[dayOfWeek]);
        
        // wDay 5 means the last such weekday of the month.
        int days = t.getWDay();
        if (days == 5) {
        		cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        } else {
        		cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, days);
        }
        
        int hour = t.getWHour();
        cal.set(Calendar.HOUR_OF_DAY,  hour);
        
        int minute = t.getWMinute();
        cal.set(Calendar.MINUTE, minute);
        
        int second = t.getWSecond();
        cal.set(Calendar.SECOND, second);
        
        int millis = t.getWMilliseconds();
        cal.set(Calendar.MILLISECOND, millis);
        
        return cal.getTimeInMillis();	
	}
	
	private static long getStandardUTCTime(TimezoneInformation tzinfo, Date when) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(tzinfo.getTzID()));

		SystemTime t = tzinfo.getStandardDate();
        
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		current.setTime(when);
         
        /*Set the Year of "when"*/
        cal.set(Calendar.YEAR, current.get(Calendar.YEAR));

        int month = t.getWMonth();
        cal.set(Calendar.MONTH, MONTHS[month-1]);

        int dayOfWeek = t.getWDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, WEEKS[dayOfWeek]);
        
        // wDay 5 means the last such weekday of the month.
        int days = t.getWDay();
        if (days == 5) {
        		cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        } else {
        		cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, days);
        }     
        int hour = t.getWHour();
        cal.set(Calendar.HOUR_OF_DAY,  hour);
        
        int minute = t.getWMinute();
        cal.set(Calendar.MINUTE, minute);
        
        int second = t.getWSecond();
        cal.set(Calendar.SECOND, second);
        
        int millis = t.getWMilliseconds();
        cal.set(Calendar.MILLISECOND, millis);
        
        // add moves the hour back one, so hour 0 becomes 23 on the previous day.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        
		return cal.getTimeInMillis();
	}
	
	/**
	 * Get the daylight and standard translation time.<br>
	 * [0] of long table is daylight utc translation epoch time.<br>
	 * [1] of long table is standard utc translation epoch time.<br>
	 * The translation time represents in milliseconds.
	 *  
	 * @param tz
	 * @param when
	 * @return translation time
	 */
	private static long[] getDSTTranslations(ZoneInfo tz, Date when) {
		// Index [0] holds the daylight instant and [1] the standard one, both in ms. Both are 0
		// when the year has no usable transitions.
		long []dstrans = new long[2];
		
		int []transitions = tz.getTransitions();
		byte []dsts = tz.getIsDsts();
		byte []type = tz.getTypes();
		
		/*Do binary search*/
		int unix = (int)(when.getTime() / 1000);
		// Transitions are in seconds. A miss returns -(insertion point) - 1.
		int trans = Arrays.binarySearch(transitions, unix);
		/*Before the first transition, use the first one*/
		if (trans == -1) {
			trans = 0;
		}
		/*not exact, trans is the (-insertion point)-1*/
		if (trans < 0) {
			// ~trans - 1 is the last transition before when; e.g. insertion point 4 returns -5,
			// giving index 3.
			trans = (~trans) - 1;
		}
		
		long standardDate = 0;
		long daylightDate = 0;
		try {
			// The transition's type tells whether the period it starts is daylight time.
			boolean isInDst = dsts[type[trans] & 0xFF] != 0;

			Calendar time = Calendar.getInstance(tz);
			time.setTime(when);
			int wantYear = time.get(Calendar.YEAR);
			
			long millis = transitions[trans];
			time.setTimeInMillis(millis * 1000);
			int transYear = time.get(Calendar.YEAR);

			/**The found transition lies in another year, 
			 * so try the next one.*/
			if (wantYear != transYear) {
				// Only one step forward is tried. A second miss throws and is caught below as no
				// transitions.
				trans ++;
				isInDst = (dsts[type[trans] & 0xFF]) != 0;
				millis = transitions[trans];
				time.setTimeInMillis(millis * 1000);
				transYear = time.get(Calendar.YEAR);
				if (wantYear != transYear) {
					throw new IllegalArgumentException();
				}
			}
			
			if (isInDst) {
				daylightDate = transitions[trans];
				int pair = findTranslationPairOfYear(tz, trans, wantYear);
				standardDate = transitions[pair];
			} else {
				standardDate = transitions[trans];
				int pair = findTranslationPairOfYear(tz, trans, wantYear);
				daylightDate = transitions[pair];
			}
		} catch (Exception e) {
			/* No usable transitions for the year. */
			daylightDate = 0;
			standardDate = 0;
		}

        // Seconds to milliseconds.
        dstrans[DAYLIGHT_INDEX] = daylightDate * 1000;
        dstrans[STANDARD_INDEX] = standardDate * 1000; 
        
        return dstrans;
	}

	/**
	 * Find the translation pair in the same year.
	 * @param tz
	 * @param oneOfPair one of (standard, daulight) translation pair
	 * @param year 
	 * @return the other of (standard, daulight) translation pair
	 */
	private static int findTranslationPairOfYear(ZoneInfo tz, int oneOfPair, int year) {
		// Prefers the earlier neighbour when it falls in the same year, otherwise the later one.
		// At either end of the table, the only neighbour is returned unchecked.
		int[] transitions = tz.getTransitions();
		/* sanity check*/
		if (oneOfPair + 1 >= transitions.length) {
			return oneOfPair - 1;
		}
		/* sanity check*/
		if (oneOfPair - 1 < 0) {
			return oneOfPair + 1;
		}
		long millis = transitions[oneOfPair - 1];
		Calendar pair = Calendar.getInstance(tz);
		pair.setTimeInMillis(millis * 1000);
		if (pair.get(Calendar.YEAR) == year) {
			return oneOfPair - 1;
		} else {
			return oneOfPair + 1;
		}
	}

	/** 
	 * Transform java Calendar Month (0 based array) 
	 * to microsoft's SystemTime's month.(1 based array)
	 * @param calMonth Calendar's month 0 based.
	 * */
	private static int findMonthIndex(int calMonth) {
		// Returns position + 1; e.g. Calendar.MARCH (2) gives 3.
		for (int i = 0; i < MONTHS.length; ++i) {
			if (MONTHS[i] == calMonth) {
				return i + 1;
			}
		}
		// Never get here.
		return -1;
	}
	
	/** 
	 * Transform java Calendar WeekDay (1 based, SUNDAY is 1) 
	 * to microsoft's SystemTime's WeekDay (0 based, Sunday is 0).
	 * @param calWeek Calendar's week day 1 based.
	 * */
	private static int findWeekDayIndex(int calWeek) {
		// The position in WEEKS is the SystemTime weekday; e.g. Calendar.MONDAY (2) gives 1.
		for (int i = 0; i < WEEKS.length; ++i) {
			if (WEEKS[i] == calWeek) {
				return i;
			}
		}
		// Never get here.
		return -1;
	}
}
