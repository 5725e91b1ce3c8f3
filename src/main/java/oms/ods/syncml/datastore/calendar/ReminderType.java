package oms.ods.syncml.datastore.calendar;

import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;

/**
 * Converts an event's reminders between the phone's reminder list and the server's
 * Reminder_MinsBefore values.
 */
class ReminderType {
	/**
	 * The minutes of each reminder as text; empty unless the event's alarm is on, as the store
	 * keeps reminders only then.
	 */
	static List<String> toServer(CalendarStruct.EventStruct event) {
		List<String> minutes = new ArrayList<String>();
		if (Boolean.TRUE.equals(event.getHasAlarm()) && event.getReminderList() != null) {
			for (CalendarStruct.Reminder reminder : event.getReminderList()) {
				minutes.add(String.valueOf(reminder.getMinutes()));
			}
		}
		return minutes;
	}

	/**
	 * Adds one alert reminder (method 1) per value and sets the alarm on when there is any.
	 */
	static void toPhone(List<String> minutes, CalendarStruct.EventStruct event) {
		for (String value : minutes) {
			event.addReminderList(new CalendarStruct.Reminder(1, Integer.parseInt(value.trim())));
		}
		event.setHasAlarm(minutes.size() > 0);
	}
}
