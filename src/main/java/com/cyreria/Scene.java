package com.cyreria;

import javax.microedition.lcdui.Displayable;

/**
 * A running game inside the pack; its lifecycle follows the midlet's.
 */
public abstract class Scene {
  // The game's current screen, shown again by restoreDisplayable
  public Displayable displayable;

  // First start and every startApp
  public abstract void start();

  // pauseApp
  public abstract void pause();

  // destroyApp
  public abstract void stop(boolean unconditional);

  /**
   * Paired with resume, apart from the start, pause and stop calls above.
   */
  public abstract void suspend();

  public abstract void resume();
}
