/*
 * Data holders shared by the calendar readers and writers, plus static helpers that convert
 * between epoch milliseconds and "yyyyMMdd'T'HHmmss'Z'" text in UTC. The top-level container keeps
 * lazily created event and task lists and a time-zone string. Nested types describe events, tasks,
 * attendees, reminders, instances and busy bits. Events keep their reminders, attendees and
 * exception events in lists that are created on first add, so those getters return null until
 * something is added or set. Alarm and EventDateTime read and write events only through these
 * accessors and use formatDateTime/parseDateTime for every date string.
 */
package oms.android.vdata.calendar;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarStruct {
	public enum VERSION {
		VER_10,
        VER_20,
	}
	
    private String syncAccount;
	
    public String getSyncAccount() {
        return syncAccount;
    }

    public void setSyncAccount(String syncAccount) {
        this.syncAccount = syncAccount;
    }

    /**
     * A to-do entry: title and notes are public and start as empty strings, while the boxed fields
     * stay null until set.
     */
    public static class TaskStruct {
        public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Returns 0L instead of null when unset, so callers cannot tell an unset due start from
		 * the epoch itself; the Long return is therefore never null.
		 */
		public Long getDueStart() {
			if (dueStart == null) {
                return 0L;
            }
			return dueStart;
		}

		public void setDueStart(Long begin) {
			dueStart = begin;
		}
		
		/**
		 * Same substitution as getDueStart: an unset due end reads as 0L.
		 */
		public Long getDueEnd() {
            if (dueEnd == null) {
                return 0L;
            }
			return dueEnd;
		}

		public void setDueEnd(Long dueEnd) {
			this.dueEnd = dueEnd;
		}

		public Integer getPriority() {
			return priority;
		}

		public void setPriority(Integer priority) {
			this.priority = priority;
		}

		public Integer getReminder() {
			return reminder;
		}

		public void setReminder(Integer reminder) {
			this.reminder = reminder;
		}

		public String getAlarm() {
			return alarm;
		}

		public void setAlarm(String alarm) {
			this.alarm = alarm;
		}

		public String getNotes() {
			return notes;
		}

		public void setNotes(String notes) {
			this.notes = notes;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public Long getCreated() {
			return created;
		}

		public void setCreated(Long created) {
			this.created = created;
		}

		public Long getModified() {
			return modified;
		}

		public void setModified(Long modified) {
			this.modified = modified;
		}

		public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String title = "";  

        private Long dueStart; 

        private Long dueEnd; 

        private Integer priority;

        private Integer reminder;

        private String alarm;

        public String notes = "";  

        private Integer state;   

        private Long created;         

        private Long modified;       

        private int id;        
    }

    /**
     * An attendee record; the int and long fields read as 0 until set.
     */
    public static class Attendee {

        public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public int getRelationship() {
			return relationship;
		}

		public void setRelationship(int relationship) {
			this.relationship = relationship;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public long getEventId() {
			return eventId;
		}

		public void setEventId(long eventId) {
			this.eventId = eventId;
		}

		private String name; 
        
        private String email;
    	
		private int relationship;
		
		private int type;
		
		private int status;
		
		private long eventId;
       
	}

    /**
     * minutes is the lead time before the event start, as Alarm.put stores it and Alarm.create
     * subtracts it. The no-argument constructor leaves both values at 0.
     */
    public static class Reminder {
        private int minutes;
        private int method;
        
        public Reminder() {}
        
        public Reminder(int method, int minutes) {
            this.method = method;
            this.minutes = minutes;
        }

        public int getMinutes() {
			return minutes;
		}

		public void setMinutes(int minutes) {
			this.minutes = minutes;
		}

		public int getMethod() {
			return method;
		}

		public void setMethod(int method) {
			this.method = method;
		}
		
		/**
		 * Two reminders are equal when both minutes and method match; null or any other type gives
		 * false, because instanceof is false for them.
		 */
		@Override
		public boolean equals(Object obj ) {
		    if (obj instanceof Reminder) {
		        Reminder remind = (Reminder)obj;
		        if (minutes==remind.minutes && method==remind.method) {
		            return true;
		        }
		    }
		    return false;
		}
    }
    
    /**
     * Mixes primitive fields, which read as 0 when unset, with boxed fields, where null means the
     * value was never given. Writers such as EventDateTime.create and Alarm.create check for that
     * null before using the value.
     */
    public static class EventStruct {
        private long syncId;
        
        private long originalEventId;
        
        private int instanceId;
        
        private long eventId;
        
        private long calendarId;

        private String title;

        public String description;

        private String location;

        private Integer status;

        private Integer selfAttendeeStatus;
        
        /**
         * Start and end are epoch milliseconds; Alarm.put and Alarm.create(StringBuilder) do
         * nothing useful when the start is null.
         */
        private Long dtstart;

        private Long dtend;
        
        /**
         * Duration text that EventDateTime.put derives from start and end, and that
         * EventDateTime.create reads back to rebuild a missing DTEND.
         */
        private String duration;

        private String timezone;

        /**
         * Boxed so "not stated" stays distinct from false; EventDateTime.create tests for null
         * before unboxing.
         */
        private Boolean allDay;

        private Integer visibility;

        private Integer transparency;
        
        private String rruleStr;
        
        private String exdateStr;
        
        /**
         * Alarm.put only ever stores TRUE or null here, never FALSE.
         */
        private Boolean hasAlarm;
        
        public long getOriginalEventId() {
            return originalEventId;
        }

        public void setOriginalEventId(long originalEventId) {
            this.originalEventId = originalEventId;
        }
        
        public long getSyncId() {
            return syncId;
        }

        public void setSyncId(long syncId) {
            this.syncId = syncId;
        }

        public int getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(int instanceId) {
            this.instanceId = instanceId;
        }

        public Integer getSelfAttendeeStatus() {
            return selfAttendeeStatus;
        }

        public void setSelfAttendeeStatus(Integer selfAttendeeStatus) {
            this.selfAttendeeStatus = selfAttendeeStatus;
        }

        /**
         * Recurrence rules and dates stay null until set; there is no lazy creation for these
         * arrays.
         */
        private EventRecurrence[] rrules = null;

        private long[] rdates = null;

        private EventRecurrence[] exrules = null;

        private long[] exdates = null;

        /**
         * Completion time, filled from the COMPLETED property and written back as COMPLETED.
         */
        private Long lastDate;
        
        private String uid;
        
        /**
         * Null until addReminderList or setReminderList is called; Alarm.create returns early on
         * null.
         */
        private List<Reminder> reminderList;
        
        private List<Attendee> attendeeList;
         
        private String categories;
        
        private Integer meetingStatus;
        
        private List<EventStruct> mExceptions;
        
        private Long ExceptionStartTime;
        
        public Long getExceptionStartTime() {
            return ExceptionStartTime;
        }

        public void setExceptionStartTime(Long exceptionStartTime) {
            ExceptionStartTime = exceptionStartTime;
        }

        public List<EventStruct> getExceptions() {
            return mExceptions;
        }

        public void setExceptions(List<EventStruct> exceptions) {
            this.mExceptions = exceptions;
        }
        
        /**
         * Creates the exception list on first use, so getExceptions stays null until an exception
         * is added or a list is set.
         */
        public void addException(EventStruct event) {
            if (mExceptions == null) {
                mExceptions = new ArrayList<EventStruct>();
            }
            mExceptions.add(event);
        }

        public Integer getMeetingStatus() {
            return meetingStatus;
        }

        public void setMeetingStatus(Integer meetingStatus) {
            this.meetingStatus = meetingStatus;
        }

        /**
         * Appends without checking for duplicates; importing the same alarm twice yields two equal
         * reminders.
         */
        public void addReminderList(Reminder method) {
            if (reminderList==null) {
                reminderList = new ArrayList<Reminder>();
            }
            reminderList.add(method);
        }

        public void addAttendee(Attendee attendee) {
            if (attendeeList==null) {
                attendeeList = new ArrayList<Attendee>();
            }
            attendeeList.add(attendee);
        }

        public void setDtEnd(Long t) {
            dtend = t;
        }
        
        public Long getDtEnd() {
            return dtend;
        }
        
        public void setDtStart(Long t) {
            dtstart = t;
        }
        
        public Long getDtStart() {
            return dtstart;
        }

        public void setDtLast(Long t) {
            lastDate = t;
        }
        
        public Long getDtLast() {
            return lastDate;
        }
        
        public void setUid(String uid) {
			this.uid = uid;
		}
        
		public String getUid() {
			return uid;
		}

		public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDuration() {
            return duration;
        }

        public void setLocation(String eventLocation) {
            this.location = eventLocation;
        }

        public String getLocation() {
            return location;
        }

        public long getCalendarId() {
            return calendarId;
        }

        public void setCalendarId(long calendarId) {
            this.calendarId = calendarId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Integer getStatus() {
            return status;
        }
        
        public void setHasAlarm(Boolean hasAlarm) {
            this.hasAlarm = hasAlarm;
        }
        
        public Boolean getHasAlarm() {
            return hasAlarm;
        }

        /**
         * Stores the given reference, so later adds go into the caller's list, and null resets the
         * lazy state.
         */
        public void setReminderList(List<Reminder> reminderList) {
            this.reminderList = reminderList;
        }

        public List<Reminder> getReminderList() {
            return reminderList;
        }

        public void setAllDay(Boolean allDay) {
            this.allDay = allDay;
        }

        public Boolean getAllDay() {
            return allDay;
        }

        public void setVisibility(Integer visibility) {
            this.visibility = visibility;
        }

        public Integer getVisibility() {
            return visibility;
        }

        public void setTransparency(Integer transparency) {
            this.transparency = transparency;
        }

        public Integer getTransparency() {
            return transparency;
        }

        public String getTimezone() {
            return timezone;
        }
        
        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setAttendeeList(List<Attendee> attendeeList) {
            this.attendeeList = attendeeList;
        }

        public List<Attendee> getAttendeeList() {
            return attendeeList;
        }
        
        public void setRrules(EventRecurrence[] rrule) {
            this.rrules = rrule;
        }

        public EventRecurrence[] getRrules() {
            return rrules;
        }

        public String getRruleStr() {
			return rruleStr;
		}

		public void setRruleStr(String rruleStr) {
			this.rruleStr = rruleStr;
		}
        
        public void setRdates(long[] rdate) {
            this.rdates = rdate;
        }

        public long[] getRdates() {
            return rdates;
        }

        public void setExrules(EventRecurrence[] exrules) {
            this.exrules = exrules;
        }

        public EventRecurrence[] getExrules() {
            return exrules;
        }

        public void setExdates(long[] exdates) {
            this.exdates = exdates;
        }

        public long[] getExdates() {
            return exdates;
        }

        public void setCategories(String categories) {
            this.categories = categories;
        }

        public String getCategories() {
            return categories;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public long getEventId() {
            return eventId;
        }

    }

    /**
     * Both lists are created on first add, so the getters return null for a container that has no
     * events or tasks.
     */
    private List<EventStruct> eventList;
    private List<TaskStruct> taskList;
    private String timezone;

    public List<EventStruct> getEventList() {
        return eventList;
    }

    public List<TaskStruct> getTaskList() {
        return taskList;
    }

    public void addEventList(EventStruct stru) {
        if (eventList == null) {
            eventList = new ArrayList<EventStruct>();
        }
        eventList.add(stru);
    }

    public void addTaskList(TaskStruct stru) {
        if (taskList == null) {
            taskList = new ArrayList<TaskStruct>();
        }
        taskList.add(stru);
    }
    
    /**
     * Null in gives null out; otherwise the millisecond value is wrapped in a Date and formatted
     * in UTC.
     */
    public static String formatDateTime(Long t) {
        if (t != null) {
            Date d = new Date(t.longValue());
            return formatDateTime(d);
        }
        return null;
    }
    
    /**
     * Uses a fresh formatter on every call, so no formatter state is shared between callers.
     * Locale.US keeps the digits ASCII, and fixing GMT makes 0L come out as "19700101T000000Z" on
     * any device.
     */
    public static String formatDateTime(Date d) {
        if (d != null) {
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
          sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
          return sdf.format(d);
        }
        return null;
      }

    /**
     * Tries three readings in order and returns null for null or empty input or when all three
     * fail. "20100904T010000Z" parses as UTC. "20100904T010000", which lacks the Z, fails the
     * first pattern and is parsed in the device's default zone. Anything else is read as epoch
     * milliseconds up to the first ';', so "1283562000000;x" gives 1283562000000.
     */
    public static Long parseDateTime(String t) {
        if (TextUtils.isEmpty(t)) {
            return null;
        }
        
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);            
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            final Date d = sdf.parse(t);
            return d.getTime();
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);                
                final Date d = sdf.parse(t);
                return d.getTime();
            } catch (ParseException ex) {
                // do nothing
            }
        }
        // Reached only after both date patterns have failed; non-numeric text ends in a
        // NumberFormatException and a null result.
        try {
            int i = t.indexOf(';');
            String t2 = (i == -1) ? t : t.substring(0, i);
            return Long.parseLong(t2);
        } catch (NumberFormatException ex) {
            // do nothing
        }
        return null;
    }
    
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    
    public String getTimezone() {
        return timezone;
    }
    
    /**
     * Subtracts the default zone's raw offset, which ignores daylight saving. In UTC+8,
     * 2010-09-04T00:00Z becomes 2010-09-03T16:00Z, which is midnight on the 4th in local time.
     * EventDateTime.create applies this to all-day events.
     */
    public static long getDeviceTime(long time)
    {
        return (time - TimeZone.getDefault().getRawOffset()); 
    }

    /**
     * Holder for a single occurrence of an event; all fields read as 0 until set.
     */
    public static class InstanceStruct {
    	private long Id;
        private long eventId;
        private long begin;
        private long end;  
        private int startDay;
        private int endDay;
        private int startMinute;
        private int endMinute;
        
        public long getId() {
			return Id;
		}
		public void setId(long id) {
			Id = id;
		}
		public long getEventId() {
			return eventId;
		}
		public void setEventId(long eventId) {
			this.eventId = eventId;
		}
		public long getBegin() {
			return begin;
		}
		public void setBegin(long begin) {
			this.begin = begin;
		}
		public long getEnd() {
			return end;
		}
		public void setEnd(long end) {
			this.end = end;
		}
		public int getStartDay() {
			return startDay;
		}
		public void setStartDay(int startDay) {
			this.startDay = startDay;
		}
		public int getEndDay() {
			return endDay;
		}
		public void setEndDay(int endDay) {
			this.endDay = endDay;
		}
		public int getStartMinute() {
			return startMinute;
		}
		public void setStartMinute(int startMinute) {
			this.startMinute = startMinute;
		}
		public int getEndMinute() {
			return endMinute;
		}
		public void setEndMinute(int endMinute) {
			this.endMinute = endMinute;
		}  
    }
    
    /**
     * The fields are package-private, so code in this package can set them directly as well as
     * through the setters.
     */
    public static class BusyBitsStruct {
    	int day;
    	int busyBits;
    	int allDayCount;
    	
		public int getDay() {
			return day;
		}
		public void setDay(int day) {
			this.day = day;
		}
		public int getBusyBits() {
			return busyBits;
		}
		public void setBusyBits(int busyBits) {
			this.busyBits = busyBits;
		}
		public int getAllDayCount() {
			return allDayCount;
		}
		public void setAllDayCount(int allDayCount) {
			this.allDayCount = allDayCount;
		}
    }
    
}
