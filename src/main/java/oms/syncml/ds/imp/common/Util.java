/*
 * Converts between epoch milliseconds and SyncML's UTC date-time text through a fresh UTC,
 * US-locale SimpleDateFormat on each call. For example, formatDate(0) gives 19700101T000000Z, and
 * parseDate turns that text back into 0.
 */
package oms.syncml.ds.imp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

	/** SyncML's UTC date-time form, e.g. 20101231T235959Z. */
	private static final String SYNCML_DATE = "yyyyMMdd'T'HHmmss'Z'";

	public static String formatDate(long time) {
		return syncmlDateFormat().format(new Date(time));
	}

	/**
	 * 0 for text that is not in SyncML's UTC form.
	 */
	public static long parseDate(String text) {
		try {
			return syncmlDateFormat().parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			// A null text fails at trim() and also yields 0.
			return 0;
		}
	}

	private static SimpleDateFormat syncmlDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(SYNCML_DATE, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}
}
