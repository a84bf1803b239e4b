package game;

import javax.microedition.lcdui.Graphics;

/**
 * A menu entry: wraps its content widget and paints it cut down to the item's bounds. Selectable
 * items can be chosen; an item made with a target opens that component when chosen.
 */
public final class Item extends Widget {

  public boolean selectable = false;
  public Component target = null;
  public Rect clipBounds = new Rect(0, 0, 0, 0);
  public Rect savedBounds;

  /** Wrapped content widget (always set before paint). */
  public Widget content;

  public Item(boolean selectable) {
    this.selectable = selectable;
  }

  /** A selectable item that opens target. */
  public Item(Component target) {
    this.target = target;
    this.selectable = true;
  }

  /** Mirror content size exactly. */
  public final void layout() {
    content.layout();
    bounds.width = content.bounds.width;
    bounds.height = content.bounds.height;
  }

  /** Paint content with its bounds intersected with these bounds. */
  public final void paint(Graphics g) {
    // content's bounds are swapped for the clip only while it paints and are restored afterwards.
    // clipBounds is reused on every paint, so content must not keep it.
    savedBounds = content.bounds;
    clipBounds.x = (short) (bounds.x + content.bounds.x);
    clipBounds.y = (short) (bounds.y + content.bounds.y);
    // Item x 20, width 100 and content x 10, width 150 give clip x 30 and right edge min(180, 120)
    // = 120, so width 90.
    int x2 = clipBounds.x + content.bounds.width;
    int x3 = bounds.x + bounds.width;
    int w = x2 < x3 ? x2 : x3;
    clipBounds.width = (short) (w - clipBounds.x);
    int y2 = clipBounds.y + content.bounds.height;
    int y3 = bounds.y + bounds.height;
    int h = y2 < y3 ? y2 : y3;
    clipBounds.height = (short) (h - clipBounds.y);
    content.bounds = clipBounds;
    content.paint(g);
    content.bounds = savedBounds;
  }
}
