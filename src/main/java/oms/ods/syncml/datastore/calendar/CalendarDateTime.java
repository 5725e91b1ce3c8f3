/*
 * Parses and formats compact timestamps in yyyyMMdd'T'HHmmss'Z' form as epoch milliseconds, always
 * in GMT. It also turns a zone ID string into a TimeZone.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDateTime{
	public static Long parseDateTime(String t){
		// Null or empty input gives null, and so does text that does not match the pattern.
		if(TextUtils.isEmpty(t)) return null;

		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			Date d = sdf.parse(t);
			return d.getTime();
		}catch(ParseException e){
		}
		return null;
	}
	
	public static String formatDateTime(Long t){
		
		if(t != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			return sdf.format(t);
		}
		
		return null;
	}

	public static TimeZone encodeDeviceTz(String timezone){
		if(TextUtils.isEmpty(timezone)) {
			// An empty ID falls back to GMT+00:00. An unrecognised non-empty ID also yields GMT,
			// because that is what TimeZone.getTimeZone returns for it.
			timezone ="GMT+00:00";
		}
		return TimeZone.getTimeZone(timezone);
	}
}
