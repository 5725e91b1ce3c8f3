/*
 * Converts between Outlook calendar items and the event bytes handled by VEventOperator. compose
 * builds an event from an item and serializes it; parse deserializes bytes into an event and fills
 * a new item. On both paths, recurrence blobs go through OutlookCalendarRecurComposer and time
 * zone blobs through TimezoneInformation. All-day times are shifted between local time and UTC in
 * opposite directions on the two paths, so a change to one path usually needs the matching change
 * on the other. The only shared state is the VEventOperator instance used by both calls.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oms.android.vdata.calendar.Alarm;
import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookCalendarItem;
import oms.mapi.OutlookExceptionItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.calendar.timezone.TimezoneInformation;
import oms.ods.syncml.datastore.calendar.VEventOperator;
import oms.ods.ui.calendar.CalendarUtils;
import oms.util.StringUtil;

public class OutlookCalendarComposer implements IOutlookDataComposer {

	private static final String TAG = "OutlookCalendarComposer";
	/**
	 * These values are written to item.RecurrenceType, and getRecurrenceType maps rule frequencies
	 * onto them.
	 */
	private static final int rectypeNone = 0;		///<No recurrence.
	private static final int rectypeDaily = 1;		///<Daily recurrence.
	private static final int rectypeWeekly = 2;		///<Weekly recurrence.
	private static final int rectypeMonthly = 3;		///<Monthly recurrence.
	private static final int rectypeYearly = 4;		///<Yearly recurrence.
	private VEventOperator operator = new VEventOperator();

	@Override
	public byte[] compose(BaseOutlookItemData obj) {
		if (obj != null) {
			OutlookCalendarItem item = (OutlookCalendarItem) obj;
			Log.d(TAG, "Get OutlookCalendarItem: " + item.getSubject());

			CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
			event.setAllDay(item.isAllday());
			// All-day times are converted from local time to UTC; timed events keep their values.
			if (item.isAllday()) {
				event.setDtStart(CalendarUtils.LocalLongToUtcLong(item
						.getDtStart()));
				event.setDtEnd(CalendarUtils.LocalLongToUtcLong(item.getDtEnd()));
			} else {
				event.setDtStart(item.getDtStart());
				event.setDtEnd(item.getDtEnd());
			}
			if (!(StringUtil.isNullOrEmpty(item.getSubject()))) {
				event.setTitle(item.getSubject());
			}
			event.setHasAlarm(item.isReminderSet());
			if (event.getHasAlarm()) {
				List<CalendarStruct.Reminder> reminderList = new ArrayList<CalendarStruct.Reminder>();
				CalendarStruct.Reminder reminder = new CalendarStruct.Reminder();
				int min = Alarm.getMinutes(item.getReminders());
				reminder.setMinutes(min);
				// Each item yields at most one reminder, with method 1 and its minutes passed
				// through Alarm.getMinutes.
				reminder.setMethod(1);
				reminderList.add(reminder);
				event.setReminderList(reminderList);
			}
			if (!(StringUtil.isNullOrEmpty(item.getLocation()))) {
				event.setLocation(item.getLocation());
			}
			if (!StringUtil.isNullOrEmpty(item.getDescription())) {
				event.setDescription(item.getDescription());
			}
			// The duration is built from the item's raw start and end, before any all-day
			// conversion.
			Dur dur = new Dur(new Date(item.getDtStart()), new Date(
					item.getDtEnd()));
			event.setDuration(dur.toString());

			if (item.IsRecurring) {
				String timezoneId = null;
				// All-day events use UTC. Timed events decode the item's zone blob at the event
				// start, or use the default zone when there is no blob.
				if (!item.isAllday()) {
					if (item.TimeZone != null) {
						TimezoneInformation tzInfo = TimezoneInformation
								.readTimezone(item.TimeZone);
						timezoneId = TimezoneInformation.decodetimezone(tzInfo,
								new Date(event.getDtStart()));
						Log.d(TAG, "Get TimeZone = " + timezoneId);
					} else {
						timezoneId = TimeZone.getDefault().getID();
						Log.d(TAG,
								"Didn't get TimeZone,use default: "
										+ timezoneId);
					}
				} else {
					timezoneId = "UTC";
				}
				event.setTimezone(timezoneId);
				Log.d(TAG, "Get AppointmentRecur:");
				LogBytes(item.AppointmentRecur);
				OutlookCalendarRecurComposer recurComposer = new OutlookCalendarRecurComposer(
						item);
				// Parsing the recurrence blob fills the event's rules, which the until step below
				// reads.
				recurComposer.parse(item.AppointmentRecur, event);

				// a clip end beyond this value means the recurrence has no end
				if (item.ClipEnd != 0
						&& item.ClipEnd <= 79839129600000L) {
					long endDate = item.ClipEnd;
					Log.d(TAG, "Get ClipEnd = " + endDate);
					Calendar endCal = Calendar.getInstance(TimeZone
							.getTimeZone(timezoneId));
					endCal.setTimeInMillis(endDate);
					String until = null;
					SimpleDateFormat sdf = null;
					// For all-day events, the clip end day is set to 23:59:59 and moved one day
					// on. The default offset at the clip end is then subtracted, and the result is
					// written with a literal Z suffix.
					if (item.isAllday()) {
						endCal.set(Calendar.HOUR_OF_DAY, 23);
						endCal.set(Calendar.MINUTE, 59);
						endCal.set(Calendar.SECOND, 59);

						endCal.set(Calendar.DATE, endCal.get(Calendar.DATE) + 1);
						long time = endCal.getTimeInMillis()
								- TimeZone.getDefault().getOffset(endDate);
						sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
						java.util.Date d = new java.util.Date(time);
						until = sdf.format(d);
					} else {
						// For timed events, the clip end's date in the event zone takes the
						// start's time of day, then one second is subtracted. For example, a
						// 09:30:00 start gives 09:29:59 on the clip end date, written in the event
						// zone without a Z.
						Calendar cal = Calendar.getInstance(TimeZone
								.getTimeZone(timezoneId));
						cal.setTimeInMillis(item.getDtStart());
						endCal.set(Calendar.HOUR_OF_DAY,
								cal.get(Calendar.HOUR_OF_DAY));
						endCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
						endCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
						endCal.set(Calendar.MILLISECOND,
								cal.get(Calendar.MILLISECOND));
						long time = endCal.getTimeInMillis() - 1000;
						sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
						sdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
						java.util.Date d = new java.util.Date(time);
						until = sdf.format(d);
					}
					// Only the first rule receives the until value. With no rules, the value is
					// dropped.
					if (event.getRrules() != null
							&& event.getRrules().length > 0) {
						event.getRrules()[0].until = until;
					}
				}

			} else {
				// Non-recurring items are given the default zone.
				event.setTimezone(TimeZone.getDefault().getID());
			}

			return operator.compose(event);
		}

		return null;
	}


	@Override
	public BaseOutlookItemData parse(byte[] data) {
		CalendarStruct.EventStruct event = (CalendarStruct.EventStruct) operator
				.parse(data);
		Log.d(TAG, "Put OutlookCalendarItem: "
				+ (event != null ? event.getTitle() : "NULL"));
		Log.d(TAG, "Put TimeZone = " + (event != null ? event.getTimezone() : "NULL"));

		if (event != null) {
			OutlookCalendarItem item = new OutlookCalendarItem();
			// Missing all-day and alarm flags default to false.
			if (event.getAllDay() != null) {
				item.setAllday(event.getAllDay());
			} else {
				item.setAllday(false);
			}
			if (!(StringUtil.isNullOrEmpty(event.getTitle()))) {
				item.setSubject(event.getTitle());
			}
			// UTC times are converted back to local time, the reverse of the all-day step in
			// compose.
			if (item.isAllday()) {
				long start = CalendarUtils.UtcLongToLocalLong(event.getDtStart());
				long end = CalendarUtils.UtcLongToLocalLong(event.getDtEnd());
				item.setDtStart(start);
				item.setDtEnd(end);
			} else {
				item.setDtStart(event.getDtStart());
				item.setDtEnd(event.getDtEnd());
			}
			if (event.getHasAlarm() != null) {
				item.setReminderSet(event.getHasAlarm());
			} else {
				item.setReminderSet(false);
			}
			// Only the first reminder is read, so the list must hold at least one entry whenever
			// the alarm flag is set.
			if (item.isReminderSet()) {
				int reminderMinutes = event.getReminderList().get(0)
						.getMinutes();

				reminderMinutes = Alarm.getMinutes(reminderMinutes);

				item.setReminders(reminderMinutes);
			}
			if (!(StringUtil.isNullOrEmpty(event.getLocation()))) {
				item.setLocation(event.getLocation());
			}
			if (!(StringUtil.isNullOrEmpty(event.getDescription()))) {
				item.setDescription(event.getDescription());
			}
			Dur dur = new Dur(new Date(event.getDtStart()), new Date(
					event.getDtEnd()));
			int duration = getDuration(dur);
			item.setDuration(duration);
			// Any non-null rule array marks the item recurring. The reads of element 0 below
			// require the array to hold at least one rule.
			if (event.getRrules() != null) {
				item.IsRecurring = true;
				OutlookCalendarRecurComposer recurComposer = new OutlookCalendarRecurComposer();
				item.AppointmentRecur = recurComposer.compose(event);
				Log.d(TAG, "Put AppointmentRecur:");
				LogBytes(item.AppointmentRecur);
				OutlookExceptionItem[] outlookExceptions = recurComposer
						.getOutlookExceptions();
				if (outlookExceptions != null && outlookExceptions.length > 0) {
					item.ExceptionList = outlookExceptions;
				}
				// Timed events with a zone write that zone's blob. All-day events and events
				// without a zone get the default zone.
				if (event.getTimezone() != null
						&& (event.getAllDay() == null || !event.getAllDay())) {
					item.TimeZone = TimezoneInformation.writeTimezone(
							event.getTimezone(), new Date(event.getDtStart()));
					item.TimeZoneDescription = event.getTimezone();
				} else {
					item.TimeZone = TimezoneInformation.writeTimezone(
							TimeZone.getDefault().getID(),
							new Date(event.getDtStart()));
					item.TimeZoneDescription = TimeZone.getDefault().getID();
				}
				item.RecurrenceType = getRecurrenceType(event.getRrules()[0]);

				String untilTime = event.getRrules()[0].until;
				// An until string becomes the midnight of its last day through
				// NativeHelper.getLastInstanceDate.
				if (untilTime != null) {
					long midnight = NativeHelper.getLastInstanceDate(untilTime, event.getTimezone(), event.getAllDay());
					item.ClipEnd = midnight;
					
				} else {
					// far-future clip end for a recurrence without an until date
					item.ClipEnd = 79860124740000L;
				}
				// The clip start is the start's midnight in the default zone.
				long clipStart = NativeHelper.goToMidnight(item.StartTimeLocal);
				item.ClipStart = clipStart;
			} else {
				// Non-recurring items clip exactly to their start and end.
				item.ClipStart = item.StartTimeLocal;
				item.ClipEnd = item.EndTimeLocal;
			}

			if (item.IsReminderSet) {
				// The signal time is the start minus the reminder minutes; 15 minutes moves it
				// 900,000 ms earlier.
				item.ReminderTime = item.StartTimeLocal;
				item.ReminderSignalTime = item.StartTimeLocal - item.Reminders * 60
						* 1000;
			}

			return item;
		}
		return null;
	}

	/**
	 * Counts whole minutes and drops seconds. Example: 1 day, 2 hours and 30 minutes gives 1440 +
	 * 120 + 30 = 1590.
	 */
	private int getDuration(Dur dur) {
		return dur.getDays() * 24 * 60 + dur.getHours() * 60 + dur.getMinutes();
	}

	/**
	 * Frequency codes 4 to 7 map to daily, weekly, monthly and yearly. Any other code gives
	 * rectypeNone.
	 */
	private int getRecurrenceType(EventRecurrence recur) {
		int type = rectypeNone;
		switch (recur.freq) {
		case 4: // daily
			type = rectypeDaily;
			break;
		case 5: // weekly
			type = rectypeWeekly;
			break;
		case 6: // monthly
			type = rectypeMonthly;
			break;
		case 7: // yearly
			type = rectypeYearly;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Logs the bytes as signed decimal values. Null or empty arrays log nothing.
	 */
	private void LogBytes(byte[] buff) {
		if (buff != null && buff.length > 0) {
			List<Byte> bbs = new ArrayList<Byte>();
			for (int i = 0; i < buff.length; i++) {
				bbs.add(Byte.valueOf(buff[i]));
			}

			Log.d(TAG, "BYTES: " + bbs);

		}
	}
}
