/*
 * Keeps the Instances table filled with one row per occurrence of each recurring event, expanding
 * rows only when a query needs them. loadAllByTime calls fillInstance, which compares the asked
 * window with the range recorded in MetaData and expands only the uncovered parts through
 * expandInstanceRangeLocked and expandInstance. expandInstance picks a per-frequency fill method
 * whose begin times are saved as rows, and then the rows for exception start times are deleted.
 * The fill methods read the mUntilTime field, which expandInstance sets before each call, so they
 * must not be called on their own. Finally the rows overlapping the window are joined with Events
 * and returned.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.android.vdata.calendar.DateException;
import oms.android.vdata.calendar.Duration;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.calendar.CalendarUtils;

/**
 * A Class manipulating the DataBase's Table "Instances"
 */
public class InstanceOperator {

	/**
	 * Every statement here runs on this one connection, which is also given to MetaData.
	 */
	private Connection mConn = DatabaseOperator.instance().getConn();
	private MetaData mMetaData = new MetaData(mConn);

	/**
	 * 31 days in milliseconds (31 × 86,400,000); fillInstance adds it to the end of a forward
	 * extension, so the recorded range runs this far past the asked end.
	 */
	private static final long MONTH_MILLS = 2678400000L;
	private static final long WEEK_MILLS = 604800000L;
	private static final long DAY_MILLS = 86400000L;

	private static final int PRE_MON_TO_NEXT_MON = 7;
	/**
	 * Each byday entry is divided by this value, and the quotient (1, 2, 4, 8 or 16) is turned
	 * into a Calendar day by getWeekDay.
	 */
	private static final int GOOGLE_MONDAY_MILLS = 0x20000;

	private static final String TAG = "InstanceOperator";

	/**
	 * one event is only saved once into Database,but one event maps to multiple
	 * record in Instances table
	 */
	public int saveInstance(InstanceStruct obj) {

		// Stays 0 when the insert throws, since the SQLException is only printed, or when no
		// generated key comes back.
		int key = 0;
		InstanceStruct instances = obj;
		try {
			PreparedStatement stat = mConn.prepareStatement(
					"INSERT INTO Instances (event_id,beginTime," +
							"endTime,startDay,endDay,startMinute,endMinute) VALUES (?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);

			stat.setLong(1, instances.getEventId());
			stat.setLong(2, instances.getBegin());
			stat.setLong(3, instances.getEnd());
			stat.setLong(4, instances.getStartDay());
			stat.setLong(5, instances.getEndDay());
			stat.setInt(6, instances.getStartMinute());
			stat.setInt(7, instances.getEndMinute());

			stat.executeUpdate();
			ResultSet result = stat.getGeneratedKeys();
			if (result.next()) {
				key = result.getInt(1);
			}
			stat.close();
			stat = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return key;

	}

	/**
	 * True only when exactly one row was removed, so an event with several instances gives false
	 * even though its rows are gone.
	 */
	public boolean deleteInstanceByEventId(int eventId) throws SQLException {

		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM Instances WHERE (event_id = ?)");
		stat.setInt(1, eventId);

		int result = stat.executeUpdate();

		stat.close();
		stat = null;

		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when exactly one row matched the id.
	 */
	public boolean deleteInstanceById(int instanceId) throws SQLException {

		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM Instances WHERE (ID = ?)");
		stat.setInt(1, instanceId);

		int result = stat.executeUpdate();

		stat.close();
		stat = null;

		if (result == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the rows go: the range recorded in MetaData is left as it is, so fillInstance still
	 * treats that range as expanded and will not rebuild it.
	 */
	public void clearInstance() throws SQLException {

		PreparedStatement stat = mConn.prepareStatement("DELETE FROM Instances");

		stat.executeUpdate();

		stat.close();
		stat = null;
	}

	public int loadEventIdById(int instanceId){
		// Returned as 0 when no row matches or the query throws.
		int eventId = 0;
		try {
			PreparedStatement stat = mConn
					.prepareStatement("select event_id FROM Instances where ID = ?");
			stat.setInt(1, instanceId);
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				eventId = result.getInt(1);
			}
			stat.close();
			stat = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return eventId;
	}

	/**
	 * Returns null when no row matches or the query throws; only begin, end and event id are
	 * filled.
	 */
	public InstanceStruct loadInstanceById(int id) {

		InstanceStruct instance = null;

		try {
			PreparedStatement stat = mConn
					.prepareStatement("select * FROM Instances where ID = ?");
			stat.setInt(1, id);
			ResultSet result = stat.executeQuery();

			if (result.next()) {
				instance = new InstanceStruct();

				// SELECT * is read by position (2 event_id, 3 beginTime, 4 endTime), so this
				// depends on the table's column order.
				int eventId = result.getInt(2);
				long dtStart = result.getLong(3);
				long dtEnd = result.getLong(4);

				instance.setBegin(dtStart);
				instance.setEnd(dtEnd);
				instance.setEventId(eventId);
			}
			stat.close();
			stat = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Removes every instance of the event beginning at or after instanceStart; the bound is
	 * inclusive.
	 */
	public void deleteBydtStart(long instanceStart, int eventId) {
		try {
			PreparedStatement stat = mConn
					.prepareStatement("delete FROM Instances where ( beginTime >= ? AND event_id = ?)");
			stat.setLong(1, instanceStart);
			stat.setInt(2, eventId);
			stat.executeUpdate();
			stat.close();
			stat = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the begin time exactly; gives true even when no row matched and false only when the
	 * statement throws.
	 */
	private boolean deleteByEventIdAndDtStart(int eventId, long instanceTime) {
		try {
			PreparedStatement stat = mConn
					.prepareStatement("delete FROM Instances where event_id = ? AND " +
							"beginTime = ? ");
			stat.setInt(1, eventId);
			stat.setLong(2, instanceTime);
			stat.executeUpdate();
			stat.close();
			stat = null;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<EventStruct> loadAllByTime(long currentStartTime,
			long currentEndTime) throws SQLException {

		// Expansion comes first so the rows the query below needs exist in the table.
		fillInstance(currentStartTime, currentEndTime);

		List<EventStruct> mEventData = new ArrayList<EventStruct>();
		try {
			// Overlap test: for a window of 100 to 200, an instance 150–250 is kept, 200–300 is
			// dropped (begin not below 200), and 50–100 is kept because its end equals the start.
			PreparedStatement stat = mConn
					.prepareStatement("SELECT Instances.ID, Instances.event_id, " +
							"Instances.beginTime, Instances.endTime, Events.Title, Events.ALLDAY, " +
							"Events.Location, Events.Description, Events.RRULE, Events.EXDATE, " +
							"Events.Duration, Events.calendar_id, Events.eventStatus, " +
							"Events.transparency, Events.lastDate, Events.originalEvent, " +
							"Events.eventTimezone, Events.originalInstanceTime, Events.hasAlarm " +
							"FROM Instances INNER JOIN Events ON Instances.event_id = Events.ID" +
							" WHERE (Instances.beginTime<? AND Instances.endTime>=?) ORDER BY beginTime ASC");

			stat.setLong(1, currentEndTime);
			stat.setLong(2, currentStartTime);

			ResultSet result = stat.executeQuery();

			while (result.next()) {
				EventStruct event = new EventStruct();
				// index follows the SELECT column order, so a column added to the query must be
				// read at the same position here.
				int index = 1;
				event.setInstanceId(result.getInt(index++));
				event.setEventId(result.getInt(index++));
				event.setDtStart(result.getLong(index++));
				event.setDtEnd(result.getLong(index++));
				event.setTitle(result.getString(index++));
				event.setAllDay(result.getInt(index++) != 0);
				event.setLocation(result.getString(index++));
				event.setDescription(result.getString(index++));
				String rruleValue = result.getString(index++);
				event.setRruleStr(rruleValue);
				event.setRrules(EventRecurrencOperator
				.getEventRecurrence(rruleValue));
				event.setExdates(EventRecurrencOperator
				.getExdate(result.getString(index++)));
				event.setDuration(result.getString(index++));
				event.setCalendarId(result.getLong(index++));
				event.setStatus(result.getInt(index++));
				event.setTransparency(result.getInt(index++));
				// JDBC getLong gives 0 for SQL NULL, and getLongValue turns that 0 into null.
				event.setDtLast(getLongValue(result.getLong(index++)));
				event.setOriginalEventId(result.getLong(index++));
				event.setTimezone(result.getString(index++));
				event.setExceptionStartTime(result.getLong(index++));
				event.setHasAlarm(convertIntToBoolean(result.getInt(index++)));

				mEventData.add(event);
			}
			result.close();
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// The exception is printed and then rethrown to the caller.
			throw e;
		}

		return mEventData;
	}

	/**
	 * Treats 0 as no value and returns null; any other time is boxed unchanged.
	 */
	private Long getLongValue(long time) {
		if (time == 0) {
			return null;
		}
		return time;
	}

	/**
	 * Only 1 means true; 0 and any other value, such as 2 or -1, give false.
	 */
	private boolean convertIntToBoolean(int hasAlarm) {
		if (hasAlarm == 0) {
			return false;
		} else if (hasAlarm == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Example with a recorded range of 1000 to 5000: a request for 500–3000 expands 500–1000 and
	 * records 500–5000; a request for 2000–6000 expands 5000 to 6000 plus MONTH_MILLS and records
	 * 1000 to that end. A maxInstance of 0 means no range is recorded yet, so the whole window is
	 * expanded with firstExpand set.
	 */
	private void fillInstance(long expandbegin, long expandend) {
		MetaData.Fields fields = mMetaData.getFieldsLocked();
		final long maxInstance = fields.maxInstance;
		final long minInstance = fields.minInstance;

		if (maxInstance == 0) {
			expandInstanceRangeLocked(expandbegin, expandend, true);
			mMetaData.writeLocked(TimeZone.getDefault().getID(), expandbegin,
					expandend, 0, 0);
		} else if ((expandbegin >= minInstance) && (expandend <= maxInstance)) {
			// already have the instances
			OdsLog.d("InstanceOperator", "Canceled instance query (" + expandbegin + ", " + expandend
					+ ") falls within previously expanded range.");
			return;
		} else {
			if (expandbegin < minInstance) {
				expandInstanceRangeLocked(expandbegin, minInstance, false);
			} else {
				// When no earlier part is needed, the recorded start is kept so the written range
				// never shrinks.
				expandbegin = minInstance;
			}

			if (expandend > maxInstance) {
				expandend = expandend + MONTH_MILLS;
				expandInstanceRangeLocked(maxInstance, expandend, false);
			} else {
				expandend = maxInstance;
			}

			mMetaData.writeLocked(TimeZone.getDefault().getID(), expandbegin,
					expandend, 0, 0);
		}
	}

	/**
	 * Each event returned for the range is expanded, then rows whose begin equals one of its
	 * exceptions' start times are deleted, so such an occurrence is not listed twice.
	 */
	private void expandInstanceRangeLocked(long expandBegin, long expandEnd,
			boolean firstExpand) {
		List<EventStruct> eventList = EventOperator.instance()
				.loadEventsInRange(expandBegin, expandEnd);

		if (eventList != null) {
			for (EventStruct eventStruct : eventList) {
				expandInstance(eventStruct, expandBegin, expandEnd,
						firstExpand);

				List<EventStruct> exceptionList = eventStruct.getExceptions();
				if (exceptionList != null) {
					for (EventStruct ex : exceptionList) {
						deleteByEventIdAndDtStart((int)eventStruct.getEventId(), ex.getExceptionStartTime());
					}

				}
			}
		}
	}

	/**
	 * remove an exception instance recurring from a recurrence event
	 */
	@Deprecated
	@SuppressWarnings("unused")
	private void removeExceptionInstance(EventStruct eventStruct,
			long originalEventId) {
		long dtStart = eventStruct.getDtStart();

	}

	/**
	 * repeat an event to build its instances in a specific period of time
	 */
	public void expandInstance(EventStruct eventStruct, long expandBegin,
			long expandEnd, boolean firstExpand) {
		// One pass per rule; any return inside the loop ends the whole method, so later rules in
		// the array are not expanded.
		EventRecurrence[] rrules = eventStruct.getRrules();
		if (rrules == null || rrules.length == 0) {
			// non-recurring events are not expanded
		} else {
			for (EventRecurrence eventRecurrence : rrules) {

				long eventId = eventStruct.getEventId();
				// Both come from the event's saved rows and are 0 when it has none; when the saved
				// rows already span the window, the event is skipped.
				long eventMaxInstances = getMaxInstance(eventId);
				long eventMinInstances = getMinInstance(eventId);
				if ((eventMaxInstances > 0) && (expandBegin >= eventMinInstances)
						&& (expandEnd <= eventMaxInstances)) {
					OdsLog.d("InstanceOperator","this event has been instance between " + expandBegin
							+ "and " + expandEnd);
					return;
				}

				// Get Duration
				String duration = eventStruct.getDuration();

				// A DateException from parsing is caught below and printed, and no rows are saved
				// for this rule.
				Duration dur = new Duration();
				try {
					dur.parse(duration);
					long durMills = dur.getMillis();
					long dtStart = eventStruct.getDtStart();

					long dtEnd = dtStart + durMills;

					// The computed end is stored back on the event as start plus the parsed
					// duration.
					eventStruct.setDtEnd(dtEnd);

					// A first occurrence at or after the window end gives nothing to save.
					if (dtStart >= expandEnd) {
						return;
					}
					if (firstExpand) {
						expandBegin = dtStart;
					}

					// The until date is parsed with the event's time zone and all-day flag, and
					// the window end is cut back to it; mUntilTime is left for the fill methods,
					// with 0 meaning no limit.
					String until = eventRecurrence.until;
					if (!TextUtils.isEmpty(until)) {
						boolean isAllDay = eventStruct.getAllDay() != null
								&& eventStruct.getAllDay() ? true : false;
						this.mUntilTime = CalendarUtils.parseUntilDateString(until,
								eventStruct.getTimezone(), isAllDay);
						if(mUntilTime != 0 && expandEnd >= mUntilTime){
							expandEnd = mUntilTime;
						}
					} else {
						this.mUntilTime = 0; // default
					}

					// 把所有RDATE时间按一定规则插入到InstanceTable.
					// RDATE有多个时间需要insert
					long[] rdates = Boolean.TRUE.equals(eventStruct.getAllDay())
							? expandAllDayRdates(expandEnd, eventRecurrence, dtStart, durMills, eventMaxInstances)
							: expandRdates(expandEnd, eventRecurrence, dtStart, durMills, eventMaxInstances);
					// null comes from a frequency outside 4 to 7 or from an empty date list.
					if (rdates == null) {
						return;
					}

					// Rows are inserted without checking for an existing begin time; the fill
					// methods start past maxInstance when the event already has rows.
					for (long date : rdates) {
						// 整理数据插入DB
						InstanceStruct instances = new InstanceStruct();
						instances.setBegin(date);
						instances.setEnd(date + durMills);
						instances.setEventId(eventId);
						saveInstance(instances);
					}
				} catch (DateException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Set by expandInstance before each fill call and read by every fill method;
	 * expandAllDayRdates rewrites it in place to local time.
	 */
	private long mUntilTime;

	private long[] expandRdates(long expandEnd, EventRecurrence rrule,
			long dtStart, long durMills, long maxInstance) {

		int freq = rrule.freq;
		int interval = rrule.interval;
		// An interval of zero or less is treated as 1.
		if (interval <= 0) {
			interval = 1;
		}

		switch (freq) {
		case 4: // daily
			return fillDaily(rrule, expandEnd, dtStart, maxInstance, interval, durMills);
		case 5: // weekly
			return fillWeekLy(rrule, expandEnd, dtStart, maxInstance, interval, durMills);
		case 6: // monthly
			return fillMonthLy(rrule, expandEnd, dtStart, maxInstance, interval, durMills);
		case 7: // yearly
			return fillYearLy(rrule, expandEnd, dtStart, maxInstance, interval, durMills);
		default:
			return null;
		}
	}

	/**
	 * An all-day event's times are UTC midnights, and its repeats fall on dates: they are worked
	 * out on the local times with the same dates and clock (0, no time, stays 0), and the dates
	 * found are turned back to UTC midnights.
	 */
	private long[] expandAllDayRdates(long expandEnd, EventRecurrence rrule, long dtStart,
			long durMills, long maxInstance) {
		// Converted in place; expandInstance sets it again before each rule, so each value is
		// converted only once.
		if (mUntilTime != 0) {
			mUntilTime = CalendarUtils.UtcLongToLocalLong(mUntilTime);
		}
		long[] rdates = expandRdates(CalendarUtils.UtcLongToLocalLong(expandEnd), rrule,
				CalendarUtils.UtcLongToLocalLong(dtStart), durMills,
				maxInstance == 0 ? 0 : CalendarUtils.UtcLongToLocalLong(maxInstance));
		for (int i = 0; rdates != null && i < rdates.length; i++) {
			rdates[i] = CalendarUtils.LocalLongToUtcLong(rdates[i]);
		}
		return rdates;
	}

	/**
	 * The latest saved begin time of the event, or 0 when it has none or the query throws.
	 */
	private long getMaxInstance(long eventId) {
		PreparedStatement stat = null;
		try {

			stat = mConn
					.prepareStatement("select beginTime from Instances where event_id = ? order by beginTime Desc");
			stat.setInt(1, (int) eventId);

			ResultSet result = stat.executeQuery();

			if (result.next()) {
				return result.getLong(1);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement(stat);
		}

		return 0;
	}

	/**
	 * A failure while closing is printed, not thrown.
	 */
	private void closeStatement(Statement stat) {
		if (stat != null) {
			try {
				stat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The earliest saved begin time of the event, or 0 when it has none or the query throws.
	 */
	public long getMinInstance(long eventId) {
		PreparedStatement stat = null;
		try {

			stat = mConn
					.prepareStatement("select beginTime from Instances where event_id = ? order by beginTime ASC");
			stat.setInt(1, (int) eventId);

			ResultSet result = stat.executeQuery();

			if (result.next()) {
				return result.getLong(1);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement(stat);
		}

		return 0;
	}

	/**
	 * With no rows yet, the first pass keeps dtStart itself and later passes step interval days;
	 * with rows, stepping starts from maxInstance. The loop tests before stepping, so for start
	 * day 1, interval 2 and end day 5 it adds 1, 3, 5 and 7.
	 */
	private long[] fillDaily(EventRecurrence rrule, long expandEnd, long dtStart,
			long maxInstance, int interval, long durMills) {

		List<Long> rDatesList = new ArrayList<Long>();
		int times = 0;
		while (dtStart <= expandEnd) {
			if (maxInstance > 0) {
				if (dtStart <= maxInstance) {
					dtStart = CalendarUtils.getNextDay(maxInstance, interval);
				} else {
					dtStart = CalendarUtils.getNextDay(dtStart, interval);
				}
			} else {
				if (++times == 1) {
					;
				} else {
					dtStart = CalendarUtils.getNextDay(dtStart, interval);
				}
			}
			// When an until is set, the first date past it stops the loop.
			if (this.mUntilTime == 0) {
				rDatesList.add(dtStart);
			} else if (dtStart <= this.mUntilTime) {
				rDatesList.add(dtStart);
			} else {
				break;
			}
		}
		return parseTimeToLongArray(rDatesList);
	}

	/**
	 * Three paths: rules repeating on every weekday go through computeNextWeekDtStart, which
	 * appends dates itself; rules with at most one byday step whole weeks; rules with several
	 * byday take dates from WeeklyIterator.
	 */
	private long[] fillWeekLy(EventRecurrence rrule, long expandEnd, long dtStart,
			long maxInstance, int interval, long durMills) {
		List<Long> rDatesList = new ArrayList<Long>();
		int times = 0;

		WeeklyIterator week = null;
		if (rrule.bydayCount > 0) {
			// Built only when bydayCount is above 0; the iterator path below runs only for more
			// than one byday, so it is never null there.
			week = new WeeklyIterator(dtStart, rrule);
		}

		while (dtStart <= expandEnd) {
			int[] byday = rrule.byday;

			if (rrule.repeatsOnEveryWeekDay()) {
				// Resumes on the day after the last saved instance; weekend days are stepped one
				// day at a time until a weekday is reached.
				if (maxInstance > 0 && dtStart <= maxInstance) {
					dtStart = CalendarUtils.getNextDay(maxInstance, 1);
				}
				if (CalendarUtils.isWeekdayEvent(dtStart)) {
					dtStart = computeNextWeekDtStart(dtStart, expandEnd, rDatesList, byday,
							rrule, interval);
				} else {
					dtStart = CalendarUtils.getNextDay(dtStart, 1);
				}
				continue;
			}

			if (rrule.bydayCount <= 1) {
				if (maxInstance > 0) {
					if (dtStart <= maxInstance) {
						dtStart = CalendarUtils.getNextWeekDay(maxInstance, interval);
					} else {
						dtStart = CalendarUtils.getNextWeekDay(dtStart, interval);
					}
				} else {
					if (++times == 1) {
						;
					} else {
						dtStart = CalendarUtils.getNextWeekDay(dtStart, interval);
					}
				}
				OdsLog.d("InstanceOperator", "WeekLy(?)" + TextUtils.formatToDate(dtStart));
				if (mUntilTime == 0) {
					rDatesList.add(dtStart);
				} else if (dtStart <= mUntilTime) {
					rDatesList.add(dtStart);
				} else {
					break;
				}
			} else {
				long day;
				if (maxInstance > 0) {
					if (dtStart <= maxInstance) {
						// Iterator dates up to the last saved instance are skipped, so dtStart
						// lands on the first new date.
						do {
							day = week.getNext();
						} while (day <= maxInstance);

						dtStart = day;
					} else {
						day = week.getNext();
						dtStart = day;
					}
				} else {
					if (++times == 1) {
						;
					} else {
						dtStart = week.getNext();
					}
				}

				if (mUntilTime == 0) {
					rDatesList.add(dtStart);
				} else if (dtStart <= mUntilTime) {
					rDatesList.add(dtStart);
				} else {
					break;
				}
			}
		}
		return parseTimeToLongArray(rDatesList);
	}

	/**
	 * Walks from dtStart to the end of its week, adding each day that is in byday, then moves
	 * dtStart to the first byday of the week interval weeks on.
	 */
	private long computeNextWeekDtStart(long dtStart, long expandEnd,
			List<Long> rDatesList, int[] byday, EventRecurrence rrule, int interval) {
		long currentStart = 0;

		int dtStartDayOfWeek = CalendarUtils.getWeekDay(dtStart);
		// Seven minus the day number; for Calendar.WEDNESDAY (4) that gives 3 passes, i = 0, 1, 2.
		int currentWeekDay = 6 - dtStartDayOfWeek + 1;

		for (int i = 0; i < currentWeekDay; i++) {
			currentStart = CalendarUtils.getNextDay(dtStart, i);
			// A day past the window end is stepped back with getPreDay and the walk stops there.
			if (currentStart > expandEnd) {
				currentStart = CalendarUtils.getPreDay(currentStart, i);
				break;
			}
			if (isInDay(currentStart, byday)) {
				OdsLog.d("InstanceOperator", TextUtils.formatToDate(currentStart));
				if (mUntilTime == 0) {
					rDatesList.add(currentStart);
				} else if (dtStart <= mUntilTime) {
					rDatesList.add(currentStart);
				} else {
					break;
				}
			}
		}

		// The Calendar day of the earliest byday entry in the week.
		int recFirstDayOfWeek = getFirstDayOfWeek(byday);

		int currentDayOfWeek = CalendarUtils.getWeekDay(currentStart);
		// The offset is the day count to the next Monday: Monday 7, Tuesday 6, down to Friday 3,
		// so Friday plus 3 lands on Monday.
		switch (currentDayOfWeek) {
		case Calendar.MONDAY:
			dtStart = getNextStart(currentStart, interval, recFirstDayOfWeek, 7);
			break;
		case Calendar.TUESDAY:
			dtStart = getNextStart(currentStart, interval, recFirstDayOfWeek, 6);
			break;
		case Calendar.WEDNESDAY:
			dtStart = getNextStart(currentStart, interval, recFirstDayOfWeek, 5);
			break;
		case Calendar.THURSDAY:
			dtStart = getNextStart(currentStart, interval, recFirstDayOfWeek, 4);
			break;
		case Calendar.FRIDAY:
			dtStart = getNextStart(currentStart, interval, recFirstDayOfWeek, 3);
			break;
		default:
			break;
		}
		return dtStart;
	}

	/**
	 * Adds offset plus the first byday's distance from Monday, then interval minus 1 further
	 * weeks; from a Friday with first day Tuesday and interval 2, that is 3 + 1 days and then one
	 * more week. Other first days leave dtStart unchanged.
	 */
	private long getNextStart(long dtStart, int interval,
			int recFirstDayOfWeek, int offset) {
		switch (recFirstDayOfWeek) {
		case Calendar.MONDAY:
			dtStart = CalendarUtils.getNextWeekDay(
					CalendarUtils.getNextDay(dtStart, offset),
					interval - 1);
			break;
		case Calendar.TUESDAY:
			dtStart = CalendarUtils.getNextWeekDay(
					CalendarUtils.getNextDay(dtStart, offset + 1),
					interval - 1);
			break;
		case Calendar.WEDNESDAY:
			dtStart = CalendarUtils.getNextWeekDay(
					CalendarUtils.getNextDay(dtStart, offset + 2),
					interval - 1);
			break;
		case Calendar.THURSDAY:
			dtStart = CalendarUtils.getNextWeekDay(
					CalendarUtils.getNextDay(dtStart, offset + 3),
					interval - 1);
			break;
		case Calendar.FRIDAY:
			dtStart = CalendarUtils.getNextWeekDay(
					CalendarUtils.getNextDay(dtStart, offset + 4),
					interval - 1);
			break;
		default:
			break;
		}
		return dtStart;
	}

	private boolean isInDay(long time, int[] byDay) {
		// Uses the default time zone to work out the day of week.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		for (int day : byDay) {
			if (dayOfWeek == getWeekDay(day / GOOGLE_MONDAY_MILLS)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * maps a weekday bit flag (Monday = 1 ... Friday = 16) to a Calendar day of week
	 */
	private int getWeekDay(int num) {
		switch (num) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 4:
			return 4;
		case 8:
			return 5;
		case 16:
			return 6;
		default:
			return 0;
		}
	}

	/**
	 * The smallest entry is the earliest weekday because the flags grow from Monday to Friday;
	 * byDay must not be empty.
	 */
	private int getFirstDayOfWeek(int[] byDay) {
		int first = byDay[0];
		for (int day : byDay) {
			if (first > day) {
				first = day;
			}
		}
		return getWeekDay(first / GOOGLE_MONDAY_MILLS);
	}

	/**
	 * expand a time span to Monthly Events
	 */
	private long[] fillMonthLy(EventRecurrence rrule, long expandEnd, long dtStart,
			long maxInstance, int interval, long durMills) {

		int dtStartDayOfWeekInMonth = CalendarUtils.getDayOfWeekInMonth(dtStart);
		List<Long> rDatesList = new ArrayList<Long>();
		// The start date is added up front only when the event has no rows yet.
		if (maxInstance == 0) {
			rDatesList.add(dtStart);
		}

		while (dtStart <= expandEnd) {
			System.out.println("*****" + new Date(dtStart));
			// Two kinds are handled: a numbered weekday of the month, where a first bydayNum of -1
			// switches to -1, and a single day of the month; any other monthly rule is logged and
			// ends the loop.
			if (rrule.repeatsMonthlyOnDayCount()) {
				if (rrule.bydayNum != null && rrule.bydayNum.length > 0
						&& rrule.bydayNum[0] == -1) {
					dtStartDayOfWeekInMonth = -1;
				}

				if (maxInstance > 0 && dtStart <= maxInstance) {
					dtStart = maxInstance;
				}
				// Each step moves one month, so interval steps reach the next occurrence.
				for (int i = 0; i < interval; i++) {
					dtStart = CalendarUtils.getNextMonthDayByWeek(dtStart,
							dtStartDayOfWeekInMonth);
				}
				OdsLog.d("InstanceOperator", TextUtils.formatToDate(dtStart));
				if (mUntilTime == 0) {
					rDatesList.add(dtStart);
				} else if (dtStart <= mUntilTime) {
					rDatesList.add(dtStart);
				} else {
					break;
				}
			} else if ((rrule.bydayCount == 0) && (rrule.bymonthdayCount == 1)) {
				// Resumes from the last saved instance when the event already has rows.
				if (maxInstance > 0 && dtStart <= maxInstance) {
					dtStart = maxInstance;
				}
				dtStart = CalendarUtils.getNextMonthDay(dtStart, interval);
				OdsLog.d("InstanceOperator", TextUtils.formatToDate(dtStart));
				if (mUntilTime == 0) {
					rDatesList.add(dtStart);
				} else if (dtStart <= mUntilTime) {
					rDatesList.add(dtStart);
				} else {
					break;
				}
			} else {
				OdsLog.e("InstanceOperator", "Invalid Monthly Repeat events encounterred");
				break;
			}
		}

		return parseTimeToLongArray(rDatesList);
	}

	private long[] fillYearLy(EventRecurrence rrule, long expandEnd, long dtStart,
			long maxInstance, int interval, long durMills) {
		List<Long> rDatesList = new ArrayList<Long>();
		// The start date is added up front only when the event has no rows yet.
		if (maxInstance == 0) {
			rDatesList.add(dtStart);
		}

		long originalDtstart = dtStart;
		while (dtStart <= expandEnd) {
			if (maxInstance > 0 && dtStart <= maxInstance) {
				dtStart = maxInstance;
			}
			for (int i = 0; i < interval; i++) {
				dtStart = CalendarUtils.getNextYearDay(dtStart);
			}
			// The until cutoff is checked before the isNextYearDay test, which compares each
			// candidate with the original start; a rejected candidate is not added, but stepping
			// goes on from it.
			if (this.mUntilTime != 0 && dtStart > this.mUntilTime) {
				break;
			}
			if (CalendarUtils.isNextYearDay(originalDtstart, dtStart)) {
				rDatesList.add(dtStart);
				OdsLog.d("InstanceOperator", TextUtils.formatToDate(dtStart));
			}
		}
		return parseTimeToLongArray(rDatesList);
	}

	/**
	 * Returns null for a null or empty list, which expandInstance treats as nothing to save.
	 */
	private long[] parseTimeToLongArray(List<Long> rDates) {
		long[] rdates = null;
		if (rDates != null && rDates.size() > 0) {
			rdates = new long[rDates.size()];
			for (int i = 0; i < rdates.length; i++) {
				if (rDates.get(i) != 0) {
					rdates[i] = rDates.get(i);
				}
			}
		} else {
			return rdates;
		}

		return rdates;
	}

}
