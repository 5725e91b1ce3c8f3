package oms.android.vdata.calendar;

/**
 * One vCalendar 1.0 repeat rule: its kind (repeat type 0 daily, 1 weekly, 2 monthly by position,
 * 3 monthly by day, 4 yearly by month, 5 yearly by day), interval, items, and either a number of
 * times or an end date.
 */
public abstract class VersitRecurrence
{
  private static final String[] TYPE_NAMES = { "D", "W", "MP", "MD", "YM", "YD" };

  private Integer interval;
  private Integer duration;
  private VersitDateTime endDate;
  private int repeatType;

  /**
   * @param interval every how many days, weeks, months or years; null or below 1 is written as 1
   * @param positiveTimes how many times; 0 or null means no count ("#0", for ever, unless an
   *        end date is given)
   * @param endDate the last date, or null
   */
  public VersitRecurrence(Integer interval, Integer positiveTimes, VersitDateTime endDate)
  {
    this.interval = interval;
    this.duration = positiveTimes;
    this.endDate = endDate;
  }

  public Integer getInterval()
  {
    return this.interval;
  }

  /**
   * The number of times ("#n"), or null when the rule gave none.
   */
  public Integer getDuration()
  {
    return this.duration;
  }

  public VersitDateTime getEndDate()
  {
    return this.endDate;
  }

  public int getRepeatType()
  {
    return this.repeatType;
  }

  protected void setRepeatType(int repeatType)
  {
    this.repeatType = repeatType;
  }

  /**
   * Appends the rule's items, each after a space.
   */
  protected abstract void insertItems(StringBuilder builder);

  /**
   * The rule as vCalendar 1.0 text, e.g. "D1 #5", "W2 MO WE 20101231T000000Z" or "MD1 15 #0".
   * A count above 0 wins over an end date; with neither, "#0" is written.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder(TYPE_NAMES[this.repeatType]);
    builder.append(this.interval == null || this.interval < 1 ? 1 : this.interval);
    insertItems(builder);
    if (this.duration != null && this.duration > 0)
      builder.append(" #").append(this.duration);
    else if (this.endDate != null)
      builder.append(" ").append(this.endDate);
    else
      builder.append(" #0");
    return builder.toString();
  }
}
