/*
 * A daily vCalendar 1.0 repeat rule of repeat type 0 with no items, written e.g. as "D1 #5".
 */
package oms.android.vdata.calendar;

public class VersitRecurrenceDaily extends VersitRecurrence
{
  public VersitRecurrenceDaily(Integer interval, Integer positiveTimes, VersitDateTime endDate)
  {
    super(interval, positiveTimes, endDate);
    super.setRepeatType(0);
  }

  /**
   * A daily rule has no items.
   */
  protected void insertItems(StringBuilder builder)
  {
  }
}
