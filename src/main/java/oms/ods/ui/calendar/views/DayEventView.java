/*
 * Shows full-day events as a vertically scrolling stack of rows. Each IEvent becomes an EventShow
 * placed on the inner composite comp, and DayViewEventLayout sizes and positions those as 20-pixel
 * rows. Clicks come back through the IEventShowContainer methods. A selection here is mirrored
 * into a partner container and reported once to the owning calendar view.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class DayEventView extends ScrolledComposite implements IEventShowContainer {
  /* package attribute */ICalendarView calendarView;
  private List<EventShow> mEvents;

  public DayEventView(List<IEvent> events, ICalendarView v, Composite parent,
          int style) {
    super(parent, SWT.V_SCROLL);
    calendarView = v;
    mEvents = new ArrayList<EventShow>();
    this.setLayout(new FormLayout());
    this.setExpandHorizontal(true);
    this.setExpandVertical(true);

    // comp must exist before refresh, because refresh creates the EventShow children on it and
    // measures it.
    comp = new Composite(this, SWT.NONE);
    FormData data = new FormData();
    data.left = new FormAttachment(0, -1);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 0);
    data.height = 1;
    data.width = 1;
    comp.setLayoutData(data);
    comp.setBackground(Res.getColor("calendarDayEventViewBackground"));
    comp.setLayout(new DayViewEventLayout());

    refresh(events);
    this.setContent(comp);

    this.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  /**
   * Disposes the previous widgets before building new ones, and a null list leaves the view empty.
   * The minimum size is recomputed so the scroll range follows the row count.
   */
  void refresh(List<IEvent> events) {
    for (EventShow e : mEvents) {
      e.dispose();
    }

    mEvents.clear();
    if (events != null) {
      for (IEvent e : events) {
        EventShow s = new EventShow(this, e, this.comp, SWT.NONE);
        mEvents.add(s);
      }
    }

    this.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    this.comp.layout();
  }

  Composite comp;

  class DayViewEventLayout extends Layout {

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint,
        boolean flushCache) {

      // Height is 20 pixels per event plus 10, so 3 events give 70; the width is left to the
      // parent.
      int h = mEvents.size() * 20;
      return new Point(SWT.DEFAULT, h + 10);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
      int h = 20;
      int x = 3;
      // Rows are inset 3 pixels on each side: a 200-pixel-wide composite gives rows 194 wide at x
      // 3 and y 0, 20, 40.
      int w = composite.getBounds().width - x * 2;
      int i = 0;
      for (EventShow e : mEvents) {
        e.setBounds(x, i * h, w, h);
        ++i;
      }
      return;
    }

  }

  public void mouseDoubleClick(EventShow event) {
    this.calendarView.doubleClicked(event);
  }

  private IEventShowContainer parter;

  /**
   * forward is true only for a click in this view. The partner is called with false so it clears
   * its own selection without calling back, and the calendar view is told once.
   */
  public void selected(EventShow eventShow, boolean forward) {
    for (EventShow e : mEvents) {
      if (eventShow != e) {
        e.setSelected(false);
      }
    }

    if (forward && parter != null) {
      parter.selected(eventShow, false);
    }

    if (forward) {
      calendarView.selectionChange();
    }

  }

  public void addSelected(EventShow eventShow, boolean forward) {
    if (forward && parter != null) {
      parter.addSelected(eventShow, false);
    }

    if (forward) {
      calendarView.selectionChange();
    }
  }

  public void setParter(IEventShowContainer parter) {
    this.parter = parter;
  }

  @Override
  public EventShow[] getSelection() {
    ArrayList<EventShow> events = new ArrayList<EventShow>();
    for (EventShow e : this.mEvents) {
      if (e.isSelected()) {
        events.add(e);
      }
    }
    return events.toArray(new EventShow[events.size()]);
  }

}
