/*
 * Builds a single-day calendar: a date title, a strip of full-day events below it, and underneath
 * a scrolled area with a 60-pixel time ruler beside the timed-event grid. refresh asks the
 * IEventLoader for the day's events, splits them by isDayEvent and hands each group to its own
 * container. The two containers are linked as partners so that a selection in one clears the
 * other. Selection changes and double clicks go on to the registered IViewEventsListener. Selected
 * start and end come from the grid as offsets and are turned into absolute times here.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.ods.res.Res;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class DayView extends Composite implements ICalendarViewOperation,
    ICalendarView {
  DayDateTitle title;
  DayEventView dayEvent;
  OneDayView dayView;
  IEventLoader mEventLoader;
  /**
   * Date of the last refresh; getSelectedStart and getSelectedEnd add the grid's offsets to its
   * day start.
   */
  private long currentDate;
  IViewEventsListener mViewEventsListener;

  public DayView(long date, IEventLoader eventLoader, Composite parent,
      int style) {
    super(parent, style);

    mEventLoader = eventLoader;
    this.setBackground(Res.getColor("calendarDayViewBackground"));

    FormLayout formLayout = new FormLayout();
    this.setLayout(formLayout);

    this.title = new DayDateTitle(this, SWT.PUSH);
    FormData data = new FormData();
    // The title and the full-day strip start 60 pixels in, lining up with the grid beside the
    // 60-pixel time ruler.
    data.left = new FormAttachment(0, 60);
    data.right = new FormAttachment(100, 0);
    data.height = 20;
    this.title.setLayoutData(data);

    // Created empty; the refresh at the end of the constructor fills it.
    this.dayEvent = new DayEventView(null, this, this, SWT.PUSH);
    data = new FormData();
    data.left = new FormAttachment(0, 60);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(title, 0, SWT.DEFAULT);
    data.height = 60;
    this.dayEvent.setLayoutData(data);

    ScrolledComposite scrolledComposite = new ScrolledComposite(this,
        SWT.V_SCROLL);
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(dayEvent, 0, SWT.DEFAULT);
    data.bottom = new FormAttachment(100, 0);
    scrolledComposite.setLayoutData(data);

    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    Composite comp = new Composite(scrolledComposite, SWT.NONE);
    comp.setLayout(new FormLayout());

    TimeSlide ts = new TimeSlide(comp, SWT.NONE);
    data = new FormData();
    data.width = 60;
    data.top = new FormAttachment(0, 0);
    data.bottom = new FormAttachment(100, 0);
    // 24 * 60 = 1440 pixels, one per minute of the day, for both the ruler and the grid.
    data.height = 24 * 60;
    ts.setLayoutData(data);
    ts.setBackground(Res.getColor("calendarTimeSlideBackground"));

    dayView = new OneDayView(null, this, comp, SWT.NONE);
    data = new FormData();
    data.left = new FormAttachment(ts, 0, SWT.DEFAULT);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 0);
    data.bottom = new FormAttachment(100, 0);
    data.height = 24 * 60;
    data.width = 300;
    dayView.setLayoutData(data);

    this.dayEvent.setParter(dayView);
    this.dayView.setParter(dayEvent);

    scrolledComposite.setContent(comp);
    // The minimum size keeps the 1440-pixel content at full height, so the area scrolls instead of
    // squeezing it.
    scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    this.refresh(date);
    this.currentDate = date;
  }

  public void refresh(long date) {
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.setTimeInMillis(date);

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");

    if (!title.isDisposed()) {
      this.title.setText(dateFormat.format(currentCalendar.getTime()));
      this.title.redraw();
    }

    int year = currentCalendar.get(Calendar.YEAR);
    int month = currentCalendar.get(Calendar.MONTH);
    int day = currentCalendar.get(Calendar.DAY_OF_MONTH);

    // The range runs from local midnight of the given day to the next midnight, found by adding a
    // calendar day, so a daylight-saving day spans 23 or 25 hours.
    Calendar firstDayCalednar = Calendar.getInstance();
    firstDayCalednar.set(year, month, day, 0, 0, 0);
    firstDayCalednar.set(Calendar.MILLISECOND, 0);

    long start = firstDayCalednar.getTimeInMillis();
    firstDayCalednar.add(Calendar.DAY_OF_YEAR, 1);
    long end = firstDayCalednar.getTimeInMillis();
    // A null result leaves both containers empty.
    IEvent[] events = mEventLoader.loadEvent(start, end);

    List<IEvent> tmpInDayEvents = new ArrayList<IEvent>();
    List<IEvent> tmpFullDayEvents = new ArrayList<IEvent>();

    if (events != null) {
      for (IEvent e : events) {
        if (e.isDayEvent()) {
          tmpFullDayEvents.add(e);
        } else {
          tmpInDayEvents.add(e);
        }
      }
    }

    dayEvent.refresh(tmpFullDayEvents);
    dayView.refresh(tmpInDayEvents);

    this.layout();

    currentDate = date;
  }

  public void release() {
    this.dispose();
  }

  public void deselectAll() {
  }

  /**
   * Full-day selections come first, then timed ones.
   */
  public List<IEvent> getSelection() {
    EventShow[] e1 = dayEvent.getSelection();
    EventShow[] e2 = dayView.getSelection();
    List<IEvent> events = new ArrayList<IEvent>(e1.length + e2.length);
    for (EventShow e : e1) {
      events.add(e.getEvent());
    }
    for (EventShow e : e2) {
      events.add(e.getEvent());
    }
    return events;
  }

  public void selectAll() {
  }

  public void setListener(IViewEventsListener listener) {
    mViewEventsListener = listener;
  }

  /**
   * Called by either container after a click-driven selection; with no listener set it does
   * nothing.
   */
  public void selectionChange() {
    if (mViewEventsListener != null) {
      mViewEventsListener.selection();
    }
  }

  public void changeView(int viewType, long date) {
    // not supported
  }

  public void doubleClicked(EventShow event) {
    if (mViewEventsListener != null) {
      mViewEventsListener.doubleClicked(event);
    }
  }

  @Override
  public Long getSelectedEnd() {
    Long endOffset = dayView.getSelectedEnd();
    if (endOffset != null) {
      long dayStart = CalendarUtils.getCurrentStartTime(currentDate);
      return dayStart + endOffset;
    }
    return null;
  }

  /**
   * Returns null when the grid has no selection. Otherwise it adds the grid's offset to the start
   * time CalendarUtils gives for currentDate.
   */
  @Override
  public Long getSelectedStart() {
    Long startOffset = dayView.getSelectedStart();
    if (startOffset != null) {
      long dayStart = CalendarUtils.getCurrentStartTime(currentDate);
      return dayStart + startOffset;
    }
    return null;
  }

}
