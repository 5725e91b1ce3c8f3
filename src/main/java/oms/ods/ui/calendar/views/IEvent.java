/*
 * Event data the day views read: a subject, a location, a full-day flag and two start/end pairs.
 */
package oms.ods.ui.calendar.views;

public interface IEvent {
  public int getEventId();

  public String getSubject();

  public long getCommonStart();

  public long getCommonEnd();

  public boolean isDayEvent();

  public String getLocation();

  public long getEventStart();

  public long getEventEnd();
}
