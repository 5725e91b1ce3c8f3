/*
 * Converts the exceptions of a recurring event between XML and the phone's event structure. parse
 * reads each Calendar:Exception child into an inner EventException that keeps every field as text,
 * and toPhone turns each of those into an EventStruct attached to the parent event. In the other
 * direction toServer builds one EventException per exception of the parent event and serialize
 * writes them inside a Calendar:Exceptions element. The list mExceptions is shared by these steps
 * and is only ever appended to.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EventExceptions 
	implements ICalendarComplexItem{
	
	private static class EventException{
		private String Deleted;
		private String ExceptionStartTime;
		private String DtStamp;
		private String StartTime;
		private String EndTime;
		private String Subject;
		private String Body;
		private String Location;
		private String Sensitivity;
		private String BusyStatus;
		private String AllDayEvent;
		private String Categories;
		private String CreationTime;
		private List<String> Reminders = new ArrayList<String>();
		
		/**
		 * Reads the children of one Calendar:Exception element; nextText moves past each known
		 * child's end tag, so the END_TAG that stops the loop belongs to the enclosing element.
		 */
		public void parse(XmlPullParser parser) throws XmlPullParserException, IOException{
			boolean leave = false;
			while(true){
				int event = parser.next();
				switch(event){
				case XmlPullParser.START_TAG:{
					String name = parser.getName();
					if("Calendar:AllDayEvent".equals(name)){
						AllDayEvent = parser.nextText();
					}else if("Calendar:Body".equals(name)){
						Body = parser.nextText();
					}else if("Calendar:BusyStatus".equals(name)){
						BusyStatus = parser.nextText();
					}else if("Calendar:Categories".equals(name)){
						// Categories is skipped, so its field is never set and serialize never
						// writes it.
						CalendarXml.bypassTag(parser);
					}
					else if("Calendar:DTStamp".equals(name)){
						DtStamp = parser.nextText();
					}else if("Calendar:EndTime".equals(name)){
						EndTime = parser.nextText();
					}else if("Calendar:Exception_StartTime".equals(name)){
						ExceptionStartTime = parser.nextText();
					}else if("Calendar:Location".equals(name)){
						Location = parser.nextText();
					}else if("Calendar:Sensitivity".equals(name)){
						Sensitivity = parser.nextText();
					}else if("Calendar:StartTime".equals(name)){
						StartTime = parser.nextText();
					}else if("Calendar:Reminder_MinsBefore".equals(name)){
						// Reminders may occur more than once; each value is appended in order.
						Reminders.add(parser.nextText());
					}else if("Calendar:Subject".equals(name)){
						Subject = parser.nextText();
					}else if("Calendar:Exception_IsDeleted".equals(name)){
						Deleted = parser.nextText();
					}else
						CalendarXml.bypassTag(parser);
					break;
				}
				case XmlPullParser.END_TAG:
					leave = true;
					break;
				}
				if(leave)
					break;
			}
		}
		
		public void serialize(XmlSerializer serializer, int protocolVersion) throws IllegalArgumentException, IllegalStateException, IOException{
			// Fields are written in a fixed order through notPutEmptyValue, with every reminder
			// written as its own element after the rest.
			serializer.startTag(null, "Calendar:Exception");
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Exception_IsDeleted", Deleted);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Exception_StartTime", ExceptionStartTime);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:DTStamp", DtStamp);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:StartTime", StartTime);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:EndTime", EndTime);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Subject", Subject);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Body", Body);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Location", Location);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Sensitivity", Sensitivity);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:BusyStatus", BusyStatus);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:AllDayEvent", AllDayEvent);		
			if(Reminders != null && Reminders.size()>0){
				for(String rmd:Reminders){
					CalendarXml.notPutEmptyValue(serializer, "Calendar:Reminder_MinsBefore", rmd);
				}	
			}
			serializer.endTag(null, "Calendar:Exception");
		}
		
		/**
		 * Each exception becomes a new EventStruct added to the parent, taking the parent's
		 * timezone.
		 */
		public void toPhone(CalendarStruct.EventStruct event){
			CalendarStruct.EventStruct es = new CalendarStruct.EventStruct();
			
			// Start, end and duration are set only when both times are present and both parse;
			// otherwise the exception carries none of them.
			if(!TextUtils.isEmpty(StartTime) && !TextUtils.isEmpty(EndTime)){
				Long sl = CalendarDateTime.parseDateTime(StartTime);
				Long el = CalendarDateTime.parseDateTime(EndTime);
				if(sl != null && el != null){
					Date sd = new Date(sl);
					Date ed = new Date(el);
					Dur dur = new Dur(sd, ed);

			        es.setDtStart(sl);
			        es.setDtEnd(el);
			        es.setDuration(dur.toString());
				}
			}
				
	        es.setTimezone(event.getTimezone());
	        
			if(!TextUtils.isEmpty(AllDayEvent))
				es.setAllDay(Convert.stringToBoolean(AllDayEvent));
			if(!TextUtils.isEmpty(Body))
				es.setDescription(Body);
			if(!TextUtils.isEmpty(Location))
				es.setLocation(Location);
			if(!TextUtils.isEmpty(Subject))
				es.setTitle(Subject);
			// Only the text "1" gives status 2; any other value, including a missing one, gives 0,
			// the reverse of the mapping in toServer.
			if("1".equals(Deleted))
				es.setStatus(2);
			else
				es.setStatus(0);
			if(!TextUtils.isEmpty(ExceptionStartTime)){
				es.setExceptionStartTime(CalendarDateTime.parseDateTime(ExceptionStartTime));
			}
				
			ReminderType.toPhone(Reminders, es);		
			
			event.addException(es);
		}
		
		/**
		 * Fills the text fields from one phone-side exception before it is serialized.
		 */
		public void toServer(CalendarStruct.EventStruct es){
			// fall back to the current time when there is no start
			long sum = new Date().getTime();
			
			long startTm = (es.getDtStart() != null ? es.getDtStart() : sum);
			StartTime = CalendarDateTime.formatDateTime(startTm); 
			if(es.getExceptionStartTime() != null)
				ExceptionStartTime = CalendarDateTime.formatDateTime(es.getExceptionStartTime());
			
			// get EndTime
			long endTm = startTm;
			if(es.getDtEnd() != null)
				endTm = es.getDtEnd();
			else if(es.getDuration() != null){
				Dur dur = new Dur(es.getDuration());
				endTm = dur.getTime(new Date(startTm)).getTime();
			}
			EndTime = CalendarDateTime.formatDateTime(endTm);
					
			// The all-day flag is converted even when it is null.
			AllDayEvent = Convert.BooleanTostring(es.getAllDay());
			
			if(es.getDescription() != null) {
				Body = es.getDescription();
			}
			
			if(es.getLocation() != null) {
				Location = es.getLocation();
			}

			if(es.getTitle() != null) {
				Subject = es.getTitle();
			}
					
			// The reminder list is replaced by the one ReminderType builds, not merged with
			// earlier values.
			Reminders = ReminderType.toServer(es);
			// BusyStatus is set only when a transparency value exists.
			if(es.getTransparency()!=null)
				BusyStatus = BusyStatusType.toServer(es.getTransparency());
			// A null status maps to "0".
			if(es.getStatus() != null && es.getStatus().intValue() == 2) {
				Deleted = "1";
			} else {
				Deleted = "0";
			}
		}
	}
	
	/**
	 * Filled by parse or toServer and read by serialize and toPhone; calling both fill methods on
	 * one instance keeps the entries of both.
	 */
	private List<EventException> mExceptions = new ArrayList<EventException>();
	
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Reads children until the first END_TAG at this level, treating only Calendar:Exception
		// children as exceptions and skipping the rest.
		boolean leave = false;
		while(true){
			int event = parser.next();
			switch(event){
			case XmlPullParser.START_TAG:{
				String name = parser.getName();
				if("Calendar:Exception".equals(name)){
					EventException ex = new EventException();
					ex.parse(parser);
					mExceptions.add(ex);
				}else
					CalendarXml.bypassTag(parser);
				break;
			}
			case XmlPullParser.END_TAG:
				leave = true;
				break;
			}
			if(leave)
				break;
		}
	}

	@Override
	public void serialize(XmlSerializer serializer, int protocolVersion)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// With no exceptions nothing is written, not even an empty Calendar:Exceptions element.
		if(mExceptions == null || mExceptions.size()<=0)
			return;
		serializer.startTag(null, "Calendar:Exceptions");
		for(EventException ex:mExceptions){
			ex.serialize(serializer, protocolVersion);
		}
		serializer.endTag(null, "Calendar:Exceptions");		
	}
	
	@Override
	public void toPhone(CalendarStruct.EventStruct eventStruct){
		if(mExceptions.size()>0){
			for(EventException ex:mExceptions){
				ex.toPhone(eventStruct);
			}
		}
	}
	
	@Override
	public void toServer(CalendarStruct.EventStruct eventStruct){
		// A missing or empty exception list leaves mExceptions as it was.
		List<CalendarStruct.EventStruct> expList = eventStruct.getExceptions();
		if(expList == null || expList.size()<=0)
			return;
		for(CalendarStruct.EventStruct el:expList){
			EventException ex = new EventException();
			ex.toServer(el);
			mExceptions.add(ex);
		}
	}	
}
