package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text area: text is appended in pieces, each in its own font; '\n' starts a new line
 * and layout() wraps the lines to the width. align bit 1 centres each line across, bit 2 centres
 * text shorter than the area down it.
 */
public class TextArea extends Component {

  public int align = 0;
  /** Extra pixels between lines. */
  public int lineSpacing = 0;
  /** Scroll offset: 0 at the top, negative when scrolled down. */
  public int scrollY = 0;
  /** Size of the wrapped text. */
  public Rect contentBounds = new Rect(0, 0, 0, 0);

  private Vector pieces = new Vector();
  private Vector pieceFonts = new Vector();
  private Vector lines = new Vector();
  private Vector lineFonts = new Vector();

  public final void clear() {
    pieces.removeAllElements();
    pieceFonts.removeAllElements();
    lines.removeAllElements();
    lineFonts.removeAllElements();
    scrollY = 0;
    contentBounds.height = 0;
  }

  public final void append(FontRenderer font, String text) {
    pieces.addElement(text);
    pieceFonts.addElement(font);
  }

  /** Wraps the text at the width and measures it; the scroll offset stays within the text. */
  public void layout() {
    lines.removeAllElements();
    lineFonts.removeAllElements();
    String line = "";
    FontRenderer lineFont = null;
    for (int p = 0; p < pieces.size(); p++) {
      String text = (String) pieces.elementAt(p);
      FontRenderer font = (FontRenderer) pieceFonts.elementAt(p);
      // A line takes the font with the widest glyphs among its pieces, since that width also
      // serves as the line height; lineFont is null only while the line is empty, which the first
      // test catches.
      if (line.length() == 0 || font.getMaxGlyphWidth() > lineFont.getMaxGlyphWidth()) lineFont = font;
      int start = 0;
      // The <= lets text ending in '\n' still handle the empty part after it.
      while (start <= text.length()) {
        int end = text.indexOf('\n', start);
        String part = text.substring(start, end < 0 ? text.length() : end);
        // Word wrap: the line takes words while they fit the width.
        int i = 0;
        while (i < part.length()) {
          int next = part.indexOf(' ', i);
          // The word keeps its trailing space; trim drops it when measuring.
          String word = part.substring(i, next < 0 ? part.length() : next + 1);
          if (line.length() > 0 && lineFont.measureWidth(line + word.trim()) > bounds.width) {
            addLine(line, lineFont);
            line = "";
            lineFont = font;
          }
          line += word;
          i += word.length();
        }
        // With no newline left the line stays open for the next piece, which may be in another
        // font.
        if (end < 0) break;
        addLine(line, lineFont);
        line = "";
        lineFont = font;
        start = end + 1;
      }
    }
    if (line.length() > 0) addLine(line, lineFont);
    int height = 0;
    for (int i = 0; i < lines.size(); i++) {
      // Three lines of max glyph width 10 with spacing 2 give 36.
      height += ((FontRenderer) lineFonts.elementAt(i)).getMaxGlyphWidth() + lineSpacing;
    }
    contentBounds.width = bounds.width;
    contentBounds.height = (short) height;
    scroll(0);
  }

  private void addLine(String line, FontRenderer font) {
    lines.addElement(line.trim());
    lineFonts.addElement(font);
  }

  /**
   * Moves the text by delta pixels (negative moves it up), kept within the text. Returns false when
   * the move asked for more than was left.
   */
  public final boolean scroll(int delta) {
    // Text 300 high in a 100-high area gives min -200; shorter text gives 0.
    int min = bounds.height - contentBounds.height;
    if (min > 0) min = 0;
    int target = scrollY + delta;
    scrollY = target < min ? min : (target > 0 ? 0 : target);
    // From -190, a delta of -20 stops at -200 and returns false.
    return target >= min && target <= 0;
  }

  public void paint(Graphics g) {
    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    Sprite.clipDirty = true;
    int y = bounds.y + scrollY;
    if ((align & 2) != 0 && contentBounds.height < bounds.height) {
      y += (bounds.height - contentBounds.height) / 2;
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      FontRenderer font = (FontRenderer) lineFonts.elementAt(i);
      int height = font.getMaxGlyphWidth();
      if (y + height > bounds.y && y < bounds.y + bounds.height) {
        int x = bounds.x;
        if ((align & 1) != 0) x += (bounds.width - font.measureWidth(line)) / 2;
        font.drawText(g, line, x, y, bounds);
      }
      y += height + lineSpacing;
    }
  }
}
