package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.syncml.db.DatabaseOperator;

/**
 * Keeps an event's rows in the Instances table in step with the event as it is written.
 */
public class EventOperatorHelper {
	/**
	 * Status of a cancelled event, the mark of a deleted occurrence.
	 */
	private static final int STATUS_CANCELED = 2;

	private static EventOperatorHelper mInstance;

	private Connection mConn = DatabaseOperator.instance().getConn();

	public static EventOperatorHelper instance() {
		if (mInstance == null) {
			mInstance = new EventOperatorHelper();
		}
		return mInstance;
	}

	/**
	 * Writes the Instances rows of the event stored under id. An update first drops the old rows.
	 * A single event gets one row from its start to its end; a repeating event is expanded over
	 * the range the table already holds (InstanceOperator fills the rest when it is read), and its
	 * occurrences replaced by exceptions are left out. An exception takes the place of its
	 * series' occurrence (when it names its series; a series saving its exceptions has already
	 * left those out); a cancelled one (a deleted occurrence) gets no row. SQL errors are printed.
	 */
	public void updateInstance(EventStruct event, int id, boolean isNew) {
		InstanceOperator instances = new InstanceOperator();
		try {
			if (!isNew) {
				instances.deleteInstanceByEventId(id);
			}
			EventRecurrence[] rrules = event.getRrules();
			if (rrules != null && rrules.length > 0) {
				MetaData.Fields fields = new MetaData(mConn).getFieldsLocked();
				if (fields.maxInstance != 0) {
					// expandInstance keys the rows by the struct's id
					event.setEventId(id);
					instances.expandInstance(event, fields.minInstance, fields.maxInstance, false);
				}
				List<EventStruct> exceptions = event.getExceptions();
				if (exceptions != null) {
					for (EventStruct exception : exceptions) {
						deleteOccurrence(id, exception.getExceptionStartTime());
					}
				}
			} else if (!isException(event) || event.getStatus() == null
					|| event.getStatus() != STATUS_CANCELED) {
				InstanceStruct instance = new InstanceStruct();
				instance.setEventId(id);
				instance.setBegin(event.getDtStart());
				instance.setEnd(event.getDtEnd());
				instances.saveInstance(instance);
			}
			if (event.getOriginalEventId() != 0) {
				deleteOccurrence(event.getOriginalEventId(), event.getExceptionStartTime());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exception names the occurrence it replaces; a stored master event reads 0 there.
	 */
	private boolean isException(EventStruct event) {
		return event.getExceptionStartTime() != null && event.getExceptionStartTime() != 0;
	}

	private void deleteOccurrence(long eventId, Long beginTime) throws SQLException {
		if (beginTime == null) {
			return;
		}
		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM Instances WHERE event_id = ? AND beginTime = ?");
		try {
			stat.setLong(1, eventId);
			stat.setLong(2, beginTime);
			stat.executeUpdate();
		} finally {
			stat.close();
		}
	}
}
