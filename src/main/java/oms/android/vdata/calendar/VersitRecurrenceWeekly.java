/*
 * Describes a weekly recurrence on a list of weekdays and converts between WeekDay values and
 * their two-letter text codes. The constructor sets repeat type 1 on VersitRecurrence. insertItems
 * writes each weekday as a space followed by its code. VersitRecurrenceMonthlyByPos reuses these
 * converters for its own day lists.
 */
package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceWeekly extends VersitRecurrence
{
  private List<WeekDay> weekDays;

  public List<WeekDay> getWeekDays()
  {
    return this.weekDays;
  }

  public void setWeekDays(List<WeekDay> weekDays) {
    this.weekDays = weekDays;
  }

  public VersitRecurrenceWeekly(Integer interval, Integer positiveTimes, VersitDateTime endDate, List<WeekDay> weekDays)
  {
    super(interval, positiveTimes, endDate);
    super.setRepeatType(1);
    this.weekDays = weekDays;
  }

  /**
   * For example, [MO, WE] appends " MO WE". A null list appends nothing.
   */
  protected void insertItems(StringBuilder builder)
  {
    if (this.weekDays != null)
      for (WeekDay w : this.weekDays)
        builder.append(" ").append(WeekDayToString(w));
  }

  /**
   * Matching is exact and case-sensitive, so "mo", " MO" or null all return null rather than
   * throwing.
   */
  public static WeekDay WeekDayFromString(String s)
  {
    if ("SU".equals(s))
      return WeekDay.SU;
    if ("MO".equals(s))
      return WeekDay.MO;
    if ("TU".equals(s))
      return WeekDay.TU;
    if ("WE".equals(s))
      return WeekDay.WE;
    if ("TH".equals(s))
      return WeekDay.TH;
    if ("FR".equals(s))
      return WeekDay.FR;
    if ("SA".equals(s))
      return WeekDay.SA;
    return null;
  }

  /**
   * Inverse of WeekDayFromString. The final throw is reached only by a constant that the switch
   * does not list.
   */
  public static String WeekDayToString(WeekDay w)
  {
    switch (w)
    {
    case SU:
      return "SU";
    case MO:
      return "MO";
    case TU:
      return "TU";
    case WE:
      return "WE";
    case TH:
      return "TH";
    case FR:
      return "FR";
    case SA:
      return "SA";
    }

    throw new IllegalArgumentException();
  }

  static enum WeekDay
  {
    SU, MO, TU, WE, TH, FR, SA;
  }
}
