package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items stacked inside the menu's bounds; hidden items take no room and headings
 * (items that are not selectable) are skipped by the selection.
 */
public class Menu extends Component {

  public Vector items = new Vector();
  /** Index in items of the selected item, -1 for none. */
  public int selected = -1;

  public final void add(Item item) {
    items.addElement(item);
  }

  public final Item getSelected() {
    // Out-of-range indexes, including -1, give null.
    if (selected < 0 || selected >= items.size()) return null;
    return (Item) items.elementAt(selected);
  }

  /** Resets the selection to the first selectable item; the items stay. */
  public final void selectFirst() {
    // Starting from -1 makes move(1) look at index 0 first.
    selected = -1;
    move(1);
  }

  /** Moves the selection by step (1 or -1) to the next visible selectable item, wrapping. */
  public final void move(int step) {
    int n = items.size();
    int i = selected;
    // At most n tries; with no visible selectable item the selection stays unchanged.
    for (int k = 0; k < n; k++) {
      i = (i + step + n) % n;
      if (i < 0) i = n - 1;
      Item item = (Item) items.elementAt(i);
      if (item.selectable && !item.hidden) {
        selected = i;
        return;
      }
    }
  }

  /** Gives each visible item an equal slot of the height, centred in it and across the width. */
  public void layout() {
    int visible = 0;
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.elementAt(i);
      if (item.hidden) continue;
      item.layout();
      visible++;
    }
    // With nothing visible nothing is placed, which also avoids dividing by zero.
    if (visible == 0) return;
    // 200 px over 3 items gives slots of 66; the 2 px left over stay empty at the bottom. An item
    // taller than its slot gets a negative offset and overlaps its neighbours.
    int slot = bounds.height / visible;
    int y = bounds.y;
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.elementAt(i);
      if (item.hidden) continue;
      item.bounds.x = (short) (bounds.x + (bounds.width - item.bounds.width) / 2);
      item.bounds.y = (short) (y + (slot - item.bounds.height) / 2);
      y += slot;
    }
  }

  public void paint(Graphics g) {
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.elementAt(i);
      if (!item.hidden) item.paint(g);
    }
  }
}
