/*
 * Keeps calendar events in a JDBC EVENTS table, with their alarms in REMINDERS, behind the generic
 * PIM operator interface used during sync. Queries treat rows whose originalEvent is 0 as master
 * events. Exception rows point at their master through originalEvent: saveException writes them
 * after the master has its id, update deletes and rewrites them, and loadException reads them back
 * and refills the master's exdates from their start times. After each event write,
 * EventOperatorHelper.updateInstance is called for that event id. A lazily created shared object
 * holds the connection taken from DatabaseOperator.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.ods.protocol.TextUtils;
import oms.ods.pub.WordsUtil;
import oms.ods.syncml.datastore.IContentComparor;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.calendar.CalendarUtils;

public class EventOperator implements IPimOperator {

	/**
	 * Upper bounds handed to getLimitedBody for title, location and description; text whose
	 * WordsUtil.getEncodingLength exceeds the bound is cut with WordsUtil.subByChar before it is
	 * written.
	 */
	public static final int TITLE_LIMIT = 256;
	public static final int LOCATION_LIMIT = 128;
	public static final int DESCRIPTION_LIMIT = 10000;

	private final static String tag = "EventOperator";
	/**
	 * Set only by the package-private constructor, so an object made with the public no-argument
	 * constructor has no connection for its statements.
	 */
	private Connection myConn;

	EventOperator(Connection conn) {
		myConn = conn;
	}

	private static EventOperator mInstance;

	public EventOperator() {

	}

	/**
	 * Builds the shared operator on the first call with DatabaseOperator's connection, then
	 * returns that same object on every later call.
	 */
	public static EventOperator instance() {
		if (mInstance == null) {
			mInstance = new EventOperator(DatabaseOperator.instance().getConn());
		}
		return mInstance;
	}

	@Override
	public int add(Object obj) throws SQLException {
		EventStruct os = (EventStruct) obj;
		int rowid = 0;

		try {
			rowid = insert(os);
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		return rowid;
	}

	/**
	 * The order matters: the generated key is stored on the struct before saveException runs,
	 * because exception rows take os.getEventId() as their originalEvent. Reminders are saved with
	 * isUpdate false, so nothing is deleted first.
	 */
	private int insert(EventStruct os) throws SQLException {
		int rowid = 0;
		PreparedStatement stat = myConn
				.prepareStatement(
						"INSERT INTO EVENTS (TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,eventStatus,originalEvent"
						+ ",originalInstanceTime,lastDate,eventTimezone,hasAlarm) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						 PreparedStatement.RETURN_GENERATED_KEYS);

		int index=1;
		stat.setString(index++, getLimitedBody(os.getTitle(), TITLE_LIMIT));
		// Null start, end, exception start or last date are stored as 0 through putLongValue.
		stat.setLong(index++, putLongValue(os.getDtStart()));
		stat.setLong(index++, putLongValue(os.getDtEnd()));
		stat.setInt(index++, convertBooleanToInt(os.getAllDay()));
		stat.setString(index++, EventRecurrencOperator.getRecureRuleValue(os));
		stat.setString(index++, EventRecurrencOperator.getExdateValue(os));
		stat.setString(index++, getLimitedBody(os.getLocation(), LOCATION_LIMIT));
		stat.setString(index++, getLimitedBody(os.getDescription(), DESCRIPTION_LIMIT));
		stat.setString(index++, os.getDuration());
		stat.setInt(index++, putIntegerValue(os.getStatus()));
		stat.setLong(index++, os.getOriginalEventId());
		stat.setLong(index++, putLongValue(os.getExceptionStartTime()));
		stat.setLong(index++, putLongValue(os.getDtLast()));
		stat.setString(index++, os.getTimezone());
		stat.setInt(index++, convertBooleanToInt(os.getHasAlarm()));

		stat.executeUpdate();
		ResultSet rs = stat.getGeneratedKeys();
		// If the driver returns no generated key, rowid stays 0 and reminders, instances and
		// exceptions are attached to id 0.
		if (rs.next())
			rowid = rs.getInt(1);

		stat.close();
		stat = null;

		os.setEventId(rowid);
		saveReminders(rowid, os,false);

		EventOperatorHelper.instance().updateInstance(os, rowid, true);
		List<EventStruct> exceptionList = os.getExceptions();
		if (exceptionList != null && exceptionList.size() > 0) {
			saveException(os, exceptionList);
		}
		return rowid;
	}

	/**
	 * Null maps to 0, so an unknown all-day or alarm flag is stored as false.
	 */
	private int convertBooleanToInt(Boolean value) {
		if (value == null) {
			return 0;
		}
		return value == true ? 1 : 0;
	}
	
	/**
	 * Only 1 reads as true; 0, 2 or -1 all read as false.
	 */
	private boolean convertIntToBoolean(int number) {
		if (number == 0) {
			return false;
		} else if (number == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inverse of putLongValue for lastDate: a null stored as 0 comes back as null, e.g. 0 gives
	 * null and 86400000 gives 86400000.
	 */
	private Long getLongValue(long value) {
		//如果是0就返回null
		Long result = (value==0)?null:value;
		return result;
	}

	private long putLongValue(Long value) {
		long result = (value==null)?0:value;
		return result;
	}

	private int putIntegerValue(Integer value) {
		int result = (value==null)?0:value;
		return result;
	}

	/**
	 * Inserts each exception as its own row linked to os by originalEvent. Null timezone, start,
	 * end, status, alarm, duration and all-day values fall back to the master's, while null title,
	 * location and description become empty strings. A failing row is printed and skipped, and the
	 * loop goes on. Returns the last generated id, or 0 when none was produced.
	 */
	private int saveException(EventStruct os, List<EventStruct> exceptionList) {
		int rowid=0;
		for (EventStruct ex : exceptionList) {
			try {
				PreparedStatement stat = myConn
						.prepareStatement(
								"INSERT INTO EVENTS (TITLE,LOCATION,DESCRIPTION,eventTimezone,calendar_id,DTSTART,DTEND,originalEvent,originalInstanceTime"
								+ ",eventStatus,hasAlarm,DURATION,ALLDAY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
								 PreparedStatement.RETURN_GENERATED_KEYS);
				
				int index = 1;
				// title不能为空
				stat.setString(index++, ex.getTitle() == null ? "" : getLimitedBody(ex.getTitle(), TITLE_LIMIT));
				stat.setString(index++, ex.getLocation() == null ? "" : getLimitedBody(ex.getLocation(), LOCATION_LIMIT));
				stat.setString(index++, ex.getDescription() == null ? "" : getLimitedBody(ex.getDescription(), DESCRIPTION_LIMIT));
				stat.setString(index++, ex.getTimezone()==null?os.getTimezone():ex.getTimezone());
				stat.setLong(index++, ex.getCalendarId());
				stat.setLong(index++, putLongValue(ex.getDtStart()==null?os.getDtStart():ex.getDtStart()));
				stat.setLong(index++, putLongValue(ex.getDtEnd()==null?os.getDtEnd():ex.getDtEnd()));
				stat.setLong(index++, os.getEventId());
				stat.setLong(index++, putLongValue(ex.getExceptionStartTime()));
				stat.setInt(index++, putIntegerValue(ex.getStatus()==null?os.getStatus():ex.getStatus()));
				stat.setInt(index++, convertBooleanToInt(ex.getHasAlarm()==null?os.getHasAlarm():ex.getHasAlarm()));
				stat.setString(index++, ex.getDuration() == null ? os.getDuration() : ex.getDuration());
				// All-day is resolved from the exception first, then the master, then false.
				boolean isAllday=false;
				if (ex.getAllDay() != null) {
					isAllday = ex.getAllDay();
				} else if (os.getAllDay() != null) {
					isAllday = os.getAllDay();
				} else {
					isAllday = false;
				}
				stat.setInt(index++, isAllday ? 1 : 0);
				stat.executeUpdate();
				ResultSet rs = stat.getGeneratedKeys();
				if (rs.next())
					rowid = rs.getInt(1);
				
				ex.setEventId(rowid);
				stat.close();
				stat = null;
				// isUpdate true makes saveReminders clear any reminders already filed under the
				// new id before inserting.
				saveReminders(rowid, ex,true);
				EventOperatorHelper.instance().updateInstance(ex, rowid, true);
				
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		return rowid;
	}

	@Override
	public boolean delete(int id) throws SQLException {
		PreparedStatement stat = myConn
				.prepareStatement("DELETE FROM EVENTS WHERE (ID=?)");
		stat.setInt(1,id);
		stat.executeUpdate();
		stat.close();
		deleteReminders(id);
		deleteExceptionByOriId(id);
		return true;
	}

	@Override
	public Object load(int id) throws SQLException {
		EventStruct os = null;
		PreparedStatement stat = myConn
				.prepareStatement("SELECT TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,"
				+ "calendar_id,eventStatus,transparency,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS WHERE (ID=?)");
		stat.setInt(1,id);
		ResultSet rs = stat.executeQuery();
		if (rs.next()) {
			os = new EventStruct();
			int index = 1;
			os.setTitle(rs.getString(index++));
			os.setDtStart(rs.getLong(index++));
			os.setDtEnd(rs.getLong(index++));
			os.setAllDay(rs.getInt(index++)==1);
			String value=rs.getString(index++);
			os.setRruleStr(value);
			os.setRrules(EventRecurrencOperator.getEventRecurrence(value));
			os.setExdates(EventRecurrencOperator.getExdate(rs.getString(index++)));
			os.setLocation(rs.getString(index++));
			os.setDescription(rs.getString(index++));
			os.setDuration(rs.getString(index++));
			os.setCalendarId(rs.getLong(index++));
			os.setStatus(rs.getInt(index++));
			os.setTransparency(rs.getInt(index++));
			// A stored 0 lastDate becomes null through getLongValue.
			os.setDtLast(getLongValue(rs.getLong(index++)));
			
			os.setOriginalEventId(rs.getLong(index++));
			
			os.setTimezone(rs.getString(index++));
			os.setExceptionStartTime(rs.getLong(index++));
			os.setHasAlarm(convertIntToBoolean(rs.getInt(index++)));
			
			os.setEventId(id);
			loadReminders(id, os);
			
			loadException(os);
		}
		rs.close();
		stat.close();
		stat = null;
		return os;
	}

	/**
	 * Counts the exception rows first to size the exdate array, then reads each row into a new
	 * EventStruct with its own reminders and adds it to ev. SQL errors are printed and swallowed,
	 * leaving ev with whatever was read so far.
	 */
	private void loadException(EventStruct ev) {
		long[] exrules=null;
		int currentPosition=0;
		int totalRow = 0;
		try {
			PreparedStatement stat = myConn.prepareStatement(
					"SELECT COUNT(*) total  FROM EVENTS WHERE (originalEvent = ?)");
			stat.setLong(1, ev.getEventId());
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				totalRow = rs.getInt(1);
			}
			rs.close();
			stat.close();
			
			stat = myConn
					.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,"
							+ "calendar_id,eventStatus,transparency,lastDate,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS WHERE (originalEvent = ?)");
			stat.setLong(1, ev.getEventId());
			rs = stat.executeQuery();
			while (rs.next()) {
				if (exrules == null) {
					exrules = new long[totalRow];
				}
				EventStruct os = new EventStruct();
				int index=1;
				os.setEventId(rs.getLong(index++));
				os.setTitle(rs.getString(index++));
				os.setDtStart(rs.getLong(index++));
				os.setDtEnd(rs.getLong(index++));
				os.setAllDay(rs.getInt(index++)==1);
				String value = rs.getString(index++);
				os.setRruleStr(value);
				os.setRrules(EventRecurrencOperator.getEventRecurrence(value));
				os.setExdates(EventRecurrencOperator.getExdate(rs.getString(index++)));
				os.setLocation(rs.getString(index++));
				os.setDescription(rs.getString(index++));
				os.setDuration(rs.getString(index++));
				os.setCalendarId(rs.getLong(index++));
				os.setStatus(rs.getInt(index++));
				//异常事件的原始日期就是其开始时间
				os.setExceptionStartTime(os.getDtStart());
				os.setTransparency(rs.getInt(index++));
				os.setDtLast(getLongValue(rs.getLong(index++)));
				os.setOriginalEventId(ev.getEventId());
				os.setTimezone(rs.getString(index++));
				os.setExceptionStartTime(rs.getLong(index++));
				os.setHasAlarm(convertIntToBoolean(rs.getInt(index++)));
				
				// Ids are held as long but REMINDERS is queried with an int, so the cast keeps the
				// low 32 bits.
				loadReminders((int)os.getEventId(),os);
				
				ev.addException(os);
				// Collects exception start times for exdates; exceptions starting at 1000 and 5000
				// give {1000, 5000}.
				exrules[currentPosition] = os.getDtStart();
				currentPosition ++;
			}
			//经过上面的循环，将所有的异常项的开始时间设置到 EXDate项中
			ev.setExdates(exrules);
			
			rs.close();
			stat.close();
			stat=null;
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
	}

	@Override
	public boolean update(int id, Object obj) throws SQLException {
		EventStruct os = (EventStruct) obj;
		InstanceOperator instance = new InstanceOperator();
		PreparedStatement stat = myConn
				.prepareStatement("UPDATE EVENTS SET TITLE=?,DTSTART = ?,DTEND = ?,ALLDAY = ?,RRULE = ?,EXDATE = ?,LOCATION = ?,DESCRIPTION = ?,DURATION = ?,sync_id = ?,eventStatus = ?,eventTimezone = ? ,hasAlarm = ? WHERE (ID=?)",
						 PreparedStatement.RETURN_GENERATED_KEYS);
		
		int index = 1;
		stat.setString(index++, getLimitedBody(os.getTitle(), TITLE_LIMIT));
		stat.setLong(index++, putLongValue(os.getDtStart()));
		stat.setLong(index++, putLongValue(os.getDtEnd()));
		stat.setInt(index++, convertBooleanToInt(os.getAllDay()));
		String currentRuleValue=EventRecurrencOperator.getRecureRuleValue(os);
		// Instances are cleared whether or not the rule changed, unlike the rule-only update
		// below.
		instance.deleteInstanceByEventId(id);
		stat.setString(index++, currentRuleValue);
		stat.setString(index++, EventRecurrencOperator.getExdateValue(os));
		stat.setString(index++, getLimitedBody(os.getLocation(), LOCATION_LIMIT));
		stat.setString(index++, getLimitedBody(os.getDescription(), DESCRIPTION_LIMIT));
		stat.setString(index++, os.getDuration());
		stat.setLong(index++, os.getSyncId());
		stat.setInt(index++, putIntegerValue(os.getStatus()));
		stat.setString(index++, os.getTimezone());
		stat.setInt(index++, convertBooleanToInt(os.getHasAlarm()));
		stat.setInt(index++, id);
		stat.executeUpdate();
		stat.close();
		
		EventOperatorHelper.instance().updateInstance(os, id, false);

		// Must come before saveException, which uses os.getEventId() as the exceptions'
		// originalEvent.
		os.setEventId(id);
		saveReminders(id, os,true);

		deleteExceptionByOriId(id);
		
		List<EventStruct> exceptionList = os.getExceptions();
		if (exceptionList != null && exceptionList.size() > 0) {
			saveException(os, exceptionList);
		}

		return true;
	}

	/**
	 * Reminders are deleted before the exception rows because the subquery finds them through
	 * those rows; the reverse order would leave those reminders behind. SQL errors are printed and
	 * swallowed.
	 */
	private void deleteExceptionByOriId(int originalId) {
		try {
			PreparedStatement stat = myConn.prepareStatement("DELETE FROM REMINDERS where event_id IN (SELECT ID FROM EVENTS where originalEvent = ?)");
			stat.setInt(1, originalId);
			stat.executeUpdate();
			stat.close();
			stat=null;

			stat = myConn.prepareStatement("DELETE FROM EVENTS where originalEvent = ?");
			stat.setInt(1, originalId);
			stat.executeUpdate();
			stat.close();
			stat=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新重复规则，规则有变化时先删除原有实例
	 */
	public boolean update(EventStruct os, int id)
			throws SQLException {
		// Writes only RRULE; every other column keeps its stored value.
		InstanceOperator instance = new InstanceOperator();
		PreparedStatement stat = myConn
				.prepareStatement("update events set RRULE = ? WHERE (ID=?)",
						 PreparedStatement.RETURN_GENERATED_KEYS);
		String currentRuleValue=EventRecurrencOperator.getRecureRuleValue(os);
		// The stored rule is read before the UPDATE runs, so the comparison sees the old value,
		// and instances are dropped only when the rule text differs.
		String originalRuleValue=EventRecurrencOperator.getOriginalRuleValue(id);
		
		if (!TextUtils.equals(originalRuleValue, currentRuleValue)) {
			instance.deleteInstanceByEventId(id);
		}

		stat.setString(1, currentRuleValue);
		stat.setInt(2, id);

		stat.executeUpdate();
		stat.close();
		
		EventOperatorHelper.instance().updateInstance(os, id, false);
		
		return true;
	}

	/**
	 * After writing the new start and end, reloads the whole event, exceptions included, so
	 * updateInstance works from the stored values.
	 */
	public boolean updateByTime(long startTime, long endTime,int id) throws SQLException {
		PreparedStatement stat = myConn.prepareStatement("UPDATE EVENTS SET DTSTART = ?,DTEND = ? WHERE (ID=?)",
						 PreparedStatement.RETURN_GENERATED_KEYS);
		
		stat.setLong(1, putLongValue(startTime));
		stat.setLong(2, putLongValue(endTime));
		stat.setInt(3, id);
		stat.executeUpdate();
		stat.close();
		
		EventStruct os=(EventStruct)load(id);
		EventOperatorHelper.instance().updateInstance(os, id, false);
		return true;
	}

	/**
	 * Returns false only when a SQLException is caught; the status change and instance refresh
	 * otherwise report true.
	 */
	public boolean updateEventStatus(int status,int id) {
		try {
			PreparedStatement stat = myConn.prepareStatement("UPDATE EVENTS SET eventStatus = ? WHERE (ID=?)",
					PreparedStatement.RETURN_GENERATED_KEYS);

			stat.setInt(1, status);
			stat.setInt(2, id);
			stat.executeUpdate();
			stat.close();
				
			EventStruct os=(EventStruct)load(id);
			EventOperatorHelper.instance().updateInstance(os, id, false);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int syncsourceId) throws SQLException {
		
		SameObjId same = null;
		EventStruct os = (EventStruct) obj;
		PreparedStatement stat = null;
		if (os.getTitle() == null || os.getTitle().length() == 0) {
			stat = myConn
					.prepareStatement("SELECT ID "
							+ "FROM EVENTS "
							+ "WHERE ((TITLE IS NULL OR TITLE='') AND CHAR(ID) NOT IN "
							+ "(SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))"
							);
			stat.setInt(1, syncsourceId);
		} else {
			stat = myConn
			.prepareStatement("SELECT ID "
					+ "FROM EVENTS "
					+ "WHERE (TITLE=? AND CHAR(ID) NOT IN "
					+ "(SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))"
					);
			stat.setString(1, os.getTitle() != null?os.getTitle():"");
			stat.setInt(2, syncsourceId);
		}
		
		ResultSet rs = stat.executeQuery();

		IContentComparor<EventStruct> comparor = new EventComparor();
		while (rs.next()) {
			int id = rs.getInt(1);
			EventStruct testObj = (EventStruct)load(id);
			if (comparor.contentSame(testObj, os)) {
				same = new SameObjId(id);
				break;
			}
		}
		rs.close();
		stat.close();

		return same;
	}

	/**
	 * Loads every master row with its exceptions; reminders and transparency are not read here.
	 * Returns null when a SQLException is caught.
	 */
	public List<EventStruct> loadNormalEvents() {
		try {
			List<EventStruct> os = new ArrayList<EventStruct>();
			PreparedStatement stat = myConn
					.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,"
							+ "calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm FROM events WHERE originalEvent = 0");
			ResultSet rs = stat.executeQuery();
			while (rs.next()) {
				EventStruct es = new EventStruct();
				int index=1;
				es.setEventId(rs.getInt(index++));
				es.setTitle(rs.getString(index++));
				es.setDtStart(rs.getLong(index++));
				es.setDtEnd(rs.getLong(index++));
				es.setAllDay(rs.getInt(index++)==1);
				String eventString = rs.getString(index++);
				//同时设置rruleStr和rrules
				es.setRruleStr(eventString);
				es.setRrules(EventRecurrencOperator.getEventRecurrence(eventString));
				es.setExdates(EventRecurrencOperator.getExdate(rs.getString(index++)));
				es.setLocation(rs.getString(index++));
				es.setDescription(rs.getString(index++));
				es.setDuration(rs.getString(index++));
				es.setCalendarId(rs.getLong(index++));
				es.setStatus(rs.getInt(index++));
				es.setDtLast(getLongValue(rs.getLong(index++)));
				es.setOriginalEventId(rs.getLong(index++));
				es.setTimezone(rs.getString(index++));
				es.setExceptionStartTime(rs.getLong(index++));
				es.setHasAlarm(convertIntToBoolean(rs.getInt(index++)));
				os.add(es);
				loadException(es);
			}
			rs.close();
			stat.close();
			return os;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void deleteAll() throws SQLException {
		PreparedStatement stat = myConn.prepareStatement("DELETE FROM EVENTS");
		stat.executeUpdate();
		stat.close();
		stat=null;
		
		stat = myConn.prepareStatement("DELETE FROM REMINDERS");
		stat.executeUpdate();
		stat.close();
		stat=null;
	}
	
	/**
	 * True when at least one row names currentId as its originalEvent; false when none do or the
	 * query fails.
	 */
	public boolean existException(int currentId){
		int totalRow=0;
		try {
			PreparedStatement stat = myConn.prepareStatement(
					"SELECT COUNT(*) total  FROM EVENTS WHERE (originalEvent = ?)");
			stat.setInt(1, currentId);
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				totalRow = rs.getInt(1);
			}
			rs.close();
			stat.close();
			
			if (totalRow>0) {
				return true;
			}
			return false;
		} catch (SQLException e2) {
			e2.printStackTrace();
			return false;
		}
	}
	
	/**
	 * True when the row referenced by this row's originalEvent exists. For a master, whose
	 * originalEvent is 0, it is true only if some row has ID 0.
	 */
	public boolean existOriginal(int exceptionId){
		int totalRow=0;
		try {
			PreparedStatement stat = myConn.prepareStatement(
					"SELECT COUNT(*) total  FROM EVENTS WHERE ID = (select originalEvent from events where ID = ?)");
			stat.setInt(1, exceptionId);
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				totalRow = rs.getInt(1);
			}
			rs.close();
			stat.close();
			
			if (totalRow>0) {
				return true;
			}
			return false;
		} catch (SQLException e2) {
			e2.printStackTrace();
			return false;
		}
	}
	
	/**
	 * True when the row exists and has a non-zero originalEvent; false when it is missing, is a
	 * master, or the query fails.
	 */
	public boolean isExcetpion(int currentId){
		int totalRow=0;
		try {
			PreparedStatement stat = myConn.prepareStatement(
					"SELECT COUNT(*) total  FROM EVENTS WHERE ID = ? and originalEvent != 0");
			stat.setInt(1, currentId);
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				totalRow = rs.getInt(1);
			}
			rs.close();
			stat.close();
			
			if (totalRow>0) {
				return true;
			}
			return false;
		} catch (SQLException e2) {
			e2.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns 0 for a master, a missing row, or a failed query, so callers cannot tell these
	 * apart.
	 */
	public int getOriginalId(int currentId){
		int originalId=0;
		try {
			PreparedStatement stat = myConn.prepareStatement(
					"SELECT originalEvent FROM EVENTS WHERE ID = ?");
			stat.setInt(1, currentId);
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				originalId = rs.getInt(1);
			}
			rs.close();
			stat.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		return originalId;
	}
	
	/**
	 * Assigns the original's fields onto current but keeps current's event id, start and end.
	 * Duration is then rebuilt from current's own start and end through CalendarUtils and Dur, so
	 * it matches the copy's times and not the original's. Returns current.
	 */
	public static EventStruct copyEvent(EventStruct original, EventStruct current) {
		current.setTitle(original.getTitle());
		current.setAllDay(original.getAllDay());
		current.setAttendeeList(original.getAttendeeList());
		current.setCalendarId(original.getCalendarId());
		current.setCategories(original.getCategories());
		current.setDescription(original.getDescription());
		current.setDtLast(original.getDtLast());
		current.setExceptions(original.getExceptions());
		current.setExceptionStartTime(original.getExceptionStartTime());
		current.setExdates(original.getExdates());
		current.setExrules(original.getExrules());
		current.setHasAlarm(original.getHasAlarm());
		current.setInstanceId(original.getInstanceId());
		current.setLocation(original.getLocation());
		current.setMeetingStatus(original.getMeetingStatus());
		current.setOriginalEventId(original.getOriginalEventId());
		current.setRdates(original.getRdates());
		current.setReminderList(original.getReminderList());
		current.setRrules(original.getRrules());
		current.setRruleStr(original.getRruleStr());
		current.setSelfAttendeeStatus(original.getSelfAttendeeStatus());
		current.setStatus(original.getStatus());
		current.setSyncId(original.getSyncId());
		current.setTimezone(original.getTimezone());
		current.setTransparency(original.getTransparency());
		current.setUid(original.getUid());
		current.setVisibility(original.getVisibility());
		
		Calendar mCurrentCalendar;
		mCurrentCalendar=CalendarUtils.getCurrentCalendar(current.getDtStart());
		Date start=mCurrentCalendar.getTime();
		mCurrentCalendar=CalendarUtils.getCurrentCalendar(current.getDtEnd());
		Date end=mCurrentCalendar.getTime();
		Dur dur=new Dur(start, end);
		current.setDuration(dur.toString());
		return current;
	}

	/**
	 * Content within the limit is returned unchanged; otherwise the cut text from
	 * WordsUtil.subByChar is returned.
	 */
	private String getLimitedBody(String content, int limit) {
		String cutBody = null;
		if (WordsUtil.getEncodingLength(content, null) > limit) {
			cutBody = WordsUtil.subByChar(content, null, limit);
			return cutBody;
		}
		return content;
	}

	/**
	 * Unions two sets of master rows. Non-recurring events are kept unless they start after end or
	 * finish before begin. Recurring events are kept whenever they start at or before end, since
	 * later occurrences may fall in the range. With begin 100 and end 200: a one-off event at
	 * 150–250 is kept, one at 250–300 is dropped, and a recurring event starting at 50 is kept.
	 * Returns null on a SQLException.
	 */
	public List<EventStruct> loadEventsInRange(long begin, long end) {
		try {
			//dtstart>end
			//dtend<begin
			List<EventStruct> os = new ArrayList<EventStruct>();
			PreparedStatement stat = myConn
					.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,"
							+ "calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS "
							+ " WHERE originalEvent=0 AND RRULE IS NULL " 
							+ " AND ID NOT IN (SELECT ID FROM EVENTS WHERE DTSTART>? OR DTEND<?) " 
							+ "UNION ALL SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,"
							+ "calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS "
							+ "WHERE originalEvent=0 AND RRULE IS NOT NULL AND DTSTART<=?");
			
			// Parameter order follows the SQL: end for DTSTART>?, begin for DTEND<?, then end
			// again for the recurring branch.
			stat.setLong(1, end);
			stat.setLong(2, begin);
			
			stat.setLong(3, end);
			
			ResultSet rs = stat.executeQuery();
			while (rs.next()) {
				EventStruct es = new EventStruct();
				int index=1;
				es.setEventId(rs.getInt(index++));
				es.setTitle(rs.getString(index++));
				es.setDtStart(rs.getLong(index++));
				es.setDtEnd(rs.getLong(index++));
				es.setAllDay(rs.getInt(index++)==1);
				String eventString = rs.getString(index++);
				//同时设置rruleStr和rrules
				es.setRruleStr(eventString);
				es.setRrules(EventRecurrencOperator.getEventRecurrence(eventString));
				es.setExdates(EventRecurrencOperator.getExdate(rs.getString(index++)));
				es.setLocation(rs.getString(index++));
				es.setDescription(rs.getString(index++));
				es.setDuration(rs.getString(index++));
				es.setCalendarId(rs.getLong(index++));
				es.setStatus(rs.getInt(index++));
				es.setDtLast(getLongValue(rs.getLong(index++)));
				es.setOriginalEventId(rs.getLong(index++));
				es.setTimezone(rs.getString(index++));
				es.setExceptionStartTime(rs.getLong(index++));
				es.setHasAlarm(convertIntToBoolean(rs.getInt(index++)));
				loadException(es);
				os.add(es);
			}
			rs.close();
			stat.close();
			return os;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On update, reminders for eventId are deleted first; new rows are inserted only when hasAlarm
	 * is true and the list is non-empty. So an update with the alarm off or no reminders leaves
	 * the event with none. One statement is reused for every reminder.
	 */
	private void saveReminders(int eventId, EventStruct os,boolean isUpdate) throws SQLException {
		
		if (isUpdate) {
			PreparedStatement stat2 = myConn.prepareStatement("DELETE FROM REMINDERS WHERE (event_id=?)");
			stat2.setInt(1, eventId);
			stat2.executeUpdate();
			stat2.close();
		}
		
		if (os.getHasAlarm() == null || os.getHasAlarm() == false) {
			return;
		}
		
		List<Reminder> reminders = os.getReminderList();
		if (reminders == null || reminders.size() <= 0) {
			return;
		}
		
		PreparedStatement stat = myConn.prepareStatement("INSERT INTO REMINDERS (event_id, minutes, method) VALUES (?,?,?)");
		for (Reminder reminder : reminders) {
			stat.setInt(1, eventId);
			stat.setInt(2, reminder.getMinutes());
			stat.setInt(3, reminder.getMethod());
			stat.executeUpdate();
		}
		stat.close();
		stat = null;
	}
	
	/**
	 * Sets the reminder list only when at least one row is found, so an event without reminders
	 * keeps whatever list it already had.
	 */
	private void loadReminders(int eventId, EventStruct os) throws SQLException {
		PreparedStatement stat = myConn.prepareStatement("SELECT minutes,method FROM REMINDERS WHERE (event_id=?)");
		stat.setInt(1, eventId);
		ResultSet rs = stat.executeQuery();
		
		List<Reminder> reminders = new ArrayList<Reminder>();
		while (rs.next()) {
			Reminder reminder = new Reminder();
			reminder.setMinutes(rs.getInt(1));
			reminder.setMethod(rs.getInt(2));
			reminders.add(reminder);
		}
		stat.close();
		stat = null;
		if (reminders.size() > 0) {
			os.setReminderList(reminders);
		}
	}
	
	/**
	 * Removes only the reminders filed directly under this id; reminders of exception rows are
	 * handled in deleteExceptionByOriId.
	 */
	private void deleteReminders(int id) throws SQLException{
		PreparedStatement stat = myConn.prepareStatement("DELETE FROM REMINDERS WHERE (event_id=?)");
		
		stat.setInt(1, id);
		stat.executeUpdate();
		stat.close();
	}
}
