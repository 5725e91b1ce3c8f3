/*
 * Converts compact UTC timestamps in yyyyMMdd'T'HHmmss'Z' form to epoch milliseconds shifted by a
 * time zone's raw offset, and formats shifted milliseconds back into that form. Both methods use
 * only getRawOffset, so daylight saving is not applied.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AllDayEvent{
	public Long getDeviceTime(String timeZone,String deviceTime){
		// Returns null for a null or empty string, and also when parsing fails.
		if(TextUtils.isEmpty(deviceTime)) return null;
		TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
	
		TimeZone deviceTz = TimeZone.getTimeZone(timeZone);
		Log.d("DeviceTz", Integer.toString(deviceTz.getRawOffset()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		sdf.setTimeZone(tz);
		Date d = new Date();

		try {
			d = sdf.parse(deviceTime);
			// Both branches add the offset's absolute size. For a raw offset of -5 hours
			// (-18000000 ms) or +5 hours, the result is the parsed UTC time plus 18000000.
			if(deviceTz.getRawOffset()<0){
			return d.getTime()-deviceTz.getRawOffset();
			}else{
				return d.getTime()+deviceTz.getRawOffset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getServerTime(TimeZone DeviceTz,long serverTime){
		TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
		// Works the opposite way to getDeviceTime by subtracting the offset's absolute size. A
		// zone with offset 0 takes the else branch and the time is unchanged.
		if(DeviceTz.getRawOffset()>0){
			serverTime =serverTime-DeviceTz.getRawOffset();
			Log.e("DeviceTz.getRawOffset()", String.valueOf(DeviceTz.getRawOffset()));
		}else{
			serverTime =serverTime+DeviceTz.getRawOffset();
			Log.e("DeviceTz.getRawOffset()", String.valueOf(DeviceTz.getRawOffset()));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		sdf.setTimeZone(tz);
		return sdf.format(serverTime);
		
	}
	
	
}
