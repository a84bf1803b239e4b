package unnamed;

import java.util.Vector;

/**
 * Runs the menu's MoveAnimations each frame; an animation that ends with a sound id hands it to
 * the current manager, which plays that sound effect.
 */
public class MenuManager {

    public static MenuManager current = new MenuManager();
    private static Vector effects = new Vector();
    /** Clip groups registered by their owner panels, and the panels they pass on. */
    public Vector clipGroups = new Vector();
    public Vector panels = new Vector();

    public static void addEffect(MoveAnimation effect) {
        effects.addElement(effect);
    }

    public static void removeEffect(MoveAnimation effect) {
        effects.removeElement(effect);
    }

    /** Ends every running animation where it stops. */
    public static void finishAll() {
        // Relies on an ended animation removing itself from the list; one that stayed would keep
        // this loop running.
        while (effects.size() > 0) {
            MoveAnimation effect = (MoveAnimation) effects.elementAt(0);
            effect.duration = 0;
            effect.delay = -1;
            effect.update();
        }
    }

    /** Steps a copy of the list, since an animation removes itself when it ends. */
    public static void update() {
        // Animations added while stepping go into the list but not into this copy, so they first
        // run on the next frame.
        Vector running = new Vector();
        for (int i = 0; i < effects.size(); i++) running.addElement(effects.elementAt(i));
        for (int i = 0; i < running.size(); i++) ((MoveAnimation) running.elementAt(i)).update();
    }

    public void register(Panel owner, ClipGroup group) {
        // A group is added each time it is registered, but its panel only once.
        clipGroups.addElement(group);
        if (!panels.contains(owner)) panels.addElement(owner);
    }

    public void registerExtra(Panel panel) {
        if (!panels.contains(panel)) panels.addElement(panel);
    }

    public void handleMenuAction(int id) {
        SoundManager.queueTrack(1, id, false);
    }
}
