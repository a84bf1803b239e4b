package game;

import javax.microedition.lcdui.Graphics;

/** Base UI widget of game 1: a Rect for its region of the screen, a hidden flag, layout() and paint(). */
public abstract class Widget {

  /** Bounding rectangle in screen coords. */
  public Rect bounds = new Rect(0, 0, Game.width, Game.height);

  /** Hidden widgets are skipped by the menus that hold them. */
  public boolean hidden = false;

  /** Default layout: identity. Subclasses override when their
   *  bounds depend on their contents. */
  public void layout() {}

  /** Render this widget. */
  public abstract void paint(Graphics g);
}
