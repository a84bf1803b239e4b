package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** LayoutContainer — generic alignment widget. Children are added
 *  with a "position key" (an integer alignment reference). The
 *  container arranges children so their *centers* lie on the
 *  position key along the chosen axis, and centered (along the
 *  perpendicular) within the container's extent.
 *
 *  Lifecycle: paint() walks children; update() relays out. */
public class LayoutContainer extends Panel {

  private Vector children;
  private Vector positions;
  /** Layout axis: bit 1 set = each child's center.x = position key,
   *  centered vertically; clear = each child's center.y = position
   *  key, centered horizontally. */
  private int alignFlags;

  /** @param axisFlags 1 to place children along x, 0 along y. */
  public LayoutContainer(int axisFlags) {
    this.alignFlags = axisFlags;
    children = new Vector();
    positions = new Vector();
    // Both dimensions start at zero until arrange grows them.
    bounds.height = 0;
    bounds.width = 0;
  }

  /** Re-layout all children after one of them changes size. */
  public void update() {
    for (int i = 0; i < children.size(); i++) {
      Widget w = (Widget) children.elementAt(i);
      w.layout();
    }
    // arrange needs the sizes from each child's layout() first, so the order matters.
    arrange();
  }

  /** Hook for subclasses; does nothing here. */
  public void close() {}

  /** Add a child at the given position key. */
  public final void addChild(Widget w, int position) {
    children.addElement(w);
    // positions stays index-parallel to children; both vectors only ever grow.
    positions.addElement(new Integer(position));
  }

  /** Position children: keep each one centered at its position key
   *  along alignFlags-axis and centered within the container's
   *  perpendicular extent. */
  public void arrange() {
    int n = children.size();
    if ((alignFlags & 1) != 0) {
      // The perpendicular extent is rebuilt from scratch as the tallest child, so children that
      // shrink also shrink the container.
      bounds.height = 0;
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) children.elementAt(i);
        if (w.bounds.height > bounds.height) bounds.height = w.bounds.height;
      }
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) children.elementAt(i);
        int pos = ((Integer) positions.elementAt(i)).intValue();
        w.bounds.x = (short) (pos - (w.bounds.width >> 1));
        // The shift applies to the difference, so the child is centred within the container's
        // height.
        w.bounds.y = (short) (bounds.height - w.bounds.height >> 1);
      }
    } else {
      bounds.width = 0;
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) children.elementAt(i);
        if (w.bounds.width > bounds.width) bounds.width = w.bounds.width;
      }
      for (int i = 0; i < n; i++) {
        Widget w = (Widget) children.elementAt(i);
        int pos = ((Integer) positions.elementAt(i)).intValue();
        w.bounds.y = (short) (pos - (w.bounds.height >> 1));
        w.bounds.x = (short) (bounds.width - w.bounds.width >> 1);
      }
    }
  }

  /** Draw each child translated to the container origin. */
  public void paint(Graphics g) {
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Widget w = (Widget) children.elementAt(i);
      // Children hold offsets relative to the container; they are moved to absolute coordinates
      // only while painting and then moved back.
      w.bounds.x += bounds.x;
      w.bounds.y += bounds.y;
      w.paint(g);
      w.bounds.x -= bounds.x;
      w.bounds.y -= bounds.y;
    }
  }

  /** Containers take no keys. */
  public boolean handleKeys(int keys, int value) {
    return false;
  }
}
