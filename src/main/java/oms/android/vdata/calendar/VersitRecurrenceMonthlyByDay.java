package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceMonthlyByDay extends VersitRecurrence
{
  private List<Integer> occurrencesInDaysFromStartOfMonth;
  private List<Integer> occurrencesInDaysFromEndOfMonth;
  private Boolean lastDay;

  public VersitRecurrenceMonthlyByDay(Integer interval, Integer positiveTimes, VersitDateTime endDate, List<Integer> occurrencesInDaysFromStartOfMonth, List<Integer> occurrencesInDaysFromEndOfMonth, Boolean lastDay)
  {
    super(interval, positiveTimes, endDate);
    // Repeat type 3 marks monthly by day of the month.
    super.setRepeatType(3);
    this.occurrencesInDaysFromStartOfMonth = occurrencesInDaysFromStartOfMonth;
    this.occurrencesInDaysFromEndOfMonth = occurrencesInDaysFromEndOfMonth;
    this.lastDay = lastDay;
  }

  public List<Integer> getOccurrencesInDaysFromStartOfMonth()
  {
    return this.occurrencesInDaysFromStartOfMonth;
  }

  /**
   * Days counted back from the end of the month, as positive numbers: 2 is the day before the
   * last.
   */
  public List<Integer> getOccurrencesInDaysFromEndOfMonth()
  {
    return this.occurrencesInDaysFromEndOfMonth;
  }

  /**
   * True when the rule names the last day of the month (LD); null when it does not.
   */
  public Boolean getLastDay()
  {
    return this.lastDay;
  }

  /**
   * Writes days from the start as " 15", days from the end as " 2-", then " LD"; [1, 15], [2]
   * and lastDay give " 1 15 2- LD".
   */
  protected void insertItems(StringBuilder builder)
  {
    if (this.occurrencesInDaysFromStartOfMonth != null)
      for (Integer d : this.occurrencesInDaysFromStartOfMonth)
        builder.append(" ").append(d);
    if (this.occurrencesInDaysFromEndOfMonth != null)
      for (Integer d : this.occurrencesInDaysFromEndOfMonth)
        builder.append(" ").append(d).append("-");
    if (Boolean.TRUE.equals(this.lastDay))
      builder.append(" LD");
  }
}
