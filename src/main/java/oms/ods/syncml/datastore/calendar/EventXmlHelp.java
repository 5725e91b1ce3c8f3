/*
 * Converts a calendar event between the phone's EventStruct and an XML Calendar element, holding
 * every field as instance state. In one direction the EventStruct constructor fills the fields and
 * serializer writes them out. In the other, parse reads them from received bytes and
 * getEventStruct builds a new EventStruct from them. Recurrence and exceptions go to
 * SyncRecurrence and EventExceptions objects that keep their own state and follow the same pairs
 * of calls. Fields persist between calls, so a second parse on one instance keeps any value it
 * does not overwrite and adds to the earlier reminders.
 */
package oms.ods.syncml.datastore.calendar;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.Dur;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EventXmlHelp {
    private XmlPullParser parser;
    private String mTimeZone;
    private String mSubject;
    private String mBody;
    private String mSensitivity; //calender class
    private String mBusyStatus;  //tranparency
    /**
     * One entry per Reminder_MinsBefore element, in document order; the EventStruct constructor
     * replaces this list with the result of ReminderType.toServer.
     */
    private List<String> mReminders = new ArrayList<String>();
    private String mLocation;
    private String mAllDayEvent;
    private String mStartTime;
    private String mEndTime;
    private String mUID;
    private String mDTStamp;
    private String mOrganizerName;
    private String mOrganizerEmail;
    /**
     * Stays null unless a MeetingStatus element is parsed.
     */
    private Integer mMeetingStatus;
    /**
     * Set by handleEvent when reading fails and rethrown by parse once handleEvent returns.
     */
    private Exception mParseError;
    private SyncAttendee mAttendee = new SyncAttendee();
    private SyncRecurrence mRecurrence = new SyncRecurrence();
    private ICalendarComplexItem mExceptions = new EventExceptions();
    /**
     * The accountType value for which organizer name and email are written.
     */
    private static final int ADD = 1;
    
    /**
     * Writes the fields in a fixed order inside one Calendar element, then recurrence and
     * exceptions, with exceptions also receiving accountType. Returns the encoded bytes, or null
     * after printing an IllegalArgumentException, IllegalStateException or IOException.
     */
    public byte[] serializer(int accountType) {
        try {
            XmlSerializer serlzer = CalendarXml.createSerializer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            serlzer.setOutput(bos, null);
            serlzer.startDocument("UTF-8", null);
            serlzer.startTag(null, "Calendar");
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:TimeZone", mTimeZone);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:DTStamp", mDTStamp);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:StartTime", mStartTime);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:Subject", mSubject);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:UID", mUID);
            if (accountType == ADD) {
                CalendarXml.notPutEmptyValue(serlzer, "Calendar:Organizer_Name", mOrganizerName);
                CalendarXml.notPutEmptyValue(serlzer, "Calendar:Organizer_Email", mOrganizerEmail);
            }
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:Location", mLocation);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:EndTime", mEndTime);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:Body", mBody);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:Sensitivity", mSensitivity);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:BusyStatus", mBusyStatus);
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:AllDayEvent", mAllDayEvent);
            // Each reminder becomes its own repeated Reminder_MinsBefore element.
            if (mReminders != null && mReminders.size() > 0) {
                for (String s : mReminders) {
                    CalendarXml.notPutEmptyValue(serlzer, "Calendar:Reminder_MinsBefore", s); 
                }
            }
            CalendarXml.notPutEmptyValue(serlzer, "Calendar:MeetingStatus", mMeetingStatus);
            mRecurrence.serialize(serlzer);
            mExceptions.serialize(serlzer, accountType);
            serlzer.endTag(null, "Calendar");
            serlzer.endDocument();
            serlzer.flush();
            // The buffer is read only after endDocument and flush, so no output still held by the
            // serializer is lost.
            byte[] temp = bos.toByteArray();
            System.out.println("send out :");
            CalendarXml.printXmlOutput(temp);
            return temp;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
        
    }
    /**
     * Reads until the first end tag or the end of the document and handles each Calendar start tag
     * with handleEvent. Errors recorded there are rethrown, so callers see them as checked
     * exceptions.
     */
    public void parse(byte[] body) throws XmlPullParserException, IOException {
        System.out.println("received  :");
        CalendarXml.printXmlOutput(body);
        parser = CalendarXml.createParser();
        parser.setInput(new ByteArrayInputStream(body), null);
        boolean done = false;
        do {
            int eventType = parser.next();
            switch (eventType) {
            case XmlPullParser.END_DOCUMENT:
                done = true;
                break;
            case XmlPullParser.START_TAG:
                String name = parser.getName();
                if ("Calendar".equals(name)) {
                    // Cleared before each Calendar element so an error from an earlier one is not
                    // thrown again.
                    mParseError = null;
                    handleEvent();
                    if (mParseError instanceof XmlPullParserException) {
                        throw (XmlPullParserException) mParseError;
                    } else if (mParseError instanceof IOException) {
                        throw (IOException) mParseError;
                    } else if (mParseError != null) {
                        // Any other recorded error is wrapped with the parser position; for
                        // example, a NumberFormatException from a non-numeric MeetingStatus
                        // arrives as an XmlPullParserException.
                        throw new XmlPullParserException(mParseError.toString(), parser, mParseError);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                done = true;
                break;
            }
        } while (!done);
    }
    
    /**
     * Reads the children of Calendar until its end tag. nextText leaves the parser on the child's
     * end tag. bypassTag and the sub-parsers must likewise consume their element through its end
     * tag, or this loop ends early. Any exception is printed and recorded, and parse then throws it.
     */
    private void handleEvent() {
        try {
            boolean done = false;
            do {
                int eventType = parser.next();
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("Calendar:TimeZone".equals(name)) {
                        mTimeZone = parser.nextText();
                    } else if ("Calendar:AllDayEvent".equals(name)) {
                        mAllDayEvent = parser.nextText();
                    } else if ("Calendar:Subject".equals(name)) {
                        mSubject = parser.nextText();
                    } else if ("Calendar:Attendees".equals(name)) {
                        // Attendees are skipped whole, so no attendee data is read.
                        CalendarXml.bypassTag(parser);
                    } else if ("Calendar:Body".equals(name)) {
                        mBody = parser.nextText();
                    } else if ("Calendar:Sensitivity".equals(name)) {
                        mSensitivity = parser.nextText();
                    } else if ("Calendar:BodyTruncated".equals(name)) {
                          CalendarXml.bypassTag(parser);
                    } else if ("Calendar:BusyStatus".equals(name)) {
                        mBusyStatus = parser.nextText();
                    } else if ("Calendar:Categories".equals(name)) {
                          CalendarXml.bypassTag(parser);
                    } else if ("Calendar:StartTime".equals(name)) {
                        mStartTime  = parser.nextText();
                        Log.d("mStartTime",mStartTime);
                    } else if ("Calendar:EndTime".equals(name)) {
                        mEndTime = parser.nextText();
                        Log.d("mEndTime",mEndTime);
                    } else if ("Calendar:Reminder_MinsBefore".equals(name)) {
                        // Reminders are added, not replaced, so every Reminder_MinsBefore element
                        // is kept.
                        mReminders.add(parser.nextText());
                    } else if ("Calendar:Location".equals(name)) {
                        mLocation = parser.nextText();
                    } else if ("Calendar:UID".equals(name)) {
                        mUID = parser.nextText();
                    } else if ("Calendar:Recurrence".equals(name)) {
                        mRecurrence.parse(parser);
                    } else if ("Calendar:Organizer_Name".equals(name)) {
                        mOrganizerName = parser.nextText();
                    } else if ("Calendar:Organizer_Email".equals(name)) {
                        mOrganizerEmail = parser.nextText();
                    } else if ("Calendar:MeetingStatus".equals(name)) {
                        // Integer.parseInt throws on empty or non-numeric text; the catch below
                        // records the error.
                        mMeetingStatus = Integer.parseInt(parser.nextText());
                    } else if ("Calendar:Exceptions".equals(name)) {
                        mExceptions.parse(parser);
                    } else if ("Calendar:DTStamp".equals(name)) {
                        mDTStamp = parser.nextText();
                    } else {
                           // Unknown elements are skipped whole so later siblings are still read.
                           CalendarXml.bypassTag(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    done = true;
                    break;
                 }
            } while (!done);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            mParseError = e;
        } catch (Exception e) {
            e.printStackTrace();
            mParseError = e;
        }
    }
    
    private void putCategories(XmlSerializer serializer)
    throws IllegalArgumentException, IllegalStateException, IOException {
    }
    
    /**
     * Used for the receiving path, where parse fills the fields.
     */
    public EventXmlHelp() {
    }
    
    /**
     * DTStamp is the current time. The start falls back to the current time when absent, and the
     * end comes from dtEnd, else start plus the stored duration, else the start itself. For
     * example, a start of 1,000,000 ms with a one-hour duration gives an end of 4,600,000 ms.
     */
    public EventXmlHelp(EventStruct event) {
    	Date date = new Date();
    	long sum = date.getTime(); // current system time to create DTStamp
        mDTStamp = CalendarDateTime.formatDateTime(sum);
        long dtstartMillis = sum;
        if (event.getDtStart() != null) {
            dtstartMillis = event.getDtStart();
        } 
        long dtendMillis = dtstartMillis;
        if (event.getDtEnd() != null) {
            dtendMillis = event.getDtEnd();
        } else if (event.getDuration() != null) {
            Dur d = new Dur(event.getDuration());
            dtendMillis = d.getTime(new Date(dtstartMillis)).getTime();
        }
        mStartTime = CalendarDateTime.formatDateTime(dtstartMillis);
        mEndTime = CalendarDateTime.formatDateTime(dtendMillis);
        mTimeZone = event.getTimezone();
    
        mSubject = event.getTitle();
        // Only Boolean.TRUE gives "1"; both null and false give "0".
        mAllDayEvent = Boolean.TRUE.equals(event.getAllDay()) ? "1" : "0";
        mBody = event.getDescription();
        mBusyStatus = BusyStatusType.toServer(event.getTransparency());
        mLocation = event.getLocation();
        mSensitivity = SensitivityType.toServer(event.getVisibility());
        mUID = event.getUid();
        
        mReminders = ReminderType.toServer(event);
        mRecurrence.toServer(event);
        mExceptions.toServer(event);
    }
    /**
     * toServer maps 0 to "1", 1 to "3", 2 to "2" and 3 to "0", and returns null for null or any
     * other value. toPhone reverses "0", "2" and "3", but "1" and any unknown text both give 0, so
     * only "1" round-trips to 0.
     */
    private static class SensitivityType {
        static String toServer(Integer accessLevel) {
            int iAccessLevel;
            if (accessLevel == null) {
                return null;
            }
            iAccessLevel = accessLevel;
            switch (iAccessLevel) {
                case 0:
                    return "1";
                case 1:
                    return "3";
                case 2:
                    return "2";
                case 3:
                    return "0";
                default:
                    return null;
            }
        }
        static Integer toPhone(String sensitivity) {
            if (sensitivity == null) {
                return null;
            }
            if ("0".equals(sensitivity)) {
                return 3;
            } else if ("2".equals(sensitivity)) {
                return 2;
            } else if ("3".equals(sensitivity)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    private class SyncAttendee {
    }
    
    /**
     * StartTime and EndTime must both have been parsed, since a null result from parseDateTime
     * fails when unboxed here. The duration is derived from the two times and set alongside dtEnd.
     * Recurrence and exceptions are applied last, after the times, visibility and transparency are
     * set.
     */
    public EventStruct getEventStruct() {
        EventStruct event = new EventStruct();
        Long startTime = null;
        Long endTime = null;
        startTime = CalendarDateTime.parseDateTime(mStartTime);
        endTime = CalendarDateTime.parseDateTime(mEndTime);
        Date startDate = new Date(startTime.longValue());
        Date endDate = new Date(endTime.longValue());
        Dur duration = new Dur(startDate,endDate);
        event.setDtStart(startTime);
        event.setDtEnd(endTime);
        event.setDuration(duration.toString());
        event.setTimezone(mTimeZone);
        event.setAllDay(Convert.stringToBoolean(mAllDayEvent));
        event.setVisibility(SensitivityType.toPhone(mSensitivity));  
        event.setTransparency(BusyStatusType.toPhone(mBusyStatus));
        // Text fields are set only when received, so absent ones keep the EventStruct defaults.
        if (mBody != null) {
            event.setDescription(mBody);
        }
        if (mLocation != null) {
            event.setLocation(mLocation);
        }
        if (mSubject != null) {
            event.setTitle(mSubject);
        }
        if (mUID != null) {
            event.setUid(mUID);
        }
        ReminderType.toPhone(mReminders,event);
        // Every converted event gets status 0.
        event.setStatus(0);
        mRecurrence.toPhone(event);
        mExceptions.toPhone(event);
        return event;
    }
}
