package game;

public final class HudPanel extends Panel
{
    public Bar topBar;
    public Slider bottomBar;

    /**
     * The bar takes the screen width minus the 8-pixel slider column on the right.
     */
    public HudPanel() {
        super(1);
        this.topBar = new Bar();
        this.bottomBar = new Slider(2);
        super.addChild(this.topBar, Game.screenWidth - 8);
        super.addChild(this.bottomBar, 8);
        this.bottomBar.bounds.width = 8;
        this.bottomBar.span = Game.screenHeight;
    }

    public final void layoutChildren() {
        this.topBar.bounds.width = this.bounds.width;
        this.topBar.bounds.height = this.bounds.height;
        this.bottomBar.bounds.x = (short)(this.bounds.width - 8);
        this.bottomBar.bounds.width = 8;
        super.layoutChildren();
        this.topBar.layoutChildren();
        // The slider range comes from the bar's track, so the bar must be laid out first.
        this.bottomBar.range = this.topBar.track.height;
        this.bottomBar.span = this.bounds.height;
    }

    public final void scroll() {
        super.scroll();
        // Keeps the slider in step with the bar after each scroll or touch.
        this.bottomBar.moveBy(-this.topBar.scrollRange);
    }

    public final boolean handleTouch(final int x, final int y) {
        final boolean touch = super.handleTouch(x, y);
        this.bottomBar.moveBy(-this.topBar.scrollRange);
        return touch;
    }
}
