/*
 * Reads calendar account rows from the Calendars table through one lazily created shared instance
 * that holds the DatabaseOperator connection.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.db.DatabaseOperator;

public class CalendarOperator {
	private Connection mConn;
	private static CalendarOperator mInstance;

	CalendarOperator(Connection conn) {
		mConn = conn;
	}

	public static CalendarOperator instance() {
		if (mInstance == null) {
			mInstance = new CalendarOperator(DatabaseOperator.instance().getConn());
		}

		return mInstance;
	}

	public CalendarStruct load(int id) throws SQLException{
		CalendarStruct calendar = null;
		
		PreparedStatement stat = mConn.prepareStatement(
				"SELECT * FROM Calendars WHERE (ID=?)");
		stat.setInt(1, id);
		ResultSet result = stat.executeQuery();
		if (result.next()) {
			calendar = new CalendarStruct();
			// Only the second column of the selected row is copied, as the sync account, and the
			// other columns are not read. With no matching ID, load returns null.
			calendar.setSyncAccount(result.getString(2));
			
		}
		result.close();
		stat.close();
		
		return calendar;
	}
	
	
}
