/*
 * Converts between a calendar event and its SyncML XML bytes through EventXmlHelp. compose returns
 * null for an event whose original event id is nonzero. Otherwise it passes the description
 * through NormalizeString.toLinux and serializes the event. parse applies toWindows to the parsed
 * description, and it returns null after printing the stack trace on an XML or I/O error.
 */
package oms.ods.syncml.datastore.calendar;

import java.io.IOException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

import org.xmlpull.v1.XmlPullParserException;

public class VEventOperator implements IVDataOperator {

	@Override
	public byte[] compose(final Object obj) {
		final CalendarStruct.EventStruct e = (CalendarStruct.EventStruct) obj;

		if (e.getOriginalEventId() != 0) {
			return null;
		}

		// This overwrites the description on the caller's own event object.
		e.description = NormalizeString.toLinux(e.description);
		EventXmlHelp ret = new EventXmlHelp(e);

		return ret.serializer(0);
	}

	@Override
	public Object parse(final byte[] data) {
		try {
			EventXmlHelp ret = new EventXmlHelp();
			ret.parse(data);
			CalendarStruct.EventStruct mEventStruct = ret.getEventStruct();
			if(null!=mEventStruct)
			{
				mEventStruct.description = NormalizeString.toWindows(mEventStruct.description) ;
			}
			return mEventStruct ;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
