/*
 * Describes a yearly recurrence on numbered months. The constructor sets repeat type 4, and
 * insertItems writes each month number after a space.
 */
package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceYearlyByMonth extends VersitRecurrence
{
  private List<Integer> monthsInYearOccurrences;

  public List<Integer> getMonthsInYearOccurrences()
  {
    return this.monthsInYearOccurrences;
  }

  public void setMonthsInYearOccurrences(List<Integer> monthsInYearOccurrences) {
    this.monthsInYearOccurrences = monthsInYearOccurrences;
  }

  public VersitRecurrenceYearlyByMonth(Integer interval, Integer positiveTimes, VersitDateTime endDate, List<Integer> monthsInYearOccurrences)
  {
    super(interval, positiveTimes, endDate);
    super.setRepeatType(4);
    this.monthsInYearOccurrences = monthsInYearOccurrences;
  }

  /**
   * For example, [1, 6] appends " 1 6", and a null list appends nothing.
   */
  protected void insertItems(StringBuilder builder)
  {
    if (this.monthsInYearOccurrences != null)
      for (Integer d : this.monthsInYearOccurrences)
        builder.append(" ").append(d);
  }
}
