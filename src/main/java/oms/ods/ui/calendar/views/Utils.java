package oms.ods.ui.calendar.views;

import java.util.Calendar;

public class Utils {

	/**
	 * Number of days in the month; month counts from 0, as Calendar.MONTH does.
	 */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
