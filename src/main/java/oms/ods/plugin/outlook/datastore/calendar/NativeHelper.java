/*
 * Static helpers for calendar data: day and month arithmetic on millisecond timestamps, shifts
 * between the default zone and UTC, little-endian byte packing of integers, string encoding, a
 * shallow event copy, and the midnight of a recurrence's until date. The methods share no state.
 * Each reads only its arguments, the default time zone or locale, and the static tag used for
 * debug logging. Several use the default zone implicitly through java.util.Date or
 * Calendar.getInstance(), so their results change with the device's zone setting.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.ui.calendar.CalendarUtils;

public class NativeHelper {
	private static final String tag = "NativeHelper";

	/**
	 * Finds the UTC midnight that begins the week containing startDate, where the first day of the
	 * week comes from the default locale's Calendar. Example: a Wednesday (DAY_OF_WEEK 4) with
	 * Sunday first (1) gives offset 3, so three days are subtracted. A Sunday with Monday first
	 * gives 1 - 2 = -1, which wraps to 6.
	 */
	public static long calcFirstDayOfWeekUtc(long startDate){
		java.util.Date stDate = new java.util.Date(startDate);
		Calendar calendar  = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));
		calendar.setTime(stDate);
		int dayOffset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek());
		if (dayOffset < 0) dayOffset += 7;
		long firstDayMillis = startDate - dayOffset * 24 * 3600 * 1000;
		// Integer division drops the time of day, leaving 00:00 UTC of that date.
		long firstDay = (firstDayMillis / (24*3600*1000)) * (24 * 3600 *1000);
		return firstDay;
	}
	
	/**
	 * Packs the low 32 bits least significant byte first. Example: 300 becomes {44, 1, 0, 0}. Once
	 * temp reaches zero, the remaining bytes stay zero.
	 */
	public static byte[] LongToFourBytes(long number) {
		byte[] array = new byte[4];
		long temp = number;
		for (int i = 0; i < 4; i++) {
			array[i] = new Long(temp % 256).byteValue();
			if (temp == 0) {
				
			} else {
				temp = temp / 256;
			}
		}
		return array;
	}	


	/**
	 * Reads bytes least significant first, each masked to 0..255, for any array length, reversing
	 * the packing helpers. An empty array gives 0. Example: {44, 1, 0, 0} gives 44 + 1 * 256 =
	 * 300.
	 */
	public static long FourBytesToLong(byte[] array) {
		long value = 0;
		long multiple = 1; 
		for(int i = 0; i < array.length; ++i) {
			long temp = array[i] & 0xFF;
			value += temp * multiple;
			multiple *= 256;
		}
		return value;
	}	
	
	/**
	 * Uses the same little-endian scheme as LongToFourBytes but keeps only the low 16 bits.
	 */
	public static byte[] LongToTwoBytes(long number) {
		byte[] array = new byte[2];
		long temp = number;
		for (int i = 0; i < 2; i++) {
			array[i] = new Long(temp % 256).byteValue();
			if (temp == 0) {
				
			} else {
				temp = temp / 256;
			}
		}
		return array;
	}
	
	/**
	 * Counts calendar months between the two dates in the default zone, ignoring the day of month.
	 * Example: 31 Dec of one year to 1 Jan of the next gives 1 * 12 + (0 - 11) = 1.
	 */
	public static int MonthsBetween(long startMillis, long endMillis)
	{
		java.util.Date startDate = new java.util.Date(startMillis);
		java.util.Date endDate =  new java.util.Date(endMillis);
		
		int exYear = endDate.getYear() - startDate.getYear();
		int exMonth = endDate.getMonth() - startDate.getMonth();
		return exYear * 12 + exMonth;
	}	


	/**
	 * Adds exMonths to the time held by a newly constructed WindowsFileTime, split into whole
	 * years and leftover months. Example: 14 gives one year and two months. Date rolls a month
	 * past December into the next year.
	 */
	public static WindowsFileTime TimeAfterMonths(int exMonths)
	{
		WindowsFileTime startardTime = new WindowsFileTime();
		
		java.util.Date startDate = new Date(startardTime.toUnixTime());
		
		int exYear = exMonths / 12;
		int exMonth = exMonths % 12;
		
		//set the year
		startDate.setYear(startDate.getYear() + exYear);
		//set the month
		startDate.setMonth(startDate.getMonth() + exMonth);			
		
		WindowsFileTime adjustedTime = new WindowsFileTime(Long.valueOf(startDate.getTime()));
		
		return adjustedTime;
	}
	
	/**
	 * Encodes with the platform default charset.
	 */
	public static byte[] StringToAscii(String inputString) {
		return inputString.getBytes();
	}


	/**
	 * Returns UTF-16 code units with the low byte first and no byte order mark. It returns null
	 * for null input or when the charset is unsupported. Example: "A" is read as FE FF 00 41 and
	 * becomes {0x41, 0x00}.
	 */
	public static byte[] StringToUnicode(String inputString) {
		byte[] encodedBytes = null;
		if (inputString != null) {
			try {
				byte orgBytes[] = inputString.getBytes("Unicode");
				int sindex = 0;
				// skip the big endian BOM 0xFE 0xFF
				if (orgBytes.length >= 2 && orgBytes[0] == (byte) 0xFE
						&& orgBytes[1] == (byte) 0xFF) {
					encodedBytes = new byte[orgBytes.length - 2];
					sindex = 2;
				} else {
					encodedBytes = new byte[orgBytes.length];
				}
				int index = 0;
				// exchange byte[2n] lower bytes with byte[2n+1] higher bytes.
				for (; sindex < orgBytes.length - 1; sindex += 2) {
					encodedBytes[index] = orgBytes[sindex + 1];
					encodedBytes[index + 1] = orgBytes[sindex];
					index += 2;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodedBytes;
		
	}	
	

	
	/**
	 * Adds the default zone's offset at dt; at UTC+8 this adds 28,800,000 ms. revertToLocalTime
	 * with the default zone undoes it when the offset is the same at both instants.
	 */
	public static long localTimetoUTC(long dt){
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getOffset(dt);
		return (dt + offset);
	}
	
	/**
	 * Subtracts the offset of tz at dt, the reverse of the addition in localTimetoUTC.
	 */
	public static long revertToLocalTime(long dt, TimeZone tz){
		//the dt should be a UTC time
		int offset = tz.getOffset(dt);
		Log.d(tag, "revertToLocalTime: " + dt + ", " + offset + ", " + tz);
		return (dt - offset);
	}
	
	//set hours, minutes and seconds to zero in the default time zone
	public static long goToMidnight(long dt){
		java.util.Date day = new java.util.Date(dt);
		day.setHours(0);
		day.setMinutes(0);
		day.setSeconds(0);
		
		return day.getTime();
	}
	
	/**
	 * Shifts by the default offset, then clears the time of day in UTC, giving 00:00:00.000 UTC of
	 * the shifted date.
	 */
	public static long localTimeToUTCMidnight(long local){
		long utcTime = localTimetoUTC(local);
		
		Calendar cal  = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));
		cal.setTimeInMillis(utcTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long midnight = cal.getTimeInMillis();
		
		return midnight;
		
	}
	
	//take the UTC date of midnight and the local time of day of startDateTime
	public static long UTCMidnightToLocalTime(long midnight, long startDateTime){
		Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcCal.setTimeInMillis(midnight);
		
		Calendar localCal = Calendar.getInstance();
		localCal.setTimeInMillis(startDateTime);
		
		localCal.set(Calendar.YEAR, utcCal.get(Calendar.YEAR));
		localCal.set(Calendar.MONTH, utcCal.get(Calendar.MONTH));
		localCal.set(Calendar.DATE, utcCal.get(Calendar.DATE));
		
		return localCal.getTimeInMillis();
	}
	
	/**
	 * Passes each listed field, including the same list objects, to the new event's setters.
	 * Recurrence rules are not among the fields copied.
	 */
	public static CalendarStruct.EventStruct dupSimpleEvent(CalendarStruct.EventStruct event) {
		CalendarStruct.EventStruct newEvent = new CalendarStruct.EventStruct();
		newEvent.setAllDay(event.getAllDay());
		newEvent.setAttendeeList(event.getAttendeeList());
		newEvent.setCategories(event.getCategories());
		newEvent.setDescription(event.getDescription());
		newEvent.setDtEnd(event.getDtEnd());
		newEvent.setDtLast(event.getDtLast());
		newEvent.setDtStart(event.getDtStart());
		newEvent.setDuration(event.getDuration());
		newEvent.setHasAlarm(event.getHasAlarm());
		newEvent.setLocation(event.getLocation());
		newEvent.setMeetingStatus(event.getMeetingStatus());
		newEvent.setReminderList(event.getReminderList());
		newEvent.setStatus(event.getStatus());
		newEvent.setTimezone(event.getTimezone());
		newEvent.setTitle(event.getTitle());
		return newEvent;
	}
	
	/**
	 * Get the lastest occurrences date from the until string and time zone
	 * @param  utilTime	time and date string  
	 * @param 	timezone string  
	 * @param 	isAllDay whether the events is allday event or not 
	 * @return the date value in milliseconds, set to midnight in the given time zone (or the default one when it is null)
	 * 
	 */
	public static long getLastInstanceDate(String utilTime, String timezone, Boolean isAllDay){
		Log.d(tag, "getLastInstanceDate: " + utilTime);
			
		// A null isAllDay is treated as false.
		long time = CalendarUtils.parseUntilDateString(utilTime, timezone, isAllDay != null && isAllDay);
		Log.d(tag, "CalendarUtils.parseDateToUTC: " + time);
		
		Calendar cal = null;
		// A null timezone falls back to the default zone, so midnight is taken in that zone.
		if(timezone != null){
			cal = Calendar.getInstance(TimeZone.getTimeZone(timezone));
		}else{
			cal = Calendar.getInstance();
		}
		
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long midnight = cal.getTimeInMillis();
		
		Log.d(tag, "midnight: " + midnight);
		return midnight;
	}
	
	
}
