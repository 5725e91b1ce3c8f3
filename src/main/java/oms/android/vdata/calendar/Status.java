package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

/**
 * The STATUS of an event: 0 tentative, 1 confirmed, 2 canceled.
 */
public class Status {
	private static final String[] NAMES = {"TENTATIVE", "CONFIRMED", "CANCELLED"};

	/**
	 * Reads a vCalendar STATUS. DECLINED counts as canceled; other values set nothing but the
	 * property is still taken.
	 */
	public static boolean parse(PropertyNode prop, CalendarStruct.EventStruct event) {
		if (!"STATUS".equalsIgnoreCase(prop.propName)) {
			return false;
		}
		setStatus(prop.propValue, event);
		return true;
	}

	static void parse(ICalendar.Component component, CalendarStruct.EventStruct event) {
		ICalendar.Property property = component.getFirstProperty("STATUS");
		if (property != null) {
			setStatus(property.getValue(), event);
		}
	}

	private static void setStatus(String value, CalendarStruct.EventStruct event) {
		String status = value.trim().equalsIgnoreCase("DECLINED") ? "CANCELLED" : value.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(status)) {
				event.setStatus(i);
			}
		}
	}

	/**
	 * Adds no property for a null or unknown status.
	 */
	static void create(ICalendar.Component com, CalendarStruct.EventStruct event) {
		Integer status = event.getStatus();
		if (status != null && status >= 0 && status < NAMES.length) {
			com.addProperty(new ICalendar.Property("STATUS", NAMES[status]));
		}
	}
}
