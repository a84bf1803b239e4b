package unnamed;

/**
 * A page of the menu screen: the widget it shows, the page BACK returns to (null for none) and
 * the labels of the left and right soft keys (null for none).
 */
public final class MenuOverlay {

    public Widget content;
    /**
     * What BACK returns to; the dialog page's parent is set again each time a dialog opens.
     */
    public MenuOverlay parent;
    public String leftKey;
    public String rightKey;

    public MenuOverlay(Widget content, MenuOverlay parent, String leftKey, String rightKey) {
        this.content = content;
        this.parent = parent;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
    }
}
