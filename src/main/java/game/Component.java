package game;

/**
 * A widget that can be shown on its own by a BaseScreen or by Game.setCurrent: menus, text
 * panels, setup screens, the menu screen itself and the match.
 */
public abstract class Component extends Widget {

  /** Called when this component is shown. */
  public void activate() {}

  /** Called when this component is left. */
  public void deactivate() {}

  /** Leaves the component and frees what it holds while shown. */
  public void release() {
    // By default release only deactivates; nothing else is freed here.
    deactivate();
  }

  /**
   * Key input while shown: keys is Game.keys, pressed the newly pressed bits. Returns true when
   * the key was used.
   */
  public boolean handleInput(int keys, int pressed) {
    // By default no key is used.
    return false;
  }
}
