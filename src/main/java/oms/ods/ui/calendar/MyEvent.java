/*
 * Adapts a stored EventStruct to the IEvent interface used by the calendar views, reading a null
 * start or end as 0.
 */
package oms.ods.ui.calendar;

import java.util.Calendar;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.ods.ui.calendar.views.IEvent;

class MyEvent implements IEvent{
	public static final int ONE_DAY_IN_MINI_SECOND = 1000 * 60 * 60 * 24;
    int id;
    String subject;
    long start;
    long end;
    int offset;
    EventStruct event;
    /**
     * Takes offset as given, without the all-day shift the other constructor applies.
     */
    MyEvent(int offset,EventStruct item) {
        this.offset =offset;
        event = item;
        id=(int)item.getEventId();
        subject = CalendarUtils.getCalendarTitle(item.getTitle());
        start = item.getDtStart()==null?0:item.getDtStart();
        end = item.getDtEnd()==null?0:item.getDtEnd();
    }
    /**
     * offset is the default zone's UTC offset at start; for all-day events start and end are moved
     * back by it and offset becomes 0, so getCommonStart and getCommonEnd, which add offset,
     * return the shifted times. In UTC+8 a timed event starting at S has getEventStart S and
     * getCommonStart S+28,800,000.
     */
    MyEvent(EventStruct item) {
    	event=item;
        id=(int)item.getEventId();
        subject = CalendarUtils.getCalendarTitle(item.getTitle());
        start = item.getDtStart()==null?0:item.getDtStart();
        end = item.getDtEnd()==null?0:item.getDtEnd();
        TimeZone tz = Calendar.getInstance().getTimeZone();
        offset = tz.getOffset(start);
        if(item.getAllDay()!=null &&item.getAllDay()){
        	start = start -offset;
        	end=end-offset;
        	offset=0;
        }
    }
    @Override
    public String getSubject() {
        return subject;
    }


    @Override
    public long getCommonEnd() {
        return end + offset;
    }


    @Override
    public long getCommonStart() {
        return start + offset;
    }
    @Override
    public boolean isDayEvent() {
    	Calendar calStart = Calendar.getInstance();
    	calStart.setTimeInMillis(start);
    	Calendar calEnd = Calendar.getInstance();
    	calEnd.setTimeInMillis(end);
    	// True when end falls on a later day than start, in the default zone.
    	int days = calEnd.get(Calendar.DAY_OF_YEAR) - calStart.get(Calendar.DAY_OF_YEAR);
    	// The year check covers a span from the last day of one year into the next, where the
    	// DAY_OF_YEAR difference is negative.
    	if(days > 0 || calEnd.get(Calendar.YEAR) > calStart.get(Calendar.YEAR)){
    		return true;
    	}
		return false;
    }

    @Override
    public int getEventId() {
        return id;
    }
	@Override
	public long getEventEnd() {
		return end;
	}
	@Override
	public long getEventStart() {
		return start;
	}
	
	@Override
	public String getLocation() {
		return event.getLocation();
	}
    
}
