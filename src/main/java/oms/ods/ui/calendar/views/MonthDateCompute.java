/*
 * Finds, for the month holding a given time, local midnight on its 1st and the instant
 * Utils.getMonthDays days later. Both values are fixed when the object is constructed.
 */
package oms.ods.ui.calendar.views;

import java.util.Calendar;

public class MonthDateCompute {

  public MonthDateCompute(long date) {
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.setTimeInMillis(date);

    int year = currentCalendar.get(Calendar.YEAR);
    int month = currentCalendar.get(Calendar.MONTH);

    Calendar firstDayCalednar = Calendar.getInstance();
    firstDayCalednar.set(year, month, 1, 0, 0, 0);
    firstDayCalednar.set(Calendar.MILLISECOND, 0);

    int days = Utils.getMonthDays(year, month);
    firtDayDateTime = firstDayCalednar.getTimeInMillis();
    // Adding the day count to the 1st, for example 31, lands on the next month's 1st when the
    // count is the month's length.
    firstDayCalednar.add(Calendar.DAY_OF_YEAR, days);
    lastDayDateTime = firstDayCalednar.getTimeInMillis();
  }

  private long firtDayDateTime;
  private long lastDayDateTime;

  public long getFirtDayDateTime() {
    return firtDayDateTime;
  }

  public long getLastDayDateTime() {
    return lastDayDateTime;
  }

}
