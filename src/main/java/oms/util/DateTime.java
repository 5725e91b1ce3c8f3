/*
 * Converts between epoch milliseconds, Date objects and formatted strings, mostly through
 * SimpleDateFormat in the JVM default zone and locale. The getGMT pair writes and reads the
 * compact FMT_1 layout in a named zone. The getUTC pair does the same for date-only values pinned
 * to Hong Kong time. getAlldayTime chains both getGMT methods to carry a wall-clock time from one
 * zone into the default zone.
 */
package oms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTime {
	final static public long DT_MIN = 946656000000l; // 2000-01-01 00:00:00 GMT+0800
	
	final static public String FMT_0 = "yyyy-MM-dd-HH-mm-ss";
	final static public String FMT_1 = "yyyyMMdd'T'HHmmss'Z'";
	final static public String FMT_2 = "yyyyMMdd";
	final static public String FMT_3 = "yyyy-MM-dd";
	final static public String FMT_4 = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * A new formatter is built on each call, so no formatter instance is shared between threads;
	 * the output uses the JVM default time zone.
	 */
	public static String dtToString(Date dt, String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.format(dt);
	}
	public static String dtToString(long dt, String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt );
		return sdf.format(new Date(dt));
	}
	/**
	 * On a ParseException the stack trace is printed and 0 is returned, so a caller cannot tell a
	 * failure from the epoch itself; stringToDt throws instead.
	 */
	public static long dtToLong(String date, String fmt ) {
		SimpleDateFormat sdf =new SimpleDateFormat(fmt );
		try {
			Date dt =sdf.parse(date);
			return dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static Date stringToDt(String date, String fmt ) throws ParseException {
		 SimpleDateFormat sdf =new SimpleDateFormat(fmt );
		 return sdf.parse(date);
	}

    public static String getYear(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(dt));
    }
    public static String getYear(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(dt);
    }
    
    /**
     * The month and day patterns are unpadded, so the third month gives "3", not "03".
     */
    public static String getMonth(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("M");
        return sdf.format(new Date(dt));
    }
    public static String getMonth(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("M");
        return sdf.format(dt);
    }

    public static String getDay(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        return sdf.format(new Date(dt));
    }
    public static String getDay(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        return sdf.format(dt);
    }

	public static long getTime(long srcTime, String srcTzName, String dstTzName) {
		return srcTime;
	}
	
	/**
	 * Formats srcTime as wall-clock text in srcTzName, then parses that text as the same
	 * wall-clock time in the default zone, so 09:00 in the source zone becomes the instant of
	 * 09:00 locally.
	 */
	public static long getAlldayTime(long srcTime, String srcTzName) {
		return getGMT(getGMT(srcTime, srcTzName), TimeZone.getDefault().getID());
	}
	
	public static long getGMT(String date, String timezone) {
		// The fixed offsets follow the FMT_1 layout, with digits at 0-7 and 9-14 and position 8
		// holding the T. The trailing Z is ignored, and the timezone argument decides the zone.
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(4, 6));
		int day = Integer.valueOf(date.substring(6, 8));
		
		int hour = Integer.valueOf(date.substring(9, 11));
		int minute = Integer.valueOf(date.substring(11, 13));
		int second = Integer.valueOf(date.substring(13, 15));
		
		TimeZone tz = TimeZone.getTimeZone(timezone);
		Calendar gc = GregorianCalendar.getInstance(tz);
		// Calendar months are zero-based, hence month - 1.
		gc.set(year, month - 1, day, hour, minute, second);
		
		// set leaves the current time's milliseconds in place, so dividing and multiplying by 1000
		// drops them, turning 1234 ms into 1000.
		return gc.getTimeInMillis() / 1000 * 1000;
	}
	
	public static String getGMT(long date, String timezone) {
		TimeZone tz;
		// A null or empty zone falls back to the JVM default.
		if (StringUtil.isNullOrEmpty(timezone)) {
			tz = TimeZone.getDefault();
		} else {
			tz = TimeZone.getTimeZone(timezone);
		}
		Calendar gc = GregorianCalendar.getInstance(tz);
		gc.setTimeInMillis(date);
		// Builds the same layout that getGMT(String, String) reads, with +1 undoing the zero-based
		// month.
		String time=String.format("%04d",gc.get(Calendar.YEAR))
						   +String.format("%02d",gc.get(Calendar.MONTH)+1)
						   +String.format("%02dT",gc.get(Calendar.DATE))
						   +String.format("%02d",gc.get(Calendar.HOUR_OF_DAY))
						   +String.format("%02d",gc.get(Calendar.MINUTE))
						   +String.format("%02dZ",gc.get(Calendar.SECOND));
		return time;
	}
	
	public static long getUTC(String date) {
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(4, 6));
		int day = Integer.valueOf(date.substring(6, 8));
		
		TimeZone tz = TimeZone.getTimeZone("Asia/Hong_Kong");
		Calendar gc = GregorianCalendar.getInstance(tz);
		// Only the first eight characters are read, and the time is fixed at 08:00 Hong Kong time,
		// which is 00:00 UTC since that zone is eight hours ahead.
		gc.set(year, month - 1, day, 8, 0, 0);
		
		return gc.getTimeInMillis() / 1000 * 1000;
	}
	
	public static String getUTC(long date) {
		TimeZone tz = TimeZone.getTimeZone("Asia/Hong_Kong");
		Calendar gc = GregorianCalendar.getInstance(tz);
		gc.setTimeInMillis(date);
		// The time part is always written as zeros, so only the calendar date as seen in Hong Kong
		// survives.
		String time=String.format("%04d",gc.get(Calendar.YEAR))
						   +String.format("%02d",gc.get(Calendar.MONTH)+1)
						   +String.format("%02dT",gc.get(Calendar.DATE))
						   +String.format("%02d",0)
						   +String.format("%02d",0)
						   +String.format("%02dZ",0);
		return time;
	}
}
