package unnamed;

/**
 * Scrollable text panel: a text area with an 8-pixel scroll bar on its right.
 */
public final class TextPanel extends LayoutContainer {
    public TextDialog content;
    public ScrollBar scrollBar;

    /**
     * The text area takes the screen width minus the 8-pixel bar column on the right.
     */
    public TextPanel() {
        super(1);
        this.content = new TextDialog();
        // Orientation 2 is not 1, so the bar draws vertically.
        this.scrollBar = new ScrollBar(2);
        super.addChild(this.content, (BaseCanvas.screenWidth - 8) / 2);
        super.addChild(this.scrollBar, BaseCanvas.screenWidth - 4);
        this.scrollBar.bounds.width = 8;
    }

    public final void arrange() {
        // The text area leaves the 8-pixel bar column on the right.
        this.content.bounds.width = (short)(this.bounds.width - 8);
        this.content.bounds.height = this.bounds.height;
        this.scrollBar.bounds.width = 8;
        this.scrollBar.bounds.height = this.bounds.height;
        // Children are positioned before layout() so the text wraps at the width just set.
        super.arrange();
        this.content.layout();
        // The bar range comes from the laid-out text, so the text must be laid out first.
        this.scrollBar.total = this.content.textBounds.height;
        this.scrollBar.visibleLength = this.bounds.height;
    }

    public final boolean handleKeys(int keys, int value) {
        final boolean used = super.handleKeys(keys, value);
        // Keeps the bar in step with the text after each key.
        this.scrollBar.setOffset(-this.content.scrollY);
        return used;
    }
}
