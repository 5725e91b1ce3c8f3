package oms.ods.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextUtils {

	/** The form dates take inside the message XML, in UTC to the millisecond. */
	private static final String XML_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Compares only the first n characters of each, as getLimitedBody cuts them, so null and ""
	 * are equal.
	 */
	public static boolean equalsWithLimit(String a, String b, int n) {
		return getLimitedBody(a, n).equals(getLimitedBody(b, n));
	}

	/**
	 * The text cut to at most n characters; "" for null.
	 */
	public static String getLimitedBody(String s, int n) {
		if (s == null) {
			return "";
		}
		return s.length() > n ? s.substring(0, n) : s;
	}

	/**
	 * A date and time for display, in the local zone.
	 */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * A date only, for display and logs, in the local zone.
	 */
	public static String formatToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * The XML form of a time; parseDate reads it back to the same millisecond.
	 */
	public static String formatDate(long time) {
		return xmlDateFormat().format(new Date(time));
	}

	/**
	 * 0 for text that is not in the form formatDate writes.
	 */
	public static long parseDate(String text) {
		try {
			return xmlDateFormat().parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	private static SimpleDateFormat xmlDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(XML_DATE, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}
}
