/*
 * Node of the tree EventLayoutMap uses for column layout. y1 and y2 are minutes of the day, level
 * is the depth with the header at 0, and out holds the children. freeDown is where the node's
 * range becomes free for a new child. setLevel keeps children below their parents, and
 * setEventsBounds turns depth into an x position.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

class EventLayoutMapItem {

  EventShow event;
  int x1;
  int x2;
  int y1;
  int y2;

  List<EventLayoutMapItem> out;
  int level;
  int freeDown;

  EventLayoutMapItem(String name) {
    this.name = name;
    this.out = new ArrayList<EventLayoutMapItem>();
    this.level = 0;
  }

  private String name;

  boolean isHeader() {
    if (level == 0) {
      return true;
    }
    return false;
  }

  boolean isTailer() {
    return out.isEmpty();
  }

  void setVertical(int up, int down) {
    this.y1 = up;
    // Spans shorter than 30 minutes are stretched to 30 unless the end is 0: (540, 560) becomes
    // (540, 570).
    if (down - up < 30 && down != 0) {
      this.y2 = y1 + 30;
    } else {
      this.y2 = down;
    }

    this.freeDown = y1;
  }

  void addChild(EventLayoutMapItem item) {
    this.out.add(item);
    item.setLevel(this.level + 1);
    // freeDown grows only for a child that lands exactly one level down, because setLevel never
    // lowers an existing deeper level.
    if (this.freeDown < item.y2 && item.level == level + 1) {
      this.freeDown = item.y2;
    }
  }

  void setLevel(int level) {
    if (level <= this.level) {
      return;
    }

    this.level = level;

    for (EventLayoutMapItem item : this.out) {
      item.setLevel(level + 1);
    }
  }

  EventLayoutMapItem findChild(EventLayoutMapItem item) {
    EventLayoutMapItem rt = null;
    do {
      // Matches a node whose span contains the item's start and which is deeper than the item,
      // searching depth first.
      if (!(item.y1 < this.y1 || item.y1 > this.y2 || item.level >= this.level)) {
        rt = this;
        break;
      }

      for (EventLayoutMapItem child : this.out) {
        EventLayoutMapItem p = child.findChild(item);
        if (p != null) {
          rt = p;
          break;
        }
      }
    } while (false);
    return rt;
  }

  public void setEventsBounds(int start, int width, int whole) {
    if (event != null) {
      int x = start + ((level - 1) * width);
      int y = y1;
      int w;
      // When the first child is a leaf, the box stretches to the right edge. With start 0, width
      // 100, whole 300 and level 2, this gives x 100 and w 200.
      if (this.out.get(0).isTailer()) {
        w = whole - ((level - 1) * width);
      } else {
        w = width;
      }
      int h = y2 - y1;
      event.setBounds(x, y, w, h);
    }
    for (EventLayoutMapItem item : this.out) {
      item.setEventsBounds(start, width, whole);
    }
  }

}
