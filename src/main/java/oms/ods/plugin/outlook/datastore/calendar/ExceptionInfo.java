/*
 * Builds the exception record for one occurrence of a recurring calendar event by comparing the
 * original event with the modified occurrence, and serializes it to a little-endian byte layout.
 * The constructor fills the start, end and original start fields. Then, for each changed subject,
 * reminder, location, all-day state or description, it sets an OverrideFlags bit and fills the
 * matching optional field. It also fills a paired ExtendedException with two-byte-per-character
 * subject and location, and creates an OutlookExceptionItem on demand carrying the same changes.
 * toBytes writes the optional fields in a fixed order, each only when non-null, and getLength must
 * sum exactly those fields.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.mapi.OutlookExceptionItem;

public class ExceptionInfo {
    
    /**
     * Bits of OverrideFlags, each marking one overridden field; getExtendedException and
     * getExtendedLength test only ARO_SUBJECT and ARO_LOCATION to choose the full or the empty
     * extended block.
     */
    public static final short ARO_SUBJECT = 0X0001; 
    public static final short ARO_MEETINGTYPE = 0X0002; 
    public static final short ARO_REMINDERDELTA = 0X0004; 
    public static final short ARO_REMINDER = 0X0008; 
    public static final short ARO_LOCATION = 0X0010; 
    public static final short ARO_BUSYSTATUS = 0X0020; 
    public static final short ARO_ATTCHMENT = 0X0040; 
    public static final short ARO_SUBTYPE = 0X0080; 
    public static final short ARO_APPCOLOR = 0X0100; 
    public static final short ARO_EXCEPTIONAL_BODY = 0X0200; 
    //Start Date/Time: The date and time when the exception would begin or did begin     
    private int StartDateTime=0; //4 byte 
    //End Date/Time: The date and time when the exception would end or did end     
    private int EndDateTime=0; //4 byte 
    //Original Start Date: The date and time when the original occurrence would start    
    private int OriginalStartDate=0; //4 byte 
    //Override Flags: The flags indicating which optional fields are populated 
    private short OverrideFlags=0; //2 byte 
    /**
     * SubjectLength is the ASCII byte count plus one and SubjectLength2 the count itself; when
     * SubjectLength2 is set, toBytes unboxes both and writes all of Subject, so both must be
     * non-null and Subject must hold exactly SubjectLength2 bytes.
     */
    private Short SubjectLength;  //2 byte (optional)
    private Short SubjectLength2;
    private byte[] Subject; //ASCII string
    //meeting type The type of meeting this exception represents    
    private Integer MeetingType;
    private Integer ReminderDelta;
    private Integer ReminderSet; //4 byte 
    //Location - the text describing where the meeting is to take place 
    private Short LocationLength;  //2 byte (optional)
    private Short LocationLength2;
    private byte[] Location; //ASCII string     
    //Busy Status The type of busy status for the exception 
    private Integer BusyStatus;
    private Integer Attachment; //4 byte 
    //SubType represents if this exception is an all day event
    private Integer SubType;    
    //Exception Appointment Color    
    //The color to be set for the appointment that represents this exception, if the color is    
    //other than the default color.    
    private Integer AppointmentColor;
    
    private byte[] ExceptionalBody; //OverrideFlags 0x200

    private ExtendedException extended;
    /**
     * Created only when some override applies; otherwise it stays null and getOutlookException
     * returns null.
     */
    private OutlookExceptionItem outlookItem;

    public OutlookExceptionItem getOutlookException(){
        return outlookItem;
    }

    /**
     * A null subject leaves every field unchanged; unlike the constructor, this sets neither
     * ARO_SUBJECT nor the extended block's copy.
     */
    public void setSubject(String subject) {
        if (subject != null) {
            Subject = NativeHelper.StringToAscii(subject);
            SubjectLength = (short)(Subject.length + 1);
            SubjectLength2 = (short)Subject.length;
        }
    }

    public void setLocation(String location){
        if(location != null){
            Location = NativeHelper.StringToAscii(location);
            LocationLength = (short)(Location.length + 1);
            LocationLength2 = (short)Location.length;
        }
    }

    /**
     * Only non-null values from modified count as overrides: a title, location or description that
     * is null in modified never sets a flag, even when the original has one.
     */
    public ExceptionInfo(CalendarStruct.EventStruct original,CalendarStruct.EventStruct modified) {
        extended = new ExtendedException();

        boolean extendFlag = false;

        long localTime = NativeHelper.localTimetoUTC(modified.getDtStart());
        WindowsFileTime stftime = new WindowsFileTime(localTime);
        // The end time and the original start date use this same scale, divided and then truncated
        // to int.
        StartDateTime = (int)(stftime.getQuadTime()/600000000);

        localTime = NativeHelper.localTimetoUTC(modified.getDtEnd());
        WindowsFileTime endftime = new WindowsFileTime(localTime);
        EndDateTime = (int)(endftime.getQuadTime()/600000000);

        OriginalStartDate = calcOriginalStartDate(original,modified);

        // Subject override: sets ARO_SUBJECT, the ASCII copy with its length pair, and the
        // extended copy, whose length counts two-byte units, so it is the byte length divided by
        // two.
        if((modified.getTitle()!=null) && ((original.getTitle()==null) ||!original.getTitle().equals(modified.getTitle()))){
            extendFlag = true;
            OverrideFlags |= ARO_SUBJECT;
            Subject = NativeHelper.StringToAscii(modified.getTitle());
            SubjectLength = (short) (Subject.length + 1);
            SubjectLength2 = (short)Subject.length;
            extended.WideCharSubject = NativeHelper.StringToUnicode(modified.getTitle());
            extended.WideCharSubjectLength = (short)(extended.WideCharSubject.length/2);

            if(outlookItem == null){
                outlookItem = new OutlookExceptionItem();
            }
            outlookItem.Subject = modified.getTitle();
        }

        // Alarm on/off change: ReminderSet becomes 1 or 0, with a null alarm counted as off; when
        // the alarm is on, the first reminder's minutes become ReminderDelta, or 0 if the list is
        // empty.
        if(original.getHasAlarm()!=modified.getHasAlarm()){
            OverrideFlags |= ARO_REMINDER;
            boolean hasAlarm = ((modified.getHasAlarm()!=null) && (modified.getHasAlarm()));
            ReminderSet = hasAlarm ? 1 : 0;
            if((modified.getHasAlarm()!=null) && (modified.getHasAlarm())){
                OverrideFlags |= ARO_REMINDERDELTA;
                List<CalendarStruct.Reminder> minutesList = modified.getReminderList();
                if(minutesList != null && minutesList.size()>0){
                    ReminderDelta = modified.getReminderList().get(0).getMinutes();
                }else{
                    ReminderDelta = 0;
                }                
            }

            if(outlookItem == null){
                outlookItem = new OutlookExceptionItem();
            }
            outlookItem.ReminderSet = (hasAlarm);
            outlookItem.ReminderDelta = (ReminderDelta != null)?ReminderDelta:0;
        }

        // When both alarm values are non-null, a changed first-reminder time also overrides the
        // delta: original 15 and modified 30 minutes sets ARO_REMINDERDELTA and ReminderDelta 30,
        // while an empty modified list leaves newMinites null and changes nothing. This block
        // always creates outlookItem.
        if((original.getHasAlarm()!=null) && (modified.getHasAlarm()!=null)){
            List<CalendarStruct.Reminder> minutesList = original.getReminderList();
            List<CalendarStruct.Reminder> targetlist = modified.getReminderList();

            Integer oldMinites = null;
            Integer newMinites = null;
            
            if(minutesList!=null && minutesList.size()>0){
                oldMinites =  minutesList.get(0).getMinutes();
            }
            
            if(targetlist!=null && targetlist.size()>0){
                newMinites = targetlist.get(0).getMinutes();
            }
            
            if((newMinites!=null) && !newMinites.equals(oldMinites)){
                OverrideFlags |= ARO_REMINDERDELTA;
                ReminderDelta = newMinites;
            }

            if(outlookItem == null){
                outlookItem = new OutlookExceptionItem();
            }
            outlookItem.ReminderSet = (modified.getHasAlarm()!=null) && (modified.getHasAlarm());
            outlookItem.ReminderDelta = (ReminderDelta != null)?ReminderDelta:0;
        }

        // Location override, built the same way as the subject one but under ARO_LOCATION.
        if((modified.getLocation()!=null) && ((original.getLocation()==null) 
                                    || !original.getLocation().equals(modified.getLocation()))){
            extendFlag = true;
            OverrideFlags |= ARO_LOCATION;
            Location = NativeHelper.StringToAscii(modified.getLocation());
            LocationLength = (short)(Location.length + 1);
            LocationLength2 = (short)Location.length;
            extended.WideCharLocation = NativeHelper.StringToUnicode(modified.getLocation());
            extended.WideCharLocationLength = (short)(extended.WideCharLocation.length/2);

            if(outlookItem == null){
                outlookItem = new OutlookExceptionItem();
            }
            outlookItem.Location = modified.getLocation();
        }

        // All-day change: SubType is 1 for an all-day modified event and 0 otherwise, with null
        // counted as not all-day.
        if(original.getAllDay() != modified.getAllDay()){
            OverrideFlags |= ARO_SUBTYPE;
            boolean isAllday= ((modified.getAllDay()!=null) && (modified.getAllDay()));
            SubType = isAllday?1:0;            
        }

        // Sets ARO_EXCEPTIONAL_BODY and stores the RTF form only on the Outlook item; if TxtToRtf
        // returns null, the flag stays set but no body is stored.
        if((modified.getDescription()!=null) && ((original.getDescription()==null) 
                                    || !original.getDescription().equals(modified.getDescription()))){
            extendFlag = true;
            OverrideFlags |= ARO_EXCEPTIONAL_BODY;
            byte[] rtfBody = RTFUtils.TxtToRtf(modified.getDescription());
            if(rtfBody!=null){
                if(outlookItem == null){
                    outlookItem = new OutlookExceptionItem();
                }
                outlookItem.Body = rtfBody;
            }
        }

        // A subject, location or description change copies the three times into the extended
        // block, so ExtendedException.toBytes writes them.
        if(extendFlag){
            extended.StartDateTime = StartDateTime;
            extended.EndDateTime = EndDateTime;
            extended.OriginalStartDate = OriginalStartDate;
            if(outlookItem == null){
                outlookItem = new OutlookExceptionItem();
            }
        }

        // Whenever the Outlook item exists, it gets both the local and the UTC start and end of
        // the modified occurrence.
        if(outlookItem!=null){
            outlookItem.StartTimeLocal = modified.getDtStart();
            outlookItem.EndTimeLocal = modified.getDtEnd();
            outlookItem.StartTimeUtc = NativeHelper.localTimetoUTC(modified.getDtStart());
            outlookItem.EndTimeUtc = NativeHelper.localTimetoUTC(modified.getDtEnd());
        }
    }

    /**
     * Returns the short form with only the highlight and reserved fields unless the subject or
     * location bit is set; returns null only when the instance was built by the no-argument
     * constructor.
     */
    public byte[] getExtendedException(){
        if(extended != null){
            if((OverrideFlags&ARO_SUBJECT) == 0 && (OverrideFlags&ARO_LOCATION) == 0){
                return extended.getEmptyBytes();
            }else{
                return extended.toBytes();
            }
        }else{
            return null;
        }
    }

    /**
     * The write order here is the byte layout and must match getLength; a mismatch leaves trailing
     * zero bytes or overflows the buffer.
     */
    public byte[] toBytes(){
        byte[] data = new byte[getLength()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(StartDateTime);
        buffer.putInt(EndDateTime);
        buffer.putInt(OriginalStartDate);
        buffer.putShort(OverrideFlags);

        if(SubjectLength2!=null) {
            buffer.putShort(SubjectLength);
            buffer.putShort(SubjectLength2);
            buffer.put(Subject);
        }

        if(MeetingType!=null){
            buffer.putInt(MeetingType);
        }

        if(ReminderDelta!=null){
            buffer.putInt(ReminderDelta);
        }

        if(ReminderSet!=null){
            buffer.putInt(ReminderSet);
        }

        if(LocationLength2!=null) {
            buffer.putShort(LocationLength);
            buffer.putShort(LocationLength2);
            buffer.put(Location);
        }

        if(BusyStatus!=null){
            buffer.putInt(BusyStatus);
        }

        if(Attachment!=null){
            buffer.putInt(Attachment);
        }

        if(SubType!=null){
            buffer.putInt(SubType);
        }

        if(AppointmentColor!=null){
            buffer.putInt(AppointmentColor);
        }

        return data;
    }

    public int getLength(){
        // The base of 14 covers the three 4-byte times and the 2-byte flags. Example: a 5-byte
        // subject plus ReminderDelta and ReminderSet gives 14 + 4 + 5 + 4 + 4 = 31.
        int length = 14;
        if(SubjectLength2!=null){
            length+=4+SubjectLength2;
        }        
        if(MeetingType!=null){
            length+=4;
        }
        if(ReminderDelta!=null){
            length+=4;
        }
        if(ReminderSet!=null){
            length+=4;
        }
        if(LocationLength2!=null){
            length+=4+LocationLength2;
        }
        if(BusyStatus!=null){
            length+=4;
        }
        if(Attachment!=null){
            length+=4;
        }
        if(SubType!=null){
            length+=4;
        }
        if(AppointmentColor!=null){
            length+=4;
        }
        return length;
    }


    /**
     * Must choose the same form as getExtendedException, or the reported length will not match the
     * bytes returned.
     */
    public int getExtendedLength(){
        if((OverrideFlags&ARO_SUBJECT) == 0 && (OverrideFlags&ARO_LOCATION) == 0){
                return extended.getEmptyLength();
        }else{
                return extended.getLength();
        }
        
    }

    /**
     * Combines the calendar day of the modified start with the time of day of the original start,
     * both in UTC, on the same scale as the other times. Example: an original start at 09:30 UTC
     * and a modified start on day D at 14:00 UTC give day D at 09:30 UTC.
     */
    private int calcOriginalStartDate(CalendarStruct.EventStruct original,CalendarStruct.EventStruct modified){
        long oritime = NativeHelper.localTimetoUTC(original.getDtStart());
        Calendar oriCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        oriCal.setTimeInMillis(oritime);

        long exptime = NativeHelper.localTimetoUTC(modified.getDtStart());
        Calendar expCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expCal.setTimeInMillis(exptime);

        // getInstance carries the current clock time, so hour, minute, second and millisecond are
        // all overwritten after the date; leaving one out would mix clock time into the result.
        Calendar ret = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ret.set(expCal.get(Calendar.YEAR), expCal.get(Calendar.MONTH), expCal.get(Calendar.DATE));
        ret.set(Calendar.HOUR_OF_DAY,oriCal.get(Calendar.HOUR_OF_DAY));
        ret.set(Calendar.MINUTE,oriCal.get(Calendar.MINUTE));
        ret.set(Calendar.SECOND,oriCal.get(Calendar.SECOND));
        ret.set(Calendar.MILLISECOND,oriCal.get(Calendar.MILLISECOND));

        long rettime = ret.getTimeInMillis();
        WindowsFileTime ftime = new WindowsFileTime(rettime);

        return (int)(ftime.getQuadTime()/600000000);
    }

    /**
     * Leaves extended and outlookItem null and every field at its default, so the values must be
     * filled through the setters.
     */
    public ExceptionInfo(){
       
    }    
    
    public int getStartDateTime() {
        return StartDateTime;
    }
    
    
    public void setStartDateTime(int startDateTime) {
        StartDateTime = startDateTime;
    }
    
    
    public int getEndDateTime() {
        return EndDateTime;
    }
    
    
    public void setEndDateTime(int endDateTime) {
        EndDateTime = endDateTime;
    }
    
    
    public int getOriginalStartDate() {
        return OriginalStartDate;
    }
    
    
    public void setOriginalStartDate(int originalStartDate) {
        OriginalStartDate = originalStartDate;
    }
    
    
    public byte[] getSubject() {
        return Subject;
    }
    
    
    /**
     * Sets only the bytes; the length pair must be set to match before toBytes or getLength is
     * called.
     */
    public void setSubject(byte[] subject) {
        Subject = subject;
    }
    
    
    public Integer getReminderDelta() {
        return ReminderDelta;
    }
    
    
    public void setReminderDelta(Integer reminderDelta) {
        ReminderDelta = reminderDelta;
    }
    
    
    public Integer getReminderSet() {
        return ReminderSet;
    }
    
    
    public void setReminderSet(Integer reminderSet) {
        ReminderSet = reminderSet;
    }
    
    
    public byte[] getLocation() {
        return Location;
    }
    
    
    public void setLocation(byte[] location) {
        Location = location;
    }       
    
    
    public Integer getSubType() {
        return SubType;
    }
    
    
    public void setSubType(Integer subType) {
        SubType = subType;
    }

    public short getOverrideFlags() {
        return OverrideFlags;
    }

    public void setOverrideFlags(short overrideFlags) {
        OverrideFlags = overrideFlags;
    }

    public Short getSubjectLength() {
        return SubjectLength;
    }

    public void setSubjectLength(Short subjectLength) {
        SubjectLength = subjectLength;
    }

    public Short getSubjectLength2() {
        return SubjectLength2;
    }

    public void setSubjectLength2(Short subjectLength2) {
        SubjectLength2 = subjectLength2;
    }

    public Short getLocationLength() {
        return LocationLength;
    }

    public void setLocationLength(Short locationLength) {
        LocationLength = locationLength;
    }

    public Short getLocationLength2() {
        return LocationLength2;
    }

    public void setLocationLength2(Short locationLength2) {
        LocationLength2 = locationLength2;
    }

    public byte[] getExceptionalBody() {
        return ExceptionalBody;
    }

    public void setExceptionalBody(byte[] exceptionalBody) {
        ExceptionalBody = exceptionalBody;
    }

}
