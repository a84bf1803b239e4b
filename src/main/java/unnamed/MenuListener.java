package unnamed;

/** Receives the events of a menu: shown or changed, and an item chosen. */
public interface MenuListener {

    /**
     * Called when a menu is shown or its contents change.
     */
    void onMenuEvent(MenuComponent menu);

    /**
     * Called when an item of the menu is chosen.
     */
    void actionPerformed(MenuComponent menu, MenuItem item);
}
