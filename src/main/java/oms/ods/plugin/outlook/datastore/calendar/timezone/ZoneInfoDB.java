package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The time zones the JDK knows, each with its transition table.
 */
public class ZoneInfoDB {

	/** Null for an id the JDK does not know. */
	public static TimeZone getTimeZone(String id) {
		if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) {
			return null;
		}
		return new ZoneInfo(id);
	}
}
