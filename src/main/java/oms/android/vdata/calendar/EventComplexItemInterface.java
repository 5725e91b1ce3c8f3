package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

/**
 * A part of a vCalendar event read from several properties: parse collects each property it
 * knows, put writes what was collected into the event once all properties are read.
 */
public interface EventComplexItemInterface {

	/**
	 * @return true when the property belongs to this part and was taken
	 */
	boolean parse(PropertyNode prop, CalendarStruct.EventStruct event);

	void put(CalendarStruct.EventStruct event);
}
