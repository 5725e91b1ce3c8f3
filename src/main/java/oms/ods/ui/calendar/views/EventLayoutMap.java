/*
 * Places a day's timed events into side-by-side columns. Each event becomes an EventLayoutMapItem
 * whose vertical span is its minutes of the day. Items go into a tree that runs from a header
 * sentinel down to a tailer sentinel, and an item's depth is its column. putEvent links an item
 * under a node whose free range covers its start, then moves an overlapping deeper node under it.
 * setEventsBounds divides the width by the tailer's depth minus one and lets the items set their
 * widgets' bounds.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayDeque;
import java.util.TimeZone;

import oms.ods.ui.calendar.CalendarUtils;

class EventLayoutMap {
  static final public int ONE_DAY_MINUTES = 24 * 60;
  static final public int ONE_MINUTES_MINI_SECOND = 60000;

  private static int computeYpos(long t) {
    // Minute of the day in UTC, since epoch milliseconds are taken modulo one day: 09:30 UTC gives
    // 570.
    int m = (int) ((t / ONE_MINUTES_MINI_SECOND) % ONE_DAY_MINUTES);
    return m;
  }

  EventLayoutMap() {
    header = new EventLayoutMapItem("Header");
    header.setVertical(0, Integer.MAX_VALUE);
    tailer = new EventLayoutMapItem("Tailer");
    tailer.setVertical(0, 0);
    header.addChild(tailer);
  }

  public void setEventsBounds(int start, int width) {
    // With no events the tailer sits at depth 1 and nothing is placed. With depth 4 and width 300
    // there are three 100-pixel columns.
    if (tailer.level <= 1) {
      return;
    }
    header.setEventsBounds(start, width / (tailer.level - 1), width);
  }

  EventLayoutMapItem header;
  EventLayoutMapItem tailer;

  public void putEvent(EventShow event) {
    EventLayoutMapItem item = new EventLayoutMapItem(event.getSubject());
    item.event = event;

    int startY = EventLayoutMap.computeYpos(event.getStartTime());
    int endY = EventLayoutMap.computeYpos(event.getEndtime());

    // An end at exactly midnight maps to 0. If CalendarUtils.isInOneDay accepts the pair in UTC,
    // the end is drawn at the bottom, 1440. A zero-length event at midnight gets 30 minutes.
    if (endY == 0 && event.getStartTime() != event.getEndtime()) {
      if (CalendarUtils.isInOneDay(event.getStartTime(), event.getEndtime(),
          TimeZone.getTimeZone("UTC"))) {
        endY = ONE_DAY_MINUTES;
      }
    } else if (endY == 0 && event.getStartTime() == event.getEndtime()) {
      endY = 30;
    }
    item.setVertical(startY, endY);

    EventLayoutMapItem parent = this.findParent(item);
    parent.addChild(item);

    EventLayoutMapItem child = this.findChild(item);
    parent.out.remove(child);
    item.addChild(child);
  }

  EventLayoutMapItem findParent(EventLayoutMapItem item) {
    // An item starting at or after the end of every direct header child goes straight under the
    // header, as the first column.
    if (item.y1 >= header.freeDown && item.y1 <= header.y2) {
      return header;
    }

    ArrayDeque<EventLayoutMapItem> deque = new ArrayDeque<EventLayoutMapItem>();
    deque.push(header);
    EventLayoutMapItem rt = doFindParent(deque, item);
    if (rt == null) {
      return header;
    }

    return rt;
  }

  EventLayoutMapItem doFindParent(ArrayDeque<EventLayoutMapItem> deque,
      EventLayoutMapItem item) {
    if (deque.isEmpty()) {
      return null;
    }

    EventLayoutMapItem rt = null;
    ArrayDeque<EventLayoutMapItem> nextLevel = new ArrayDeque<EventLayoutMapItem>();
    while (!deque.isEmpty()) {
      EventLayoutMapItem child = deque.poll();
      if (child == null) {
        continue;
      }

      if (item.y1 >= child.freeDown && item.y1 <= child.y2) {
        rt = child;
        break;
      }
      for (EventLayoutMapItem c : child.out) {
        nextLevel.push(c);
      }
    }

    if (rt == null) {
      return doFindParent(nextLevel, item);
    }

    return rt;
  }

  EventLayoutMapItem findChild(EventLayoutMapItem item) {
    EventLayoutMapItem rt = tailer;
    for (EventLayoutMapItem child : header.out) {
      EventLayoutMapItem c = child.findChild(item);
      if (c != null) {
        rt = c;
        break;
      }
    }
    return rt;
  }

  void dump() {

  }

}
