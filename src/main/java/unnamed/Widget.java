package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base UI widget. Holds a Rect describing the widget's region of
 *  the screen, plus two callbacks: layout() (recompute bounds) and
 *  paint(Graphics). */
public abstract class Widget {

  /** Bounding rectangle in screen coords. */
  public Rect bounds = new Rect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

  /** Default layout: identity. Subclasses override when their
   *  bounds depend on their contents. */
  public void layout() {}

  /** Render this widget. */
  public abstract void paint(Graphics g);
}
