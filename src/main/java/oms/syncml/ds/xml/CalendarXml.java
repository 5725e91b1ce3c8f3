/*
 * Converts calendar, meeting-response and task data between plain XML text and WBXML, and dumps
 * decoded WBXML as readable text. createParser and createSerializer both register the same three
 * string arrays as tag tables 1, 2 and 3, so bytes written by one can be read back by the other
 * only while both are built from these same arrays. printXml and printXmlOutput feed a WBXML
 * stream into parserData, which prints it element by element, and xml2Wbxml replays a parsed XML
 * string into the serializer. The put and notPutEmptyValue helpers write elements onto a caller's
 * serializer, while getTagText and bypassTag move a caller's parser forward.
 */
package oms.syncml.ds.xml;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CalendarXml {

    /**
     * print the parsed wbxml data to standard output
     * 
     * @param data
     *            the wbxml data to print
     */
    public static void printXml(InputStream data) {
        // A null stream returns at once and prints nothing.
        if (data == null) {
            return;
        }
        XmlPullParser parser;
        try {
            parser = createParser();
            // A null encoding leaves the choice of character set to the WBXML parser, unlike
            // printXmlOutput, which forces UTF-8.
            parser.setInput(data, null);
            parserData(parser);

        } catch (Exception e) {
            // parserData catches its own parse and I/O errors, so this only reports failures from
            // building the parser or setting its input.
            e.printStackTrace();
        }
    }

    /**
     * Same as printXml but takes the raw WBXML bytes, wrapping them in a ByteArrayInputStream and
     * decoding strings as UTF-8.
     */
    public static void printXmlOutput(byte[] data) {
        if (data == null) {
            return;
        }
        XmlPullParser parser;
        try {
            parser = createParser();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            parser.setInput(bis, "UTF-8");
            parserData(parser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks events until END_DOCUMENT and prints one line per end tag, with attributes dropped.
     * For <A><B>x</B></A> it prints "<A><B>x</B>", then "</A>", then an empty line from the buffer
     * left after the last end tag. A parse or I/O error prints its stack trace and stops with
     * whatever was not yet printed lost.
     */
    public static void parserData(XmlPullParser parser) {

        int eventType = 0;
        boolean end = false;
        StringBuilder sb = new StringBuilder();
        try {
            while (!end) {
                // next() is called before the first check, so the event the parser is already on
                // (START_DOCUMENT right after setInput) is never itself printed.
                eventType = parser.next();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    sb.append("<").append(parser.getName()).append(">");
                    break;
                case XmlPullParser.END_TAG:
                    sb.append("</").append(parser.getName()).append(">")
                            .append("\n");
                    // The appended "\n" plus println's own line break leaves a blank line after
                    // every element.
                    System.out.println(sb.toString());
                    // The buffer is reset only on end tags, so a start tag and its text always
                    // share a line with the end tag that follows.
                    sb = new StringBuilder();
                    break;
                case XmlPullParser.TEXT:
                    sb.append(parser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    end = true;
                    break;
                }
            }
            // Prints what was gathered since the last end tag, which is empty when the document
            // ended right after one.
            System.out.println(sb.toString());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads XML text with KXmlParser and replays only start tags, end tags and text into a WBXML
     * serializer; attributes and other event kinds are not copied. Returns the encoded bytes, or
     * null if any of the caught exceptions occurs. A null strXml makes the StringReader
     * constructor throw NullPointerException, which is not caught here.
     */
    public static byte[] xml2Wbxml(String strXml) {
        KXmlParser xmlParser = new KXmlParser();
        StringReader strReader = new StringReader(strXml);
        XmlSerializer serializer = createSerializer();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int eventType = 0;
        boolean end = false;
        try {
            xmlParser.setInput(strReader);
            // Output goes to an in-memory buffer, which is read only after the whole document has
            // been written.
            serializer.setOutput(bos, null);
            serializer.startDocument("UTF-8", null);
            while (!end) {
                eventType = xmlParser.next();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Namespace is null and the name is passed through as reported, so a tag such
                    // as "Calendar:Subject" reaches the serializer with its prefix, matching the
                    // constants in the tag tables.
                    serializer.startTag(null, xmlParser.getName());
                    break;
                case XmlPullParser.END_TAG:
                    serializer.endTag(null, xmlParser.getName());
                    break;
                case XmlPullParser.TEXT:
                    serializer.text(xmlParser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // endDocument must run before toByteArray, or buffered output may be missing
                    // from the returned bytes.
                    serializer.endDocument();
                    end = true;
                    break;
                }
            }
            return bos.toByteArray();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught, so callers must handle a null result.
        return null;
    }

    /**
     * Always writes both start and end tags; a null textNode yields an empty element rather than
     * no element.
     */
    public static void putTagText(XmlSerializer serializer, String TAG,
            String textNode) throws IOException {
        serializer.startTag(null, TAG);
        if (textNode != null) {
            serializer.text(textNode);
        }
        serializer.endTag(null, TAG);
    }

    /**
     * Unlike putTagText, writes nothing at all when the text is null or the empty string.
     */
    public static void notPutEmptyValue(XmlSerializer serializer, String TAG,
            String textNode) throws IOException {
        if (!TextUtils.isEmpty(textNode)) {
            putTagText(serializer, TAG, textNode);
        }
    }

    /**
     * Only null is skipped; zero is still written, as the text "0".
     */
    public static void notPutEmptyValue(XmlSerializer serializer, String TAG,
            Integer textNode) throws IOException {
        if (textNode != null) {
            putTagText(serializer, TAG, textNode.toString());
        }
    }

    /**
     * Same shape as putTagText but writes the content as a CDATA section; null gives an empty
     * element.
     */
    public static void putTagCdsect(XmlSerializer serializer, String TAG,
            String cdsect) throws IOException {
        serializer.startTag(null, TAG);
        if (cdsect != null) {
            serializer.cdsect(cdsect);
        }
        serializer.endTag(null, TAG);
    }

    /**
     * Advances with next() and, on each START_TAG, reads that element's text with nextText, which
     * leaves the parser on the element's end tag; the loop stops on the first END_TAG that next()
     * itself returns. Starting just before <P><A>a</A><B>b</B></P>, it reads "a", then "b", then
     * stops on </P> and returns "b". If called while on the start tag of a leaf <S>x</S>, next()
     * reaches the text and then </S>, so it returns null. nextText throws if the element holds a
     * nested start tag.
     */
    public static String getTagText(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String text = null;
        int eventType = 0;
        boolean found = false;
        do {
            eventType = parser.next();
            switch (eventType) {
            case XmlPullParser.START_TAG:
                text = parser.nextText();
                break;
            case XmlPullParser.END_TAG:
                found = true;
                break;
            }
        } while (!found);
        return text;
    }

    // Skips forward to the end tag at the current depth, or to the end of the document
    public static void bypassTag(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        boolean found = false;
        // An end tag reports the same depth as its start tag, so when called on a START_TAG this
        // stops on that element's own end tag, skipping any children.
        int startDepth = parser.getDepth();
        // Uses the current event rather than calling next() first, so if the parser already sits
        // on an END_TAG at this depth it returns without moving.
        int eventType = parser.getEventType();
        do {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                break;
            case XmlPullParser.END_TAG:
                if (parser.getDepth() == startDepth) {
                    found = true;
                }
                break;
            case XmlPullParser.END_DOCUMENT:
                found = true;
                break;
            default:
                break;
            }
            // Advancing only while not found leaves the parser on the end tag itself, so the
            // caller's next next() moves past the skipped element.
            if (!found) {
                eventType = parser.next();
            }
        } while (!found);
    }

    /**
     * Tables are registered under pages 1 to 3; createSerializer uses the same pages and arrays,
     * and changing one without the other breaks round trips.
     */
    public static WbxmlParser createParser() {
        WbxmlParser parser = new WbxmlParser();
        parser.setTagTable(1, TAG_CALENDAR);
        parser.setTagTable(2, TAG_MEETING_RESPONSE);
        parser.setTagTable(3, TAG_TASK);
        return parser;
    }

    public static WbxmlSerializer createSerializer() {
        // The string given to the constructor is passed as-is; which part of the output it ends up
        // in is decided by WbxmlSerializer.
        WbxmlSerializer serializer = new WbxmlSerializer("X-BORQS-CALENDAR");
        serializer.setTagTable(1, TAG_CALENDAR);
        serializer.setTagTable(2, TAG_MEETING_RESPONSE);
        serializer.setTagTable(3, TAG_TASK);
        return serializer;
    }

    /***********************************************************
     * token list for Calendar
     * ***************************************************************
     */

    public static class Calendar {
        /**
         * Each name carries its "Calendar:" prefix because that full string is what the parser
         * reports as a tag name and what the serializer is given; xml2Wbxml passes names through
         * unchanged.
         */
        public static final String Calendar = "Calendar";
        public static final String TimeZone = "Calendar:TimeZone";
        public static final String AllDayEvent = "Calendar:AllDayEvent";
        public static final String Attendees = "Calendar:Attendees";
        public static final String Attendee = "Calendar:Attendee";
        public static final String Attendee_Email = "Calendar:Attendee_Email";
        public static final String Attendee_Name = "Calendar:Attendee_Name";

        public static final String Body = "Calendar:Body";
        public static final String BodyTruncated = "Calendar:BodyTruncated";
        public static final String BusyStatus = "Calendar:BusyStatus";
        public static final String Categories = "Calendar:Categories";
        public static final String Category = "Calendar:Category";
        public static final String Compressed_RTF = "Calendar:Compressed_RTF";
        public static final String DTStamp = "Calendar:DTStamp";
        public static final String EndTime = "Calendar:EndTime";
        public static final String Exception = "Calendar:Exception";
        public static final String Exceptions = "Calendar:Exceptions";
        public static final String Exception_IsDeleted = "Calendar:Exception_IsDeleted";
        public static final String Exception_StartTime = "Calendar:Exception_StartTime";

        public static final String Location = "Calendar:Location";
        public static final String MeetingStatus = "Calendar:MeetingStatus";
        public static final String Organizer_Email = "Calendar:Organizer_Email";
        public static final String Organizer_Name = "Calendar:Organizer_Name";

        public static final String Recurrence = "Calendar:Recurrence";
        public static final String Recurrence_Type = "Calendar:Recurrence_Type";
        public static final String Recurrence_Until = "Calendar:Recurrence_Until";
        public static final String Recurrence_Occurrences = "Calendar:Recurrence_Occurrences";
        public static final String Recurrence_Interval = "Calendar:Recurrence_Interval";
        public static final String Recurrence_DayOfWeek = "Calendar:Recurrence_DayOfWeek";
        public static final String Recurrence_DayOfMonth = "Calendar:Recurrence_DayOfMonth";
        public static final String Recurrence_WeekOfMonth = "Calendar:Recurrence_WeekOfMonth";
        public static final String Recurrence_MonthOfYear = "Calendar:Recurrence_MonthOfYear";
        public static final String Reminder_MinsBefore = "Calendar:Reminder_MinsBefore";

        public static final String Sensitivity = "Calendar:Sensitivity";
        public static final String Subject = "Calendar:Subject";
        public static final String StartTime = "Calendar:StartTime";
        public static final String UID = "Calendar:UID";
        public static final String Attendee_Status = "Calendar:Attendee_Status";
        public static final String Attendee_Type = "Calendar:Attendee_Type";

    }

    /**
     * This array, not the constants class, is what both sides register as table 1, so the position
     * of each name matters. Appending keeps earlier positions; inserting or reordering shifts
     * every later entry and changes the table both sides use.
     */
    public static final String[] TAG_CALENDAR = {
            Calendar.Calendar,
            Calendar.TimeZone,
            Calendar.AllDayEvent,
            Calendar.Attendees,
            Calendar.Attendee,
            Calendar.Attendee_Email,
            Calendar.Attendee_Name,
            Calendar.Body,
            Calendar.BodyTruncated,
            Calendar.BusyStatus,
            Calendar.Categories,
            Calendar.Category,
            Calendar.Compressed_RTF,
            Calendar.DTStamp,
            Calendar.EndTime,
            Calendar.Exception,
            Calendar.Exceptions,
            Calendar.Exception_IsDeleted,
            Calendar.Exception_StartTime,
            Calendar.Location,
            Calendar.MeetingStatus,
            Calendar.Organizer_Email,
            Calendar.Organizer_Name,
            Calendar.Recurrence, Calendar.Recurrence_Type,
            Calendar.Recurrence_Until, Calendar.Recurrence_Occurrences,
            Calendar.Recurrence_Interval, Calendar.Recurrence_DayOfWeek,
            Calendar.Recurrence_DayOfMonth, Calendar.Recurrence_WeekOfMonth,
            Calendar.Recurrence_MonthOfYear,

            Calendar.Reminder_MinsBefore, Calendar.Sensitivity,
            Calendar.Subject,
            Calendar.StartTime,
            Calendar.UID,
            Calendar.Attendee_Status, Calendar.Attendee_Type
            };

    /***********************************************************
     * Meeting Response
     * ***************************************************************
     */
    public static class MeetingResponse {
        /**
         * Same prefixed naming as the calendar constants, here with "MeetingResponse:", listed in
         * table 2.
         */
        public static final String CalendarId = "MeetingResponse:CalendarId";
        public static final String CollectionId = "MeetingResponse:CollectionId";
        public static final String MeetingResponse = "MeetingResponse:MeetingResponse";
        public static final String RequestId = "MeetingResponse:RequestId";
        public static final String Request = "MeetingResponse:Request";
        public static final String Result = "MeetingResponse:Result";
        public static final String Status = "MeetingResponse:Status";
        public static final String UserResponse = "MeetingResponse:UserResponse";
        public static final String Version = "MeetingResponse:Version";

    }

    /**
     * Registered as table 2 by both createParser and createSerializer; entry order matters as it
     * does for TAG_CALENDAR.
     */
    public static final String[] TAG_MEETING_RESPONSE = {
            MeetingResponse.CalendarId,
            MeetingResponse.CollectionId,
            MeetingResponse.MeetingResponse,
            MeetingResponse.RequestId,
            MeetingResponse.Request,
            MeetingResponse.Result,
            MeetingResponse.Status,
            MeetingResponse.UserResponse,
            MeetingResponse.Version };

    /***********************************************************
     * Tasks
     * ***************************************************************
     */

    public static class Tasks {
        /**
         * Prefixed with "Tasks:" and listed in table 3.
         */
        public static final String Body = "Tasks:Body";
        public static final String BodySize = "Tasks:BodySize";
        public static final String BodyTruncated = "Tasks:BodyTruncated";
        public static final String Categories = "Tasks:Categories";
        public static final String Category = "Tasks:Category";
        public static final String Complete = "Tasks:Complete";
        public static final String DateCompleted = "Tasks:DateCompleted";
        public static final String DueDate = "Tasks:DueDate";
        public static final String UTCDueDate = "Tasks:UTCDueDate";
        public static final String Importance = "Tasks:Importance";
        public static final String Recurrence = "Tasks:Recurrence";
        public static final String RecurrenceType = "Tasks:RecurrenceType";
        public static final String RecurrenceStart = "Tasks:RecurrenceStart";
        public static final String RecurrenceUntil = "Tasks:RecurrenceUntil";
        public static final String RecurrenceOccurrences = "Tasks:RecurrenceOccurrences";
        public static final String RecurrenceInterval = "Tasks:RecurrenceInterval";
        public static final String RecurrenceDayOfMonth = "Tasks:RecurrenceDayOfMonth";
        public static final String RecurrenceDayOfWeek = "Tasks:RecurrenceDayOfWeek";
        public static final String RecurrenceWeekOfMonth = "Tasks:RecurrenceWeekOfMonth";
        public static final String RecurrenceMonthOfYear = "Tasks:RecurrenceMonthOfYear";
        public static final String RecurrenceRegenerate = "Tasks:RecurrenceRegenerate";
        public static final String RecurrenceDeadOccur = "Tasks:RecurrenceDeadOccur";

        public static final String ReminderSet = "Tasks:ReminderSet";
        public static final String ReminderTime = "Tasks:ReminderTime";
        public static final String Sensitivity = "Tasks:Sensitivity";
        public static final String StartDate = "Tasks:StartDate";
        public static final String UTCStartDate = "Tasks:UTCStartDate";

        public static final String Subject = "Tasks:Subject";
        public static final String CompressedRTF = "Tasks:CompressedRTF";
        public static final String OrdinalDate = "Tasks:OrdinalDate";
        public static final String SubOrdinalDate = "Tasks:SubOrdinalDate";

    }

    /**
     * Registered as table 3 by both factories; entries follow the constants' declaration order,
     * and inserting or reordering shifts later positions as in the other tables.
     */
    public static final String[] TAG_TASK = {
            Tasks.Body,
            Tasks.BodySize,
            Tasks.BodyTruncated,
            Tasks.Categories,
            Tasks.Category,
            Tasks.Complete,
            Tasks.DateCompleted,
            Tasks.DueDate,
            Tasks.UTCDueDate,
            Tasks.Importance,
            Tasks.Recurrence,
            Tasks.RecurrenceType,
            Tasks.RecurrenceStart,
            Tasks.RecurrenceUntil,
            Tasks.RecurrenceOccurrences,
            Tasks.RecurrenceInterval,
            Tasks.RecurrenceDayOfMonth,
            Tasks.RecurrenceDayOfWeek,
            Tasks.RecurrenceWeekOfMonth,
            Tasks.RecurrenceMonthOfYear,
            Tasks.RecurrenceRegenerate,
            Tasks.RecurrenceDeadOccur,
            Tasks.ReminderSet,
            Tasks.ReminderTime,
            Tasks.Sensitivity,
            Tasks.StartDate,
            Tasks.UTCStartDate,
            Tasks.Subject,
            Tasks.CompressedRTF,
            Tasks.OrdinalDate,
            Tasks.SubOrdinalDate };

}
