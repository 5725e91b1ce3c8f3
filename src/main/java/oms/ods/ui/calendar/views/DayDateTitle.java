/*
 * Push-style date header for a day column: it gives the inherited button a grey resting colour and
 * a light-yellow hover and selected colour. It also keeps a date and a current-day flag that
 * callers set and read back.
 */
package oms.ods.ui.calendar.views;

import oms.ods.ui.ODSButton;

import org.eclipse.swt.widgets.Composite;

public class DayDateTitle extends ODSButton {
  public DayDateTitle(Composite parent, int style) {
    super(parent, style);

    this.setDefaultTop(Operator.getColor(0xC0, 0xC0, 0xC0));
    this.setDefaultBottom(Operator.getColor(0xC0, 0xC0, 0xC0));

    this.setHoveredTop(Operator.getColor(0xff, 0xff, 0x80));
    this.setHoveredBottom(Operator.getColor(0xff, 0xff, 0x80));

    this.setSelectedTop(Operator.getColor(0xff, 0xff, 0x80));
    this.setSelectedBottom(Operator.getColor(0xff, 0xff, 0x80));
  }

  private long date;
  private String text;
  private boolean current;

  public void setDate(long date) {
    this.date = date;
  }

  public long getDate() {
    return date;
  }

  public void setCurrent(boolean current) {
    this.current = current;
  }

  public boolean isCurrent() {
    return this.current;
  }

}
