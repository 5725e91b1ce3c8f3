/*
 * Reads and writes vCalendar text, converting between VDataBuilder nodes and CalendarStruct events
 * and tasks. parse runs VCalParser into a VDataBuilder and passes the collected nodes to setData,
 * which builds an EventStruct per VEVENT and a TaskStruct per VTODO. Event text fields are set
 * directly, while other properties are offered to the Recurrence, Status, Transp, Alarm and
 * EventDateTime helpers. The Recurrence, Alarm and EventDateTime helpers write into the event
 * through put after the loop. Writing is handed entirely to VCalComposer.
 */
package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.items.Priority;

public class MyVCalendar {
    /**
     * Only parser exceptions are caught and turned into null; setData runs outside the try.
     */
    static CalendarStruct parse(String data) {
        CalendarStruct calendarData = new CalendarStruct();
        VCalParser parser = new VCalParser();
        VDataBuilder builder = new VDataBuilder();
        try {
            parser.parse(data, builder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        setData(builder, calendarData);
        return calendarData;
    }

    public static void setData(VDataBuilder builder, CalendarStruct calendarData){
        // The VCALENDAR node is skipped, and nodes with any other unlisted name are ignored.
        for( VNode vnode : builder.vNodeList){
            if( vnode.VName.equalsIgnoreCase("VCALENDAR")){
                continue;
            }
            else if( vnode.VName.equalsIgnoreCase("VEVENT")){
                calendarData.addEventList(setEventMap(vnode));
            }
            else if( vnode.VName.equalsIgnoreCase("VTODO")){
                calendarData.addTaskList(setTaskMap(vnode));
            }
        }
    }

    private static TaskStruct setTaskMap(VNode vnode) {
        TaskStruct task = new TaskStruct();
        // Names match case-insensitively and null values are skipped. A repeated property
        // overwrites the earlier value, because each match calls the setter again.
        for( PropertyNode prop : vnode.propList){
            if(prop.propValue == null)
                continue;
            if( prop.propName.equalsIgnoreCase("DESCRIPTION") ){
                task.setNotes(prop.propValue);
            }
            else if( prop.propName.equalsIgnoreCase("SUMMARY") ){
                task.setTitle(prop.propValue);
            }
            else if(prop.propName.equalsIgnoreCase("DUE")){
                task.setDueEnd(CalendarStruct.parseDateTime(prop.propValue));
            }
            else if(prop.propName.equalsIgnoreCase("DTSTART")){
                task.setDueStart(CalendarStruct.parseDateTime(prop.propValue));
            }
            else if(prop.propName.equalsIgnoreCase("DCREATED")){
                task.setCreated(CalendarStruct.parseDateTime(prop.propValue));
            }
            else if(prop.propName.equalsIgnoreCase("PRIORITY")){
                task.setPriority(Priority.parsePriority(prop.propValue));
            }
            else if(prop.propName.equalsIgnoreCase("STATUS")){
                // Only a COMPLETED status changes the task, setting state 1; any other status
                // leaves state unchanged.
                if ("COMPLETED".equalsIgnoreCase(prop.propValue)) {
                    task.setState(1);
                }
            }
        }
        return task;
    }

    private static EventStruct setEventMap(VNode vnode) {
        EventStruct event = new EventStruct();
        Alarm alarm = new Alarm();
        Recurrence recur = new Recurrence();
        EventDateTime dateTime = new EventDateTime();
        for( PropertyNode prop : vnode.propList){
            if(prop.propValue == null)
                continue;
            if( prop.propName.equalsIgnoreCase("DESCRIPTION") ){
                event.setDescription(prop.propValue);
            }
            else if( prop.propName.equalsIgnoreCase("SUMMARY") ){
                event.setTitle(prop.propValue);
            }
            else if(prop.propName.equalsIgnoreCase("LOCATION")){
                event.setLocation(prop.propValue);
            }
            else if(
                recur.parse(prop, event) ||
                Status.parse(prop, event) ||
                Transp.parse(prop, event) ||
                alarm.parse(prop, event) ){
                // already consumed by one of the property parsers
            }
            else{
                dateTime.parse(prop, event);
            }
        }
        // Date-time, alarm and recurrence values reach event only through these put calls, made
        // once after every property has been seen.
        dateTime.put(event);
        alarm.put(event);
        recur.put(event);
        return event;
    }

    /**
     * charset and isEncoding are passed to VCalComposer unchanged, and any VCalException it throws
     * propagates to the caller.
     */
    static String create(CalendarStruct data, String charset,
            boolean isEncoding) throws VCalException {
        return new VCalComposer(charset, isEncoding).createVCal(data);
    }
}
