package unnamed;

/** Base of the menus: a widget that takes the key bits and tells its listener what was chosen. */
public abstract class MenuComponent extends Widget {

    /**
     * Set by the owner before the menu is used; it receives the menu's events and chosen items.
     */
    public MenuListener listener;

    /** Acts on the key bits of GameScreen.keyState; returns true when the keys were used. */
    public abstract boolean handleKeys(int keys, int value);
}
