package unnamed;

import javax.microedition.lcdui.Graphics;

/** One row of a GameMenu: its child widget is drawn at the row; hidden set means the row is not shown. */
public final class MenuItem extends Widget {

    public Widget child;
    public boolean selectable;
    /** Hidden: the menu skips the row in layout, paint and selection. */
    public boolean hidden = false;

    public MenuItem(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Takes the child's size so the menu can stack its rows; with no child the bounds keep their
     * old size.
     */
    public final void layout() {
        if (child == null) return;
        child.layout();
        bounds.width = child.bounds.width;
        bounds.height = child.bounds.height;
    }

    public final void paint(Graphics g) {
        if (child == null) return;
        // The child is moved to the row's position on every paint, so animating the row's bounds
        // moves what is drawn.
        child.bounds.x = bounds.x;
        child.bounds.y = bounds.y;
        child.paint(g);
    }
}
