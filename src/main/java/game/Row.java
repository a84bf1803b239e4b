package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays its children out so their centres lie on their position keys along one axis, centred
 * across the other. Children hold offsets relative to the row.
 */
public class Row extends Widget {

  private Vector children = new Vector();
  private Vector positions = new Vector();
  /** 1 to place children along x, 0 along y. */
  private int alignFlags;
  /** Keeps the bounds the caller set; otherwise the cross extent becomes the largest child's. */
  private boolean fixedSize;

  public Row(int axisFlags, boolean fixedSize) {
    this.alignFlags = axisFlags;
    this.fixedSize = fixedSize;
  }

  public final void add(Widget w, int position) {
    children.addElement(w);
    positions.addElement(new Integer(position));
  }

  public void layout() {
    int n = children.size();
    for (int i = 0; i < n; i++) {
      ((Widget) children.elementAt(i)).layout();
    }
    if (!fixedSize) {
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) children.elementAt(i);
        if ((alignFlags & 1) != 0 && w.bounds.height > bounds.height) bounds.height = w.bounds.height;
        if ((alignFlags & 1) == 0 && w.bounds.width > bounds.width) bounds.width = w.bounds.width;
      }
    }
    for (int i = 0; i < n; i++) {
      Widget w = (Widget) children.elementAt(i);
      int pos = ((Integer) positions.elementAt(i)).intValue();
      if ((alignFlags & 1) != 0) {
        w.bounds.x = (short) (pos - (w.bounds.width >> 1));
        w.bounds.y = (short) (bounds.height - w.bounds.height >> 1);
      } else {
        w.bounds.y = (short) (pos - (w.bounds.height >> 1));
        w.bounds.x = (short) (bounds.width - w.bounds.width >> 1);
      }
    }
  }

  /** Draw each child translated to the row origin. */
  public void paint(Graphics g) {
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Widget w = (Widget) children.elementAt(i);
      w.bounds.x += bounds.x;
      w.bounds.y += bounds.y;
      w.paint(g);
      w.bounds.x -= bounds.x;
      w.bounds.y -= bounds.y;
    }
  }
}
