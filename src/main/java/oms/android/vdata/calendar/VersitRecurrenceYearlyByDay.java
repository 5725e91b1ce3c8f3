/*
 * Describes a yearly recurrence on numbered days of the year. The constructor sets repeat type 5,
 * and insertItems writes each number after a space.
 */
package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceYearlyByDay extends VersitRecurrence
{
  private List<Integer> daysInYearOccurrences;

  public List<Integer> getDaysInYearOccurrences()
  {
    return this.daysInYearOccurrences;
  }

  public void setDaysInYearOccurrences(List<Integer> daysInYearOccurrences) {
    this.daysInYearOccurrences = daysInYearOccurrences;
  }

  public VersitRecurrenceYearlyByDay(Integer interval, Integer positiveTimes, VersitDateTime endDate, List<Integer> daysInYearOccurrences)
  {
    super(interval, positiveTimes, endDate);
    super.setRepeatType(5);
    this.daysInYearOccurrences = daysInYearOccurrences;
  }

  /**
   * For example, [1, 100] appends " 1 100", and a null list appends nothing.
   */
  protected void insertItems(StringBuilder builder)
  {
    if (this.daysInYearOccurrences != null)
      for (Integer d : this.daysInYearOccurrences)
        builder.append(" ").append(d);
  }
}
