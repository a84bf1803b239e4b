package com.cyreria;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The wrapper's list panel: the screen the menu module fills with its entries.
 */
public class f extends Panel {
  public final List list = new List("", List.IMPLICIT);

  public Displayable getDisplayable() {
    return list;
  }

  public void update() {
    // j turns index -1 into no action, so a non-empty list gets its first row selected.
    if (list.size() > 0 && list.getSelectedIndex() < 0) {
      list.setSelectedIndex(0, true);
    }
  }

  public void redraw() {
    GameMidlet.instance.getDisplay().setCurrent(list);
  }

  /**
   * Clears the rows and the listener, so the old menu module no longer gets commands.
   */
  public void dispose() {
    list.deleteAll();
    list.setCommandListener(null);
  }
}
