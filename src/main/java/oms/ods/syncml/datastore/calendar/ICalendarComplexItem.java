package oms.ods.syncml.datastore.calendar;

import java.io.IOException;

import oms.android.vdata.calendar.CalendarStruct;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A part of a calendar item kept as one element with children in the calendar XML: read from and
 * written to that element, and converted to and from the phone's event.
 */
public interface ICalendarComplexItem {

	/**
	 * Reads the element the parser stands on, through its end tag.
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException;

	/**
	 * Writes the element; nothing when the part is empty.
	 */
	public void serialize(XmlSerializer serializer, int protocolVersion)
			throws IllegalArgumentException, IllegalStateException, IOException;

	/**
	 * Puts what was read into the event.
	 */
	public void toPhone(CalendarStruct.EventStruct eventStruct);

	/**
	 * Takes the part from the event.
	 */
	public void toServer(CalendarStruct.EventStruct eventStruct);
}
