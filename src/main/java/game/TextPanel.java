package game;

public final class TextPanel extends Panel
{
    public TextArea textArea;
    public ScrollBar scrollBar;

    /**
     * The text area takes the screen width minus the 8-pixel scroll bar column on the right.
     */
    public TextPanel() {
        super(1);
        this.textArea = new TextArea();
        // Any orientation but 1 is vertical.
        this.scrollBar = new ScrollBar(2);
        super.addChild(this.textArea, Game.width - 8);
        super.addChild(this.scrollBar, 8);
        this.scrollBar.bounds.width = 8;
        this.scrollBar.span = Game.height;
    }

    public final void layoutChildren() {
        this.textArea.bounds.width = this.bounds.width;
        this.textArea.bounds.height = this.bounds.height;
        this.scrollBar.bounds.x = (short)(this.bounds.width - 8);
        this.scrollBar.bounds.width = 8;
        super.layoutChildren();
        this.textArea.layout();
        // The scroll bar range comes from the laid-out text, so the text area must be laid out first.
        this.scrollBar.range = this.textArea.contentBounds.height;
        // The span is the visible height, so a 200-high panel over 800 of text gives a thumb a
        // quarter of the track.
        this.scrollBar.span = this.bounds.height;
    }

    public final void scroll() {
        super.scroll();
        // Keeps the scroll bar in step with the text area after each scroll or touch.
        this.scrollBar.setOffset(-this.textArea.scrollY);
    }

    public final boolean handleTouch(final int x, final int y) {
        final boolean touch = super.handleTouch(x, y);
        // scrollY is 0 or negative, so its negation is the offset: scrollY -40 puts the thumb at
        // 40.
        this.scrollBar.setOffset(-this.textArea.scrollY);
        return touch;
    }
}
