package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of MenuItems centred in its bounds; the first row is usually a title that cannot
 * be selected. UP/DOWN move the selection over the shown selectable rows, FIRE/5 or the left soft
 * key (bit 512) choose the selected one.
 */
public class GameMenu extends MenuComponent {

    public Vector items = new Vector();
    public int selectedIndex = -1;
    /** Pixels between rows; none in the in-game menu, whose height is its rows' font heights. */
    public int gap = 0;

    public final void add(MenuItem item) {
        items.addElement(item);
    }

    public final MenuItem getSelected() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return null;
        return (MenuItem) items.elementAt(selectedIndex);
    }

    private boolean canSelect(int i) {
        MenuItem item = (MenuItem) items.elementAt(i);
        return item.selectable && !item.hidden;
    }

    /** Stacks the shown rows from the top of the bounds, each centred across it. */
    public void layout() {
        int y = bounds.y;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.hidden) continue;
            item.layout();
            // Each row is centred across the menu width; rows wider than the menu get a negative
            // offset.
            item.bounds.x = (short) (bounds.x + (bounds.width - item.bounds.width) / 2);
            item.bounds.y = (short) y;
            y += item.bounds.height + gap;
        }
        // Rows may have been hidden since the last layout, so the selection is checked again.
        update();
    }

    /** Keeps the selection on a shown selectable row, the first one when it is on none. */
    public void update() {
        if (selectedIndex >= 0 && selectedIndex < items.size() && canSelect(selectedIndex)) return;
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (canSelect(i)) {
                selectedIndex = i;
                return;
            }
        }
    }

    private void move(int step) {
        int n = items.size();
        for (int k = 1; k <= n; k++) {
            // The double modulo keeps the index in 0..n-1 for negative steps: step -1 from row 0
            // of five gives row 4. After n tries with nothing selectable, the selection stays
            // where it was.
            int i = ((selectedIndex + step * k) % n + n) % n;
            if (canSelect(i)) {
                selectedIndex = i;
                return;
            }
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.hidden) continue;
            // The arrows sit 3 pixels outside the selected row, centred on its height; rightArrow
            // is drawn whenever leftArrow is set.
            if (i == selectedIndex) {
                if (MenuScreen.leftArrow != null) {
                    MenuScreen.leftArrow.draw(g, 0, item.bounds.x - MenuScreen.leftArrow.getWidth(0) - 3, item.bounds.y + (item.bounds.height - MenuScreen.leftArrow.getHeight(0)) / 2);
                    MenuScreen.rightArrow.draw(g, 0, item.bounds.x + item.bounds.width + 3, item.bounds.y + (item.bounds.height - MenuScreen.rightArrow.getHeight(0)) / 2);
                }
            }
            item.paint(g);
        }
    }

    public boolean handleKeys(int keys, int value) {
        // Fixes the selection first, so a row hidden since the last layout is never acted on.
        update();
        // UP is tested before DOWN, so holding both moves up.
        if ((keys & 1) != 0) {
            move(-1);
            return true;
        }
        if ((keys & 8) != 0) {
            move(1);
            return true;
        }
        // 528 is 16 | 512, FIRE/5 or the left soft key; with nothing selected the key is not
        // consumed.
        if ((keys & 528) != 0 && selectedIndex != -1) {
            if (listener != null) listener.actionPerformed(this, getSelected());
            return true;
        }
        return false;
    }
}
