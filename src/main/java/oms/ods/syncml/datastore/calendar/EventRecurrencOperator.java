/*
 * Converts between an event's recurrence rules and a repeat-choice position from 0 to 7, and
 * between rules or exception dates and their stored text. getRepeatPosition classifies the event's
 * first rule, and getRecurrenceRule builds a one-rule array for a chosen position. Both rely on
 * mStart through isCustomRecurrence and the day fields, so setStartTime should be called first;
 * otherwise mStart is 0. The static helpers join rule text with newlines and exception dates with
 * semicolons, split them back, and updateRecurrenceUntil stamps an end onto every rule of an event
 * and saves it through EventOperator.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.android.vdata.calendar.Recurrence;
import oms.ods.plugin.outlook.datastore.calendar.NativeHelper;
import oms.ods.protocol.TextUtils;
import oms.ods.ui.calendar.CalendarUtils;

public class EventRecurrencOperator {
    
    /**
     * Start time read by isCustomRecurrence and getRecurrenceRule; it stays 0 until setStartTime
     * is called.
     */
    private long mStart;
    private static final long DAY_MILLS = 24 * 60 * 60 * 1000;
    
    
    public void setStartTime(long start) {
        mStart = start;
    }
    
    // Positions: 0 none, 1 daily, 2 every weekday, 3 weekly,
    // 4 monthly on day count, 5 monthly, 6 yearly, 7 custom
    public int getRepeatPosition(EventStruct event) {
        
        int position = 0;
        // Only the first rule is classified; a null array or a null first entry leaves position 0.
        EventRecurrence eventRecurr[] = event.getRrules();
        if (eventRecurr != null){
            EventRecurrence  mEventRecurrence = eventRecurr[0];
            if ( mEventRecurrence != null ) {
                // The custom test runs before the frequency switch, so a daily rule with an until
                // value gives 7, not 1.
                if (isCustomRecurrence(mEventRecurrence)) {
                    position = 7;
                } else {
                    // A frequency that matches no case leaves position 0.
                    switch (mEventRecurrence.freq) {
                    case EventRecurrence.DAILY:
                        position = 1;
                        break;
                    case EventRecurrence.WEEKLY:
                        if (mEventRecurrence.repeatsOnEveryWeekDay()) {
                            position = 2;
                        } else {
                            position = 3;
                        }
                        break;
                    case EventRecurrence.MONTHLY:
                        if (mEventRecurrence.repeatsMonthlyOnDayCount()) {
                            position = 4;
                        } else {
                            position = 5;
                        }
                        break;
                    case EventRecurrence.YEARLY:
                        position = 6;
                        break;
                    }
                }
            } 
        }
        return position;
    }
    
    private boolean isCustomRecurrence(EventRecurrence eventRecurr) {
        // Any until value or nonzero interval makes the rule custom whatever its frequency;
        // getRecurrenceRule assigns neither field to the rules it builds.
        if (eventRecurr.until != null) {
            return true;
        } else if (eventRecurr.interval != 0) {
            return true;
        }
        
        switch (eventRecurr.freq) {
        case 0:
            return false;
        case EventRecurrence.DAILY:
            return false;
        case EventRecurrence.WEEKLY:
            // An every-weekday rule counts as a preset only when mStart falls on a weekday per
            // CalendarUtils. Otherwise a five-day rule like the one built for position 2 also
            // fails the single-day test below and is reported as custom.
            if (eventRecurr.repeatsOnEveryWeekDay() && CalendarUtils.isWeekdayEvent(mStart)) {
                return false;
            }
            // One weekday matches the weekly preset that getRecurrenceRule builds for position 3.
            if (eventRecurr.bydayCount == 1) {
                return false;
            }
            return true;
        case EventRecurrence.MONTHLY:
            if (eventRecurr.repeatsMonthlyOnDayCount()) {
                return false;
            } 
            // One month day with no weekday entries matches the rule built for position 5.
            if (eventRecurr.bydayCount == 0 && eventRecurr.bymonthdayCount == 1) {
                return false;
            }
            return true;
        case EventRecurrence.YEARLY:
            return false;
        }
        // Any frequency not handled above counts as custom.
        return true;
    }
    
    /**
     * Inverse of getRepeatPosition: positions 1 to 6 give a one-element array, while 0 (no repeat)
     * and 7 (custom) give null because no preset applies. A value outside 0 to 7 yields a rule
     * whose only assigned field is wkst.
     */
    public EventRecurrence[] getRecurrenceRule(int pos) {
        EventRecurrence eRule[] = new EventRecurrence[1];
        EventRecurrence  mEventRecurrence = new EventRecurrence();
        // Both values come from mStart, so the weekly and monthly presets repeat on the start's
        // own day.
        int day = CalendarUtils.getMonthDay(mStart);
        int week = CalendarUtils.getWeekDay(mStart) - 1;
        
        if (pos == 0) {
            return null;
        }
        
        if (pos == 7) {
            return null;
        } 
        
        if (pos == 1) {
            mEventRecurrence.freq = EventRecurrence.DAILY;
        } else if (pos == 2) {
            mEventRecurrence.freq = EventRecurrence.WEEKLY;
            final int WEEKDAY_COUNT = 5;
            int[] byday = new int[WEEKDAY_COUNT];
            int[] bydayNum = new int[WEEKDAY_COUNT];
            
            byday[0] = EventRecurrence.MO;
            byday[1] = EventRecurrence.TU;
            byday[2] = EventRecurrence.WE;
            byday[3] = EventRecurrence.TH;
            byday[4] = EventRecurrence.FR;
            
            // Each entry stays 0 rather than a week order like the one set for position 4.
            for (int i = 0; i < WEEKDAY_COUNT; i++) {
                bydayNum[i] = 0;
            }
            mEventRecurrence.byday = byday;
            mEventRecurrence.bydayNum = bydayNum;
            mEventRecurrence.bydayCount = WEEKDAY_COUNT;
        } else if (pos == 3) {
            mEventRecurrence.freq = EventRecurrence.WEEKLY;
            
            final int WEEK_DAY_COUNT = 1;
            int[] byday = new int[WEEK_DAY_COUNT];
            int[] bydayNum = new int[WEEK_DAY_COUNT];
            byday[0] = EventRecurrence.timeDay2Day(week);
            
            bydayNum[0] = 0;
            mEventRecurrence.byday = byday;
            mEventRecurrence.bydayNum = bydayNum;
            mEventRecurrence.bydayCount = WEEK_DAY_COUNT;
        } else if (pos == 5) {
            mEventRecurrence.freq = EventRecurrence.MONTHLY;
            
            mEventRecurrence.bydayCount = 0;
            mEventRecurrence.bymonthdayCount = 1;
            int[] bymonthday = new int[1];
            // Repeats on the start's day of the month; a start on the 31st gives bymonthday 31.
            bymonthday[0] = day;
            
            mEventRecurrence.bymonthday = bymonthday;
        } else if ( pos == 4) {
            mEventRecurrence.freq = EventRecurrence.MONTHLY;
            
            mEventRecurrence.bydayCount = 1;
            mEventRecurrence.bymonthdayCount = 0;
            int[] byday = new int[1];
            int[] bydayNum = new int[1];
            
            // Turns the day of the month into the week order of that weekday: days 1 to 7 give 1,
            // 8 to 14 give 2, and day 23 gives 1 + 22/7 = 4. Days 29 to 31 give 5, which becomes
            // -1 so the rule means the last such weekday, for example day 30 gives 1 + 29/7 = 5,
            // then -1.
            int weekOrder = 1 + (day - 1) /7;
            if (weekOrder == 5) {
                weekOrder = -1;
            }
            bydayNum[0] = weekOrder;
            
            byday[0] = EventRecurrence.timeDay2Day(week);
            
            mEventRecurrence.byday = byday;
            mEventRecurrence.bydayNum = bydayNum;
        } else if (pos == 6) {
            // The yearly preset sets no by-day or by-month-day fields.
            mEventRecurrence.freq = EventRecurrence.YEARLY;
        }
        
        // Every built rule gets Sunday as its week start.
        mEventRecurrence.wkst = EventRecurrence.calendarDay2Day(Calendar.SUNDAY);
        
        eRule[0] = mEventRecurrence;
        
        return eRule;
    }
    
    /**
     * Joins the text that Recurrence.createRecurrenceValue gives for each rule, separated by
     * newlines with none trailing, so two rules A and B give "A\nB". A null or empty array gives
     * null.
     */
    public static String getRecureRuleValue(EventStruct event) {
        EventRecurrence value[] = event.getRrules();
        
        if (value != null && value.length > 0) {
            String recureValue = null;
            StringBuilder build = new StringBuilder();
            String comma = "";
            for (EventRecurrence eventRecurrence : value) {
                recureValue = Recurrence.createRecurrenceValue(eventRecurrence);
                build.append(comma).append(recureValue);
                comma = "\n";
            }
            return build.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Loads the stored event by id and returns its rule string; a SQLException is printed and null
     * is returned.
     */
    public static String getOriginalRuleValue(int id) {
        EventStruct event;
        try {
            event = (EventStruct)EventOperator.instance().load(id);
            return event.getRruleStr();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Counterpart of getRecureRuleValue; text that TextUtils.isEmpty rejects yields null instead
     * of being parsed.
     */
    public static EventRecurrence[] getEventRecurrence(String eventRecurTxt) {
        if (!TextUtils.isEmpty(eventRecurTxt)) {
            EventRecurrence[] eventRecurr = Recurrence.createRecurrenceArray(eventRecurTxt);
            return eventRecurr;
        } else {
            return null;
        }
    }
    
    /**
     * Joins exception dates with ";" and no trailing separator, so {100, 200} gives "100;200"; a
     * null or empty array gives null.
     */
    public static String getExdateValue(EventStruct event) {
        long exdate[] = event.getExdates();
        String exdateValue = null;
        if (exdate == null || exdate.length == 0) {
            return exdateValue;
        }
        int size = exdate.length;
        StringBuilder  builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i == size -1) {
                builder.append(exdate[i]);
            } else {
                builder.append(exdate[i]).append(";");
            }
            
        } 
        return builder.toString();
    }
    
    /**
     * Counterpart of getExdateValue: "100;200" gives {100, 200}. A piece that is not a number,
     * such as the empty middle piece of "100;;200", makes Long.parseLong throw
     * NumberFormatException to the caller.
     */
    public static long[] getExdate(String exdateValue) {
        if (TextUtils.isEmpty(exdateValue)) {
            return null;
        }
        long exdate[] = null;
        String[] exdateStr = exdateValue.split(";");
        int length = exdateStr.length;
        
        if (exdateStr != null && length > 0) {
            exdate = new long[length];
            for (int i = 0; i < length; i++) {
                exdate[i] = Long.parseLong(exdateStr[i]);
            }
        } 
        return exdate;
    }
    
    /**
     * The same until text is written onto every rule, and the event is updated in the store even
     * when it has no rules; a SQLException is printed, not thrown.
     */
    public static void updateRecurrenceUntil(long instanceStart, EventStruct event, boolean isDel) {
        String until = null;
        until = getUntil(instanceStart, event, isDel);
        EventRecurrence[] mEventRecurrence = event.getRrules();
        if (mEventRecurrence != null) {
            for (EventRecurrence eventRecurrence : mEventRecurrence) {
                eventRecurrence.until = until;
            }
            event.setRrules(mEventRecurrence);
        }
        try {
            EventOperator.instance().update(event, (int) event.getEventId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Picks one of three end values, each one second before a point so that instance itself is
     * excluded. For all-day events the point is UTC midnight from NativeHelper; when isDel is set
     * it is the instance start; otherwise it is one day before the start. For example, a start of
     * 172,800,000 ms gives 172,800,000 - 86,400,000 - 1,000 = 86,399,000 ms.
     */
    private static String getUntil(long until, EventStruct event, boolean isDel) {
        SimpleDateFormat formatter = null;
        String theUntil = null;
        Boolean isAllDay = event.getAllDay();
        if (isAllDay != null && isAllDay) {
            until = NativeHelper.localTimeToUTCMidnight(until);
            until = until - 1000;
           // The all-day and delete cases format in UTC with a trailing Z.
           formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
           formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }else if (isDel){
            until = until - 1000;
            formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }else {
            until = until - 24*60*60*1000 - 1000 ;
            // No zone is set here, so SimpleDateFormat uses the default time zone and the text
            // carries no Z.
            formatter=new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        }
        Date d=new Date(until);
        theUntil = formatter.format(d);
        return theUntil;
    }
    
  
}
