package unnamed;

import javax.microedition.lcdui.Graphics;

/** TextLabel — Widget that draws a single BitmapFont string at its
 *  bounds, in fixed character cells when charWidth is not 0. */
public final class TextLabel extends Widget {

  private BitmapFont font;
  /** The current string. Mutate via setText so the bounds recompute. */
  public String text;
  /** Cell width passed to the font (default 0, the glyphs' own widths). */
  public int charWidth = 0;
  /** Visible flag — paint short-circuits if false. */
  public boolean visible = true;

  /** Constructor with no fixed cells. */
  public TextLabel(BitmapFont font, String text) {
    this.font = font;
    setText(text);
  }

  /** Fixed-cell constructor. */
  public TextLabel(BitmapFont font, String text, int charWidth) {
    this.font = font;
    this.charWidth = charWidth;
    setText(text);
  }

  public final void setText(String s) {
    // Bounds are measured with the current font and cell width, so charWidth must be set before this
    // call, as the second constructor does.
    this.text = s;
    bounds.width = font.measure(text, charWidth);
    bounds.height = font.getHeight();
  }

  public final void paint(Graphics g) {
    if (visible) {
      // The clip is reset to the full screen if an earlier drawer left it dirty.
      if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }
      font.draw(g, text, bounds.x, bounds.y, BaseCanvas.screenClip, charWidth);
    }
  }
}
