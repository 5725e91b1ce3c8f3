/*
 * Supplies calendar views with the events of a time range, each wrapped in MyEvent.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.ods.syncml.datastore.calendar.InstanceOperator;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IEventLoader;

public class EventsLoader implements IEventLoader {
    EventsLoader() {

    }

    @Override
    public IEvent[] loadEvent(long firtDayDateTime, long lastDayDateTime) {
        List<MyEvent> mEvents = new ArrayList<MyEvent>();
        InstanceOperator instance = new InstanceOperator();
        try {
            List<EventStruct> events = instance.loadAllByTime(firtDayDateTime, lastDayDateTime);
            if (events != null) {
                for (EventStruct item : events) {
                    IEvent e = new MyEvent(item);
                    // Keeps events with start before last and end at or after first, except those
                    // ending exactly at first after starting earlier: with first=1000 and
                    // last=2000, an event from 500 to 1000 is dropped but a zero-length one at
                    // 1000 is kept. The times are MyEvent's, already shifted for all-day events.
                    if (e.getEventStart() < lastDayDateTime && e.getEventEnd() >= firtDayDateTime
                            && (!(e.getEventEnd() == firtDayDateTime && e.getEventStart() < firtDayDateTime))) {
                        mEvents.add(new MyEvent(item));
                    }

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mEvents.toArray(new MyEvent[mEvents.size()]);
    }

}
