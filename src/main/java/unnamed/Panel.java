package unnamed;

/**
 * A widget that belongs to a menu: its manager takes the menu rows (ClipGroups) registered on it.
 */
public abstract class Panel extends Widget {
    /**
     * Starts null; nothing in this class assigns it.
     */
    public MenuManager manager;
}
