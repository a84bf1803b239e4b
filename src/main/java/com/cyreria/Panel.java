package com.cyreria;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A wrapper screen that modules show through the midlet.
 */
public abstract class Panel {
  public abstract Displayable getDisplayable();

  /**
   * Shows whatever getDisplayable returns, so subclasses only supply that screen.
   */
  public void attach(Display display) {
    display.setCurrent(getDisplayable());
  }

  public abstract void update();

  public abstract void redraw();

  public void dispose() {
  }
}
