/*
 * Canvas that draws one IEvent as a gradient box with a border and its subject, with a tooltip of
 * its times, subject and location. A mouse down selects it and tells its IEventShowContainer,
 * which clears or keeps other selections. A double click is passed to the container too. Layout
 * code reads the box's position from the event's common start and end, while the tooltip uses the
 * event start and end.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import oms.ods.protocol.TextUtils;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class EventShow extends Canvas {
  private IEvent event;

  public int id;

  int row;
  int startColumn;
  int length;
  int index;
  private boolean isSelected;
  IEventShowContainer container;

  /**
   * The common start/end pair drives layout; EventLayoutMap reads these two getters.
   */
  public long getStartTime() {
    return this.getEvent().getCommonStart();
  }

  public long getEndtime() {
    return this.getEvent().getCommonEnd();
  };

  public String getSubject() {
    return this.getEvent().getSubject();
  };

  public EventShow(IEventShowContainer container, IEvent event,
      Composite parent, int style) {
    super(parent, style);

    // The event must not be null, since setEvent builds the tooltip from it at once.
    this.setEvent(event);
    this.container = container;
    // Field initializers run after super returns, so both listener fields are set by this point.
    addPaintListener(mPainterListener);
    addMouseListener(mMouseListener);
  }

  private MouseListener mMouseListener = new MouseListener() {

    @Override
    public void mouseDoubleClick(MouseEvent e) {
      EventShow.this.container.mouseDoubleClick(EventShow.this);
    }

    @Override
    public void mouseDown(MouseEvent e) {
      // A click on a box that is already selected does nothing, so clicking never deselects.
      if (isSelected == false) {
        setSelected(true);
        // Ctrl or Shift adds to the selection; a plain click makes this the only selected event.
        if ((e.stateMask & SWT.CONTROL) != 0
            || (e.stateMask & SWT.SHIFT) != 0) {
          container.addSelected(EventShow.this, true);
        } else {
          container.selected(EventShow.this, true);
        }
      }
    }

    @Override
    public void mouseUp(MouseEvent e) {
    }

  };

  private PaintListener mPainterListener = new PaintListener() {

    @Override
    public void paintControl(PaintEvent e) {
      Rectangle bounds = new Rectangle(0, 0, getBounds().width, getBounds().height);
      GC gc = e.gc;
      gc.setBackground(Res.getColor("calendarEventShowBackground"));
      gc.setForeground(Res.getColor("calendarEventShowForeground"));

      // SWT fills vertically from the foreground colour at the top to the background colour at the
      // bottom.
      gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, true);

      if (isSelected) {
        e.gc.setForeground(Res.getColor("calendarEventSelectForeground"));
        // A selected box gets a 2-pixel border in the select colour.
        e.gc.setLineWidth(2);
      } else {
        e.gc.setForeground(Res.getColor("calendarEventDefaultForeground"));
        e.gc.setLineWidth(1);
      }
      e.gc.drawRectangle(1, 1, bounds.width - 2, bounds.height - 2);

      // 绘制文字
      String subject = getEvent().getSubject();
      e.gc.drawText(subject != null ? subject.trim() : "", 3, 3, true);
    }
  };

  public void setSelected(boolean isSelected) {
    // Redraws only on a real change, and skips a widget that is already disposed.
    if (this.isSelected != isSelected) {
      this.isSelected = isSelected;
      if (!this.isDisposed()) {
        this.redraw();
      }
    }
  }

  public boolean isSelected() {
    return this.isSelected;
  }

  public void setEvent(IEvent event) {
    this.event = event;
    setTip();
  }

  public IEvent getEvent() {
    return event;
  }

  private void setTip() {
    // Times use the default time zone, giving for example "09:00-10:30 Review", with any location
    // on a second line.
    StringBuilder builder = new StringBuilder();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(event.getEventStart());
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    builder.append(dateFormat.format(calendar.getTime()));
    builder.append("-");
    calendar.setTimeInMillis(this.event.getEventEnd());
    builder.append(dateFormat.format(calendar.getTime()));
    builder.append(" ");
    String subject = this.getSubject();
    builder.append(subject != null ? subject : "");

    if (!TextUtils.isEmpty(this.event.getLocation())) {
      builder.append("\r\n");
      builder.append(this.event.getLocation());
    }
    this.setToolTipText(builder.toString());
  }
}
