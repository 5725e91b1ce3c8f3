/*
 * Keeps per-day busy data in the BusyBits table, one row per day with a bitmask and an all-day
 * event count. updateBusyBits merges the stored rows for a day range into the caller's arrays,
 * then writes the merged values back, replacing each day's row by deleting it and inserting a new
 * one. SQL errors are printed and swallowed, so callers get no failure signal.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.db.DatabaseOperator;

public class BusyBitsOperator {
	private Connection mConn;
	private static BusyBitsOperator mInstance;

	BusyBitsOperator(Connection conn) {
		mConn = conn;
	}

	public static BusyBitsOperator instance() {
		if (mInstance == null) {
			mInstance = new BusyBitsOperator(DatabaseOperator.instance()
					.getConn());
		}

		return mInstance;
	}

	/**
	 * These are 1-based column positions read from select *, so they depend on the table's column
	 * order being day, busyBits, allDayCount.
	 */
	private static final int BUSYBIT_INDEX_DAY = 1;
	private static final int BUSYBIT_INDEX_BUSYBITS = 2;
	private static final int BUSYBIT_INDEX_ALL_DAY_COUNT = 3;

	/**
	 * Both arrays must hold at least endDay - startDay + 1 entries, because index 0 stands for
	 * startDay. A stored day beyond the array length throws ArrayIndexOutOfBoundsException.
	 * Example: with startDay 100, a stored row for day 102 with bits 0x4 is ORed into busybits[2],
	 * and its count is added to allDayCounts[2].
	 */
	public void updateBusyBits(int startDay, int endDay, int[] busybits,
			int[] allDayCounts) {
		String where = new StringBuilder("day>=").append(startDay)
				.append(" AND day<=").append(endDay).toString();
		PreparedStatement stat;
		try {
			stat = mConn.prepareStatement(new StringBuilder(
					"select * from BusyBits where ").append(where).toString());
			ResultSet result = stat.executeQuery();
			while (result.next()) {
				int day = result.getInt(BUSYBIT_INDEX_DAY);
				int busy = result.getInt(BUSYBIT_INDEX_BUSYBITS);
				int allDayCount = result.getInt(BUSYBIT_INDEX_ALL_DAY_COUNT);
				int dayIndex = day - startDay;
				busybits[dayIndex] |= busy;
				allDayCounts[dayIndex] += allDayCount;
			}
			result.close();
			stat.close();
			// Days whose merged bits and count are both zero are skipped, so no row is written for
			// them.
			int len = busybits.length;
			for (int dayIndex = 0; dayIndex < len; dayIndex++) {
				int busy = busybits[dayIndex];
				int allDayCount = allDayCounts[dayIndex];
				if (busy != 0 || allDayCount != 0) {
					int day = startDay + dayIndex;
					CalendarStruct.BusyBitsStruct busyBits = new CalendarStruct.BusyBitsStruct();
					busyBits.setDay(day);
					busyBits.setBusyBits(busy);
					busyBits.setAllDayCount(allDayCount);
					replaceBusyBits(busyBits);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteBusyBits() {
		PreparedStatement stat;
		try {
			stat = mConn.prepareStatement("delete from BusyBits ");
			stat.executeUpdate();
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addBusyBits(CalendarStruct.BusyBitsStruct busyBits) {
		PreparedStatement stat;
		try {
			stat = mConn
					.prepareStatement("insert into BusyBits (day,busyBits,allDayCount) values (?,?,?)");
			stat.setInt(1, busyBits.getDay());
			stat.setInt(2, busyBits.getBusyBits());
			stat.setInt(3, busyBits.getAllDayCount());
			stat.executeUpdate();
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deleting first keeps at most one row per day, because addBusyBits always inserts. If the
	 * delete fails, its error is printed and the insert still runs.
	 */
	public void replaceBusyBits(CalendarStruct.BusyBitsStruct busyBits) {
		deleteBusyBitsForDay(busyBits.getDay());
		addBusyBits(busyBits);
	}

	private void deleteBusyBitsForDay(int day) {
		PreparedStatement stat;
		try {
			stat = mConn.prepareStatement("delete from BusyBits where day=?");
			stat.setInt(1, day);
			stat.executeUpdate();
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
