/*
 * Keeps the raw DTSTART, DTEND and COMPLETED values seen while parsing and converts them only in
 * put(), which sets the event's start, end, derived duration, all-day flag and completion time.
 * create() writes the same three properties back out. Because put() reads the stored strings,
 * every parse call for an event must come before put().
 */
package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

import java.util.Date;
import java.util.TimeZone;

/**
 * Parse vcal DTSTART and DTEND, COMPLETED propName
 *
 */
public class EventDateTime implements EventComplexItemInterface {
	private String dtStart;
	private String dtEnd;
	private String dtCompleted;
	
	/**
	 * A repeated property overwrites the earlier value, so the last one read wins.
	 */
	@Override
	public boolean parse(PropertyNode prop,CalendarStruct.EventStruct event) {
		if ("DTSTART".equalsIgnoreCase(prop.propName)) {
			dtStart = prop.propValue;
			return true;
		} else if ("DTEND".equalsIgnoreCase(prop.propName)) {
			dtEnd = prop.propValue;
			return true;
		} else if ("COMPLETED".equalsIgnoreCase(prop.propName)) {
			dtCompleted = prop.propValue;
			return true;
		}
		return false;
	}
	
	/**
	 * create 
	 * DTSTART:20100904T010000Z
	 * DTEND:20100904T020000Z
	 * @param strbuf output buffer
	 * @param stru event to write
	 */
	public static void create(StringBuilder strbuf, CalendarStruct.EventStruct stru) {
		Long dtStart = stru.getDtStart();
		Long dtEnd = stru.getDtEnd();
		// For all-day events both times are shifted by the device's raw offset before formatting,
		// using CalendarStruct.getDeviceTime.
		if ((stru.getAllDay() != null) && stru.getAllDay()) {
			if (dtStart != null) {
				dtStart = CalendarStruct.getDeviceTime(dtStart); 
			}
			if (dtEnd != null) {
				dtEnd = CalendarStruct.getDeviceTime(dtEnd); 
			}
		}
		
		final String dtStartStr = CalendarStruct.formatDateTime(dtStart);
		if (!VCalComposer.isNull(dtStartStr)) {
			strbuf.append("DTSTART:")
				  .append(dtStartStr).append("\r\n");
		} 
		final String dtEndStr = CalendarStruct.formatDateTime(dtEnd);
		if (!VCalComposer.isNull(dtEndStr)) {
			strbuf.append("DTEND:")
				  .append(dtEndStr).append("\r\n");
		} else {
			// With no end time, DTEND is rebuilt by adding the stored duration text to the start.
			if ((dtStart != null) && (!VCalComposer.isNull(stru.getDuration()))) {
				Dur dur = new Dur(stru.getDuration());
                Date startDate = new Date(dtStart.longValue());
                Date endDate = dur.getTime(startDate);
                strbuf.append("DTEND:")
	              .append(CalendarStruct.formatDateTime(endDate)).append("\r\n");
			}
		}		
		
		final String dtCompleted = CalendarStruct.formatDateTime(stru.getDtLast());
		if (!VCalComposer.isNull(dtCompleted)) {
			strbuf.append("COMPLETED:")
				  .append(dtCompleted).append("\r\n");
		}
	}

	@Override
	public void put(CalendarStruct.EventStruct event) {
		Long start = parseDateTime(dtStart);
		event.setDtStart(start);
		
		Long end = parseDateTime(dtEnd);
		event.setDtEnd(end);
		
		// Duration is derived only when both ends parse. The all-day flag is set only on a device
		// whose raw offset is zero, when the end is after the start and both are exact multiples
		// of 86400000 ms, as with 20100904T000000Z to 20100905T000000Z.
		if ((start != null) && (end != null)) {
		    Date s = new Date(start.longValue());
		    Date e = new Date(end.longValue());
		    Dur dur = new Dur(s, e);
		    event.setDuration(dur.toString());
		    
		    long raw = TimeZone.getDefault().getRawOffset();
		    if ((raw == 0) && (end > start) && (0 == (start.longValue()%(86400000L)))
		    		&& (0 == (end.longValue()%(86400000L)))) {
		        event.setAllDay(true);
		    }
		}
		
		event.setDtLast(parseDateTime(dtCompleted));
	}
	
	/**
	 * parse date string into Long
	 * parameters after the first ';' are ignored,
	 * for example: 20110223T084616;VALUE=DATE-TIME
	 * @param date
	 * @return in type of long
	 */
	private static Long parseDateTime(String date) {
		// Keeps only the text before the first ';', so "20110223T084616;VALUE=DATE-TIME" is parsed
		// as "20110223T084616".
		if (date != null) {
		    String[] dateList = date.split(";");
            return CalendarStruct.parseDateTime(dateList[0]);
		}
		return null;
	}
}
