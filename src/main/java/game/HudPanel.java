package game;

public final class HudPanel extends Panel
{
    public TextArea textArea;
    public Slider bottomBar;

    /**
     * The text area takes the screen width minus the 8-pixel slider column on the right.
     */
    public HudPanel() {
        super(1);
        this.textArea = new TextArea();
        this.bottomBar = new Slider(2);
        super.addChild(this.textArea, Game.width - 8);
        super.addChild(this.bottomBar, 8);
        this.bottomBar.bounds.width = 8;
        this.bottomBar.span = Game.height;
    }

    public final void layoutChildren() {
        this.textArea.bounds.width = this.bounds.width;
        this.textArea.bounds.height = this.bounds.height;
        this.bottomBar.bounds.x = (short)(this.bounds.width - 8);
        this.bottomBar.bounds.width = 8;
        super.layoutChildren();
        this.textArea.layout();
        // The slider range comes from the laid-out text, so the text area must be laid out first.
        this.bottomBar.range = this.textArea.contentBounds.height;
        this.bottomBar.span = this.bounds.height;
    }

    public final void scroll() {
        super.scroll();
        // Keeps the slider in step with the text area after each scroll or touch.
        this.bottomBar.moveBy(-this.textArea.scrollY);
    }

    public final boolean handleTouch(final int x, final int y) {
        final boolean touch = super.handleTouch(x, y);
        this.bottomBar.moveBy(-this.textArea.scrollY);
        return touch;
    }
}
