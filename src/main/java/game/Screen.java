package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of widgets kept in the order they were added: each is centred on its position key along
 * the page's axis and centred across it, inside the page's bounds.
 */
public class Screen extends Component {

  private Vector widgets = new Vector();
  private Vector positions = new Vector();
  /** 1 to place widgets along x, 0 along y. */
  private int alignFlags;
  /** Keeps the bounds; otherwise the cross extent becomes the largest widget's. */
  private boolean fixedSize;

  public Screen(int axisFlags, boolean fixedSize) {
    this.alignFlags = axisFlags;
    this.fixedSize = fixedSize;
  }

  public final void clearWidgets() {
    widgets.removeAllElements();
    positions.removeAllElements();
  }

  public final void addWidget(Widget w, int position) {
    widgets.addElement(w);
    positions.addElement(new Integer(position));
  }

  public final Widget getWidget(int index) {
    // The index counts in add order; an index out of range throws from Vector.elementAt.
    return (Widget) widgets.elementAt(index);
  }

  public void layout() {
    relayout();
  }

  /** Lays out each widget, then places it. */
  public void relayout() {
    // Unlike Row, the page's own x, y is the origin, so the widgets hold screen coordinates and
    // paint draws them untranslated.
    Row.place(widgets, positions, bounds, alignFlags, fixedSize, bounds.x, bounds.y);
  }

  public void paint(Graphics g) {
    for (int i = 0; i < widgets.size(); i++) {
      ((Widget) widgets.elementAt(i)).paint(g);
    }
  }
}
