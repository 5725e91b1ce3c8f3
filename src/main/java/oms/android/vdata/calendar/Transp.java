package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

/**
 * The TRANSP of an event as its transparency: 0 opaque (busy), 1 transparent (free). vCalendar
 * 1.0 writes these numbers, iCalendar the words OPAQUE and TRANSPARENT.
 */
public class Transp {
	private static final String[] NAMES = {"OPAQUE", "TRANSPARENT"};

	/**
	 * A value that is neither form sets nothing but the property is still taken.
	 */
	public static boolean parse(PropertyNode prop, CalendarStruct.EventStruct event) {
		if (!"TRANSP".equalsIgnoreCase(prop.propName)) {
			return false;
		}
		setTransparency(prop.propValue, event);
		return true;
	}

	static void parse(ICalendar.Component component, CalendarStruct.EventStruct event) {
		ICalendar.Property property = component.getFirstProperty("TRANSP");
		if (property != null) {
			setTransparency(property.getValue(), event);
		}
	}

	private static void setTransparency(String value, CalendarStruct.EventStruct event) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(value.trim()) || String.valueOf(i).equals(value.trim())) {
				event.setTransparency(i);
			}
		}
	}

	static void create(ICalendar.Component com, CalendarStruct.EventStruct event) {
		Integer transparency = event.getTransparency();
		if (transparency != null && transparency >= 0 && transparency < NAMES.length) {
			com.addProperty(new ICalendar.Property("TRANSP", NAMES[transparency]));
		}
	}
}
