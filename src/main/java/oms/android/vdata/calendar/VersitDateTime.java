package oms.android.vdata.calendar;

/**
 * The end date of a vCalendar 1.0 rule, kept as written, e.g. "20101231T000000Z".
 */
public class VersitDateTime
{
  private String dateTime;

  public VersitDateTime(String dateTime)
  {
    this.dateTime = dateTime;
  }

  public String getDateTime()
  {
    return this.dateTime;
  }

  public String toString()
  {
    return this.dateTime;
  }
}
