/*
 * Converts between strings and booleans, and between timestamps and two ISO-like text forms. It
 * also trims an email address down to the part inside angle brackets. The Punc methods use the
 * device's default time zone, while parseDateTime and formatDateTime fix GMT and write three
 * millisecond digits.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Convert {
	public static boolean stringToBoolean(String string) {
		boolean flag = false;
		// Matching ignores case. Any other text, including null, gives false, so the else-if
		// branch never changes the result.
		if ("1".equalsIgnoreCase(string) || "true".equalsIgnoreCase(string)) {
			flag = true;
		} else if ("0".equalsIgnoreCase(string)
				|| "false".equalsIgnoreCase(string)) {
			flag = false;
		}
		return flag;
	}

	public static String BooleanTostring(Boolean value) {
		if (value == null)
			return "0";
		String str = "0";
		if ("false".equals(value.toString()))
			str = "0";
		else if ("true".equals(value.toString()))
			str = "1";
		return str;
	}
	
	/**
	 * 将时间减去设备时区相对于UTC的原始偏移量后进行格式化
	 * @param t
	 * @return
	 */
	public static String formatUtcDateTime(Long t) {
		Calendar c = Calendar.getInstance();
		if (t != null) {
			// Example: in a zone with a raw offset of +8 hours, 28800000 ms is removed here.
			// Formatting then applies the default zone again, so outside daylight saving the
			// written hours equal UTC hours.
			Date d = new Date(t - c.getTimeZone().getRawOffset());
			return formatPuncDateTime(d);
		}
		return null;
	}

	public static Long parsePuncDateTime(String t) {
		if (TextUtils.isEmpty(t))
			return null;
		// Four S letters pad the milliseconds to four digits, so 5 ms is written as 0005. No time
		// zone is set, so the text is read in the device's default zone despite the trailing Z.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
		Date d = null;
		try {
			d = sdf.parse(t);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (d == null)
			return null;
		return d.getTime();
	}

	public static String formatPuncDateTime(Long t) {

		if (t != null) {
			Date d = new Date(t);

			return formatPuncDateTime(d);
		}
		return null;
	}

	public static String formatPuncDateTime(Date d1) {
		if(d1 != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
			
			return sdf.format(d1);
		}
		return null;
	}
	public static String deleteEmailAddressAlias(String original) {
		if (original != null) {
			String result = original;
			int start = original.indexOf("<");
			int end = original.indexOf(">");
			if (start < end) {
				result = original.substring(start + 1, end);
			}
			return result;
		} else {
			return null;
		}
	}	 
	public static Date parseDateTime(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		try {
			return sdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null when the text does not match the three-digit-millisecond GMT pattern.
		return null;
	}

	public static String formatDateTime(Date dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		try {
			// Any exception thrown by format is caught and turned into a null result.
			return sdf.format(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
