/*
 * Describes a monthly recurrence whose occurrences are given as positions within the month, such
 * as the second week counted from the start, each paired with optional weekdays. The constructor
 * passes interval, count and end date to VersitRecurrence and sets repeat type 2. insertItems
 * appends one group to the builder for each MonthPosition: the week number, a "+" or "-" sign,
 * then each weekday's two-letter code from VersitRecurrenceWeekly.
 */
package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceMonthlyByPos extends VersitRecurrence
{
  private List<MonthPosition> monthPositions;

  public List<MonthPosition> getMonthPositions()
  {
    return this.monthPositions;
  }

  public void setMonthPositions(List<MonthPosition> monthPositions) {
    this.monthPositions = monthPositions;
  }

  /**
   * The list is kept as the same reference the caller passed, not a copy.
   */
  public VersitRecurrenceMonthlyByPos(Integer interval, Integer positiveTimes, VersitDateTime endDate, List<MonthPosition> monthPositions)
  {
    super(interval, positiveTimes, endDate);
    super.setRepeatType(2);
    this.monthPositions = monthPositions;
  }

  /**
   * Example: a position with weekNo 2, WeeksFromStartOfMonth and days [MO, FR] appends " 2+ MO
   * FR". A position with weekNo 1, WeeksFromEndOfMonth and no days appends " 1-". A null list
   * appends nothing.
   */
  protected void insertItems(StringBuilder builder)
  {
    if (this.monthPositions != null)
    {
      for (MonthPosition wk : this.monthPositions)
      {
        builder.append(" ").append(wk.weekNo);
        // Each position needs a non-null sign, because a switch on a null enum throws
        // NullPointerException.
        switch (wk.sign)
        {
        case WeeksFromStartOfMonth:
          builder.append("+");
          break;
        case WeeksFromEndOfMonth:
          builder.append("-");
          break;
        }
        // With null weekDays, only the number and sign are written for this position.
        if (wk.weekDays != null)
          for (VersitRecurrenceWeekly.WeekDay w : wk.weekDays)
            builder.append(" ").append(VersitRecurrenceWeekly.WeekDayToString(w));
      }
    }
  }

  /**
   * Holds one position entry: how many weeks in, which end of the month to count from, and which
   * days.
   */
  public static class MonthPosition
  {
    private VersitRecurrenceMonthlyByPos.MonthPositionSign sign;
    private int weekNo;
    private List<VersitRecurrenceWeekly.WeekDay> weekDays;

    public VersitRecurrenceMonthlyByPos.MonthPositionSign getSign()
    {
      return this.sign;
    }

    public void setSign(VersitRecurrenceMonthlyByPos.MonthPositionSign sign)
    {
      this.sign = sign;
    }

    public int getWeekNo()
    {
      return this.weekNo;
    }

    public void setWeekNo(int weekNo)
    {
      this.weekNo = weekNo;
    }

    public List<VersitRecurrenceWeekly.WeekDay> getWeekDays()
    {
      return this.weekDays;
    }

    public void setWeekDays(List<VersitRecurrenceWeekly.WeekDay> weekDays)
    {
      this.weekDays = weekDays;
    }

    public MonthPosition(VersitRecurrenceMonthlyByPos.MonthPositionSign sign, int weekNo, List<VersitRecurrenceWeekly.WeekDay> weekDays)
    {
      this.sign = sign;
      this.weekNo = weekNo;
      this.weekDays = weekDays;
    }
  }

  /**
   * Selects the "+" or "-" suffix that insertItems writes after the week number.
   */
  static enum MonthPositionSign
  {
    WeeksFromStartOfMonth, WeeksFromEndOfMonth;
  }
}
