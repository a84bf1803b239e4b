package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays its children out so their centres lie on their position keys along one axis, centred
 * across the other. Children hold offsets relative to the row.
 */
public class Row extends Widget {

  /**
   * Parallel to positions: entry i there is the key of child i here, and add keeps the two in
   * step.
   */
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
    // Origin 0, 0 leaves each child's bounds as offsets from the row; paintAt adds the row's x, y
    // only while drawing.
    place(children, positions, bounds, alignFlags, fixedSize, 0, 0);
  }

  /**
   * Lays out each widget, then centres it on its position along the axis and across it, offset
   * by the origin. Unless fixedSize, the cross extent first grows to the largest widget's.
   */
  static void place(Vector widgets, Vector positions, Rect bounds, int alignFlags, boolean fixedSize,
      int originX, int originY) {
    int n = widgets.size();
    for (int i = 0; i < n; i++) {
      ((Widget) widgets.elementAt(i)).layout();
    }
    if (!fixedSize) {
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) widgets.elementAt(i);
        if ((alignFlags & 1) != 0 && w.bounds.height > bounds.height) bounds.height = w.bounds.height;
        if ((alignFlags & 1) == 0 && w.bounds.width > bounds.width) bounds.width = w.bounds.width;
      }
    }
    for (int i = 0; i < n; i++) {
      Widget w = (Widget) widgets.elementAt(i);
      int pos = ((Integer) positions.elementAt(i)).intValue();
      if ((alignFlags & 1) != 0) {
        // Position 50 and width 20 give x = origin + 40, so the child spans 40 to 60.
        w.bounds.x = (short) (originX + pos - (w.bounds.width >> 1));
        // Subtraction binds before the shift, so this is (row height - child height) / 2; a
        // 40-high row and a 10-high child give 15.
        w.bounds.y = (short) (originY + (bounds.height - w.bounds.height >> 1));
      } else {
        w.bounds.y = (short) (originY + pos - (w.bounds.height >> 1));
        w.bounds.x = (short) (originX + (bounds.width - w.bounds.width >> 1));
      }
    }
  }

  /** Draw each child translated to the row origin. */
  public void paint(Graphics g) {
    paintAt(g, children, bounds);
  }

  /** Draws each child, whose bounds are offsets, translated to the origin. */
  static void paintAt(Graphics g, Vector children, Rect origin) {
    for (int i = 0; i < children.size(); i++) {
      Widget w = (Widget) children.elementAt(i);
      // Each child is moved to the row's origin only for its paint and moved back after, so its
      // bounds stay offsets between paints.
      w.bounds.x += origin.x;
      w.bounds.y += origin.y;
      w.paint(g);
      w.bounds.x -= origin.x;
      w.bounds.y -= origin.y;
    }
  }
}
