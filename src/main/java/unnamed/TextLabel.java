package unnamed;

import javax.microedition.lcdui.Graphics;

/** TextLabel — Widget that draws a single BitmapFont string at its
 *  bounds with a given alignment. */
public final class TextLabel extends Widget {

  private BitmapFont font;
  /** The current string. Mutate via setText so the bounds recompute. */
  public String text;
  /** Alignment passed to the font (default 0). */
  public int align = 0;
  /** Visible flag — paint short-circuits if false. */
  public boolean visible = true;

  /** Default-aligned constructor. */
  public TextLabel(BitmapFont font, String text) {
    this.font = font;
    setText(text);
  }

  /** Explicitly-aligned constructor. */
  public TextLabel(BitmapFont font, String text, int align) {
    this.font = font;
    this.align = align;
    setText(text);
  }

  public final void setText(String s) {
    // Bounds are measured with the current font and alignment, so align must be set before this
    // call, as the second constructor does.
    this.text = s;
    bounds.width = font.measure(text, align);
    bounds.height = font.getHeight();
  }

  public final void paint(Graphics g) {
    if (visible) {
      // The clip is reset to the full screen if an earlier drawer left it dirty.
      if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }
      font.draw(g, text, bounds.x, bounds.y, BaseCanvas.textAnchor, align);
    }
  }
}
