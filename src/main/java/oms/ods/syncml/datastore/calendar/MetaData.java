package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The one row of the table Calendar_MetaData: the range of times whose instances the Instances
 * table holds. The callers keep it consistent with that table.
 */
public class MetaData {

	/**
	 * The range held; both 0 when nothing has been expanded.
	 */
	public static class Fields {
		public long minInstance;
		public long maxInstance;
	}

	private Connection mConn;

	public MetaData(Connection conn) {
		mConn = conn;
	}

	/**
	 * SQL errors are printed and give an empty range.
	 */
	public Fields getFieldsLocked() {
		Fields fields = new Fields();
		try {
			PreparedStatement stat = mConn
					.prepareStatement("SELECT minInstance, maxInstance FROM Calendar_MetaData");
			try {
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					fields.minInstance = result.getLong(1);
					fields.maxInstance = result.getLong(2);
				}
				result.close();
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fields;
	}

	/**
	 * Replaces the row's values, adding the row the first time. SQL errors are printed.
	 */
	public void writeLocked(String timezone, long minInstance, long maxInstance,
			int minBusyBits, int maxBusyBits) {
		try {
			PreparedStatement stat = mConn.prepareStatement("UPDATE Calendar_MetaData SET "
					+ "localTimezone = ?, minInstance = ?, maxInstance = ?, minBusyBits = ?, maxBusyBits = ?");
			setValues(stat, timezone, minInstance, maxInstance, minBusyBits, maxBusyBits);
			int rows = stat.executeUpdate();
			stat.close();
			if (rows == 0) {
				stat = mConn.prepareStatement("INSERT INTO Calendar_MetaData (localTimezone, "
						+ "minInstance, maxInstance, minBusyBits, maxBusyBits) VALUES (?,?,?,?,?)");
				setValues(stat, timezone, minInstance, maxInstance, minBusyBits, maxBusyBits);
				stat.executeUpdate();
				stat.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void setValues(PreparedStatement stat, String timezone, long minInstance,
			long maxInstance, int minBusyBits, int maxBusyBits) throws SQLException {
		stat.setString(1, timezone);
		stat.setLong(2, minInstance);
		stat.setLong(3, maxInstance);
		stat.setInt(4, minBusyBits);
		stat.setInt(5, maxBusyBits);
	}
}
