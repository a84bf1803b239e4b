package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays its children side by side along one axis, each taking the extent it was added with and
 * the panel's full size across. Children hold offsets relative to the panel.
 */
public class Panel extends Component {

  private Vector children = new Vector();
  private Vector extents = new Vector();
  /** 1 to place children along x, 0 along y. */
  private int alignFlags;

  public Panel(int axisFlags) {
    this.alignFlags = axisFlags;
  }

  public final void addChild(Widget w, int extent) {
    children.addElement(w);
    // Vector holds objects only, so the extent is boxed.
    extents.addElement(new Integer(extent));
  }

  public void layout() {
    // Children are placed but their own layout is not run.
    layoutChildren();
  }

  public void layoutChildren() {
    // Positions run from 0 relative to the panel: extents 80 and 80 along x give x 0 and 80.
    // Nothing checks that the total fits.
    int pos = 0;
    for (int i = 0; i < children.size(); i++) {
      Widget w = (Widget) children.elementAt(i);
      int extent = ((Integer) extents.elementAt(i)).intValue();
      if ((alignFlags & 1) != 0) {
        w.bounds.x = (short) pos;
        w.bounds.y = 0;
        w.bounds.width = (short) extent;
        w.bounds.height = bounds.height;
      } else {
        w.bounds.y = (short) pos;
        w.bounds.x = 0;
        w.bounds.height = (short) extent;
        w.bounds.width = bounds.width;
      }
      pos += extent;
    }
  }

  /** Hook run after the content scrolled; does nothing here. */
  public void scroll() {}

  /** Panels never respond to touch. */
  public boolean handleTouch(int x, int y) {
    return false;
  }

  /** Draw each child translated to the panel origin. */
  public void paint(Graphics g) {
    Row.paintAt(g, children, bounds);
  }
}
