/*
 * Inserts one event attendee row into the Attendees table through the shared database connection
 * and returns the row's generated key. A single instance is created lazily with the connection
 * from DatabaseOperator.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.db.DatabaseOperator;

public class AttendeeOperator {
	private Connection mConn;
	private static AttendeeOperator mInstance;

	AttendeeOperator(Connection conn) {
		mConn = conn;
	}

	public static AttendeeOperator instance() {
		if (mInstance == null) {
			mInstance = new AttendeeOperator(DatabaseOperator.instance()
					.getConn());
		}

		return mInstance;
	}

	public int add(CalendarStruct.Attendee attendee) throws SQLException{
		int eventKey=0;

		PreparedStatement stat = mConn.prepareStatement(
				"INSERT INTO Attendees (event_id,attendeeName,attendeeEmail," +
				"attendeeStatus,attendeeRelationship,attendeeType) VALUES (?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
		
		// Parameter positions follow the column list of the INSERT. The status is bound as a long,
		// and relationship and type are bound as ints.
		stat.setLong(1, attendee.getEventId());
		stat.setString(2, attendee.getName());
		stat.setString(3, attendee.getEmail());
		stat.setLong(4, attendee.getStatus());
		stat.setInt(5, attendee.getRelationship());
		stat.setInt(6, attendee.getType());
		
		stat.executeUpdate();
		
		// eventKey stays 0 if the driver returns no generated key. The value returned is the
		// attendee row's key, not the event ID.
		ResultSet result = stat.getGeneratedKeys();
		if(result.next()) {
			eventKey = result.getInt(1);
		}
		
		stat.close();
		stat = null;
		
		return eventKey;
	}
}
