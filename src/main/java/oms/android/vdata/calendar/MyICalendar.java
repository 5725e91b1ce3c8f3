/*
 * Reads and writes iCalendar text through the ICalendar component model, mapping VEVENT components
 * to and from CalendarStruct events. parse walks the top-level subcomponents, handing each VEVENT
 * to fillEvent and each VTODO to fillTodo. create builds a VCALENDAR root and adds one VEVENT
 * child per event through eventCom. Both directions use the same property names: getStringValue
 * and getDateValue read them, and addStringProperty and addDateProperty write them, with dates
 * converted by CalendarStruct.
 */
package oms.android.vdata.calendar;

import android.text.TextUtils;

import java.util.List;

class MyICalendar{
	
	/**
	 * Any exception from parsing or filling is printed and yields null instead of a partly filled
	 * CalendarStruct. Subcomponents other than VEVENT and VTODO are skipped.
	 */
	static CalendarStruct parse(String data){
		try{
			ICalendar.Component component = ICalendar.parseCalendar(data);
			CalendarStruct calendarData = new CalendarStruct();
			
			for( ICalendar.Component subCom : component.getComponents()){
				if( "VEVENT".equals(subCom.getName())){
					calendarData.addEventList(fillEvent( subCom ));
				}
				else if( "VTODO".equals(subCom.getName())){
					calendarData.addTaskList(fillTodo( subCom ));
				}
			}
		    
			return calendarData;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
    /**
     * Reads only the first property with this name; an absent property gives null, which is then
     * passed on to the setter.
     */
    static String getStringValue(ICalendar.Component component, String name){
        ICalendar.Property property = component.getFirstProperty(name);
        if (property != null) {
            return property.getValue();
        }
        return null;
    }
    
    static Long getDateValue(ICalendar.Component component, String name) {
        ICalendar.Property property = component.getFirstProperty(name);
        if (property != null) {
            return CalendarStruct.parseDateTime(property.getValue());
        }
        return null;
    }
	
    static CalendarStruct.EventStruct fillEvent( ICalendar.Component component ){
    	CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
    	
    	event.setTitle(getStringValue(component, "SUMMARY"));
    	event.setDescription(getStringValue(component, "DESCRIPTION"));
    	event.setLocation(getStringValue(component, "LOCATION"));
    	
    	event.setDtStart(getDateValue(component, "DTSTART"));
    	event.setDtEnd(getDateValue(component, "DTEND"));
    	
    	// COMPLETED is stored as dtLast and DURATION as duration. eventCom writes them back under the
    	// same names.
    	event.setDtLast(getDateValue(component, "COMPLETED"));
    	event.setDuration(getStringValue(component, "DURATION"));
    	
    	Status.parse(component, event);
    	Transp.parse(component, event);
    	
    	// One Alarm instance receives every VALARM child, and put is called once after the loop.
    	Alarm alarm = new Alarm();
    	List<ICalendar.Component> subComs = component.getComponents();
    	for( ICalendar.Component com : subComs){
    		 if ("VALARM".equals(com.getName())) {
    			 alarm.parse(com, event);
             }
    	}
    	alarm.put(event);
    	alarm = null;
    	
    	return event;
    }
    
    static CalendarStruct.TaskStruct fillTodo( ICalendar.Component component ){
    	return null;
    }
    
    /**
     * Writes only the event list, each event as a VEVENT child of a VCALENDAR that carries PRODID
     * and VERSION 2.0.
     */
    static String create(CalendarStruct data){
    	ICalendar.Component calendar = new ICalendar.Component("VCALENDAR", null);
	    calendar.addProperty(new ICalendar.Property("PRODID", "ACME"));
	    calendar.addProperty(new ICalendar.Property("VERSION", "2.0"));
	    
	    List<CalendarStruct.EventStruct> events = data.getEventList();
	    for( CalendarStruct.EventStruct event : events){
	    	calendar.addChild(eventCom(event, calendar));
	    }
	    
	    return calendar.toString();
    }
    
    static ICalendar.Component eventCom(CalendarStruct.EventStruct event, ICalendar.Component parent){
    	ICalendar.Component com = new ICalendar.Component("VEVENT", parent);
    	
    	addStringProperty(com, "SUMMARY", event.getTitle());
    	addStringProperty(com, "DESCRIPTION", event.getDescription());
    	addStringProperty(com, "LOCATION", event.getLocation());
    	
    	addDateProperty(com, "DTSTART", event.getDtStart());
    	addDateProperty(com, "DTEND", event.getDtEnd());
    	addDateProperty(com, "COMPLETED", event.getDtLast());
    	
    	addStringProperty(com, "DURATION", event.getDuration());
    	Status.create(com, event);
    	Transp.create(com, event);
    	Alarm.create(com, event);
    	
    	return com;
    }
    
    /**
     * Null and empty strings are skipped, so an empty field is never written as an empty property.
     */
    static void addStringProperty(ICalendar.Component com, String name, String value){
    	if(!TextUtils.isEmpty(value)){
    		com.addProperty(new ICalendar.Property(name, value));
    	}
    }
    
    /**
     * Null dates are skipped; other dates are formatted with CalendarStruct.formatDateTime, while
     * getDateValue reads them back with CalendarStruct.parseDateTime.
     */
    static void addDateProperty(ICalendar.Component com, String name, Long value){
    	if(value != null){
    		com.addProperty(new ICalendar.Property(name, CalendarStruct.formatDateTime(value)));
    	}
    }
    
    	
}
