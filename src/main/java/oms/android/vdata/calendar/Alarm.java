/*
 * Collects alarm definitions while an event is read and turns them into reminders, and writes an
 * event's reminders back out. The two parse methods fill the shared dalarmDate list: one takes
 * vCalendar AALARM properties, the other takes iCalendar VALARM components. put() then converts
 * each stored alarm into a Reminder that counts minutes before the event's start, so it must run
 * after the parse calls and after the start has been set on the event. The static create overloads
 * go the other way, emitting VALARM children or AALARM lines from the event's reminder list.
 */
package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * in the class,can parse VALARM block in vcal file
 * 
 *
 */
public class Alarm {
    /* supported propName:
     * AALARM:	version 1.0
     * VALARM block	version 2.0 */
	private List<AlarmData> dalarmDate = new ArrayList<AlarmData>();
	/**
	 * One alarm read during parsing; value says whether date_time (an absolute epoch-millisecond
	 * time) or dur (duration text) holds the trigger, and related only matters for durations. Both
	 * parse paths set method to 1.
	 */
	private static class AlarmData {
        int method;
        int value;
        int related;
        long date_time;
        String dur;
    }
	
	/*  Value type: Duration 0; date time 1  */
	private static final int VALUE_DURATION = 0;
	private static final int VALUE_DATE_TIME = 1;
	
    /*  Relates to either 0 for the start of the event or to 1 for the end of the event. */
	private static final int RELATED_START = 0;
	private static final int RELATED_END   = 1;
	
	/**
	 * @param prop  input propNode
	 * @param event resize instance element 
	 * @return true while the propname is accepted in this class
	 */
	public boolean parse(PropertyNode prop,CalendarStruct.EventStruct event) {
		// The AALARM value is split on ';' and only the first field is read as the run time, so
		// "20100904T003000Z;;;" gives 2010-09-04 00:30 UTC. The method returns true even when the
		// value is null or fails to parse, so the property counts as handled either way.
		if ("AALARM".equalsIgnoreCase(prop.propName)) {
			if (prop.propValue != null) {
				String[] valueList = prop.propValue.split(";");
				Long best = CalendarStruct.parseDateTime(valueList[0]);
				if (best != null) {
				    AlarmData alm = new AlarmData();
				    alm.method = 1;
				    alm.value = VALUE_DATE_TIME;
	                alm.date_time = best;
	                dalarmDate.add(alm);
				}			    
			}
			return true;
		}
		return false;
	} 
	
	/**
	 *parse VALARM block
	 * @param event resize instance element 
	 */
	void parse(ICalendar.Component component,CalendarStruct.EventStruct event) {
	    // The alarm is added to the list only at the end, so any early return below drops this
	    // component without trace.
	    AlarmData alm = new AlarmData();
	    ICalendar.Property pro  = component.getFirstProperty("ACTION");
	    if (pro!=null && "DISPLAY".equals(pro.getValue())) {
	        alm.method = 1;
	    } else {
	        //system supports display alarm only 
	        return;
	    }
	    pro = component.getFirstProperty("TRIGGER");
	    if (pro==null) {
	        return;
	    }
	    // A TRIGGER with VALUE=DATE-TIME is an absolute time; any other trigger is read as a
	    // duration, relative to the end only when RELATED=END and to the start otherwise,
	    // including when the parameter is missing.
	    if ("DATE-TIME".equals(pro.getFirstParameter("VALUE"))) {
	        alm.value = VALUE_DATE_TIME;
            Long best = CalendarStruct.parseDateTime(pro.getValue());
            if (best == null) {
                return;
            } else {
                alm.date_time = best;
            }
	        
	    } else {
	        alm.value = VALUE_DURATION;
	        String related = pro.getFirstParameter("RELATED");
	        if ("END".equals(related)) {
	            alm.related = RELATED_END;
	        } else {
	            alm.related = RELATED_START;
	        }
	        alm.dur = pro.getValue();
        }
	    dalarmDate.add(alm);
	}
	
	/**
	 * create ICalendar structure VALARM block.
	 * 
	 * @param com ICalendar
	 * @param event resize instance element 
	 */
	public static void create(ICalendar.Component com, CalendarStruct.EventStruct event) {
		// Every reminder yields one VALARM with ACTION DISPLAY, whatever its method, because the
		// switch has only a default branch. The trigger is a duration built from the negated
		// minutes, placing the alarm before the start.
		List<CalendarStruct.Reminder> reminders = event.getReminderList();
		if (reminders == null) {
			return;
		}
        for (CalendarStruct.Reminder reminder: reminders) {
            switch(reminder.getMethod()) {
            default:
                final Dur dur = new Dur(0,0,-reminder.getMinutes(),0);
                ICalendar.Component alarm = new ICalendar.Component("VALARM",com);
                // add action 
                ICalendar.Property pro    = new ICalendar.Property("ACTION","DISPLAY");
                alarm.addProperty(pro);
                // add trigger value
                pro             = new ICalendar.Property("TRIGGER",dur.toString());
                alarm.addProperty(pro);
                com.addChild(alarm);
                break;
            }
        }
	}

	/**
	 * create vcal format AALARM propname 
	 * 
	 * @param strbuf output buffer
	 * @param event resize instance element 
	 */
	public static void create(StringBuilder strbuf, CalendarStruct.EventStruct event) {
        // No AALARM lines are written without a start time, because each line holds an absolute
        // run time: start 10:00Z with a 15-minute reminder gives "AALARM:...T094500Z;;;" followed
        // by CRLF.
        List<CalendarStruct.Reminder> reminders = event.getReminderList();
        if (reminders==null) {
            return;
        }
        Long start = event.getDtStart();
        if (start == null) {
            return;
        }
        for (CalendarStruct.Reminder reminder: reminders) {
            switch(reminder.getMethod()) {
            default:
                strbuf.append("AALARM:")
                      .append(CalendarStruct.formatDateTime(getRunTime(start.longValue(), reminder.getMinutes())))
                      .append(";;;").append("\r\n");
                break;
            }
            
        }
	}
		
	/**
	 * Each stored alarm becomes a lead time in minutes, snapped by getMinutes. hasAlarm stays null
	 * rather than FALSE when there is no start or no alarm is accepted, and alarms relative to the
	 * end are skipped.
	 */
	public void put(CalendarStruct.EventStruct event) {
        Long start = event.getDtStart();
        Boolean hasAlarm = null;
        if (start != null) {
            for (AlarmData alm : dalarmDate) {
                CalendarStruct.Reminder reminder = new CalendarStruct.Reminder();
                reminder.setMethod(alm.method);
                if (VALUE_DATE_TIME == alm.value) {
                    reminder.setMinutes(getMinutes(getDiffMinutes(alm.date_time, start))); 
                } else {
                    if (alm.related ==  RELATED_START) {
                        reminder.setMinutes(getMinutes(getDurMinutes(alm.dur))); 
                    } else {
                        //end related is not acceptable
                        continue;
                    }
                }
               
                event.addReminderList(reminder);
                hasAlarm = Boolean.TRUE;
            }
        }
        event.setHasAlarm(hasAlarm);
        
	}

    /**
     * Called with the alarm time first and the start second, so an alarm 15 minutes before the
     * start gives +15; integer division truncates partial minutes toward zero.
     */
    private static int getDiffMinutes(long start, long r) {
        return (int)((r-start)/(60*1000));
    }
    
    /**
     * The inverse of getDiffMinutes: a 15-minute lead moves the run time 900000 ms before the
     * start.
     */
    private static long getRunTime(long start, int minutes) {
        return start-minutes*60*1000;
    }
    
    /**
     * Weeks, days, hours and minutes are summed and seconds are ignored. The sign is flipped so
     * that a negative duration (before the start) gives a positive lead: "-P1DT2H" gives 1440 +
     * 120 = 1560.
     */
    private static int getDurMinutes(String durStr) {
        Dur dur = new Dur(durStr);
        int min = dur.getWeeks()*7*24*60+dur.getDays()*24*60+dur.getHours()*60+dur.getMinutes();
        if (dur.isNegative()) {
            return min;
        } else {
            return (0-min);
        }
    }
    
    /**
     * Snaps a lead time to the nearest table entry. The loop stops at the first entry whose
     * midpoint to the next entry (integer division) is at least minutes. For 22 the entry 20 has
     * midpoint 20 + 5/2 = 22, so 20 is returned; 23 gives 25; anything at or below 2, negatives
     * included, gives 0; anything beyond the last midpoint gives 10080.
     */
    public static int getMinutes(int minutes) {
        // Index 0 is left at its default 0, which gives a zero-minute choice for very small or
        // negative inputs.
        final int PHONE_MINUTES[] = new int[15];
        PHONE_MINUTES[1] = 5;
        PHONE_MINUTES[2] = 10;
        PHONE_MINUTES[3] = 15;
        PHONE_MINUTES[4] = 20;
        PHONE_MINUTES[5] = 25;
        PHONE_MINUTES[6] = 30;
        PHONE_MINUTES[7] = 45;
        PHONE_MINUTES[8] = 60;
        PHONE_MINUTES[9] = 120;
        PHONE_MINUTES[10] = 180;
        PHONE_MINUTES[11] = 720;
        PHONE_MINUTES[12] = 1440;
        PHONE_MINUTES[13] = 2880;
        PHONE_MINUTES[14] = 10080;
        int retIndex = 0;
        int[] r = PHONE_MINUTES;
        for (int i=0;i<r.length;i++) {
            retIndex = i;
            // Stopping at the last index keeps r[i+1] inside the array and makes 10080 the cap.
            if (i==r.length-1) {
                break;
            }
            
            if ((minutes <= (r[i]+(r[i+1]-r[i])/2))){
                break;
            }
        }
        return r[retIndex];
    }
}
