package game;

import javax.microedition.lcdui.Graphics;

/** Widget that draws a single FontRenderer string at its bounds. */
public class TextItem extends Widget {

  private FontRenderer font;
  /** The current string. Mutate via setText so the bounds recompute. */
  public String text;

  public TextItem(FontRenderer font, String text) {
    this.font = font;
    setText(text);
  }

  public final void setText(String s) {
    this.text = s;
    bounds.width = font.measureWidth(text);
    // The height is the font's max glyph width, the same measure TextArea uses for a line.
    bounds.height = font.getMaxGlyphWidth();
  }

  public void paint(Graphics g) {
    // The clip is reset to the full screen if an earlier drawer left it dirty.
    if (Sprite.clipDirty) { g.setClip(0, 0, Game.width * 2, Game.height * 2); Sprite.clipDirty = false; }
    // The clip passed is the whole-screen Game.defaultBounds, not the item's bounds.
    font.drawText(g, text, bounds.x, bounds.y, Game.defaultBounds);
  }
}
