package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text area: appended runs of text, each in its own font, are broken at '\n' and wrapped at the
 * width of bounds by layout(). Alignment bit 1 centres each line across the bounds, bit 2 centres
 * the block of lines down the bounds; textBounds is the laid-out block, relative to bounds.
 */
public final class TextDialog extends Widget {

    public int alignment = 0;
    /** Line step in pixels; 0 uses the height of each line's font. */
    public int lineHeight = 0;
    public Rect textBounds = new Rect(0, 0, 0, 0);
    /** Scroll of the text, 0 down to bounds.height - textBounds.height for text taller than bounds. */
    public int scrollY = 0;

    private Vector runFonts = new Vector();
    private Vector runTexts = new Vector();
    private Vector lineFonts = new Vector();
    private Vector lineTexts = new Vector();

    /**
     * scrollY is kept; reset() is what returns it to the top.
     */
    public final void clear() {
        runFonts.removeAllElements();
        runTexts.removeAllElements();
        lineFonts.removeAllElements();
        lineTexts.removeAllElements();
        textBounds.width = 0;
        textBounds.height = 0;
    }

    public final void append(BitmapFont font, String text) {
        runFonts.addElement(font);
        runTexts.addElement(text);
    }

    /** Replaces the text with one run and lays it out. */
    public final void setText(BitmapFont font, String text) {
        clear();
        append(font, text);
        layout();
    }

    public final void reset() {
        scrollY = 0;
    }

    public final void scrollBy(int dy) {
        // min is negative only for text taller than the bounds: height 100 and text 160 keep
        // scrollY in -60..0. For shorter text min is positive and the second check forces scrollY
        // back to 0.
        int min = bounds.height - textBounds.height;
        scrollY += dy;
        if (scrollY < min) scrollY = min;
        if (scrollY > 0) scrollY = 0;
    }

    private int stepOf(BitmapFont font) {
        return lineHeight > 0 ? lineHeight : font.getHeight();
    }

    /** Wraps the runs into lines; a run that does not end in '\n' goes on in the next run's line. */
    public final void layout() {
        lineFonts.removeAllElements();
        lineTexts.removeAllElements();
        String line = "";
        BitmapFont lineFont = null;
        for (int r = 0; r < runTexts.size(); r++) {
            BitmapFont font = (BitmapFont) runFonts.elementAt(r);
            String text = (String) runTexts.elementAt(r);
            // The first line takes the font of the first run.
            if (lineFont == null) lineFont = font;
            int start = 0;
            // The test uses <= so a trailing '\n' still ends its line: the last pass sees an empty
            // part and leaves the loop.
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                String part = text.substring(start, end < 0 ? text.length() : end);
                // words are added while the line still fits; a single long word stays on its own
                // line
                int w = 0;
                while (w < part.length()) {
                    int space = part.indexOf(' ', w);
                    // The word keeps its trailing space so joined words stay spaced; the width
                    // test below trims it, so a trailing space alone never forces a wrap.
                    String word = part.substring(w, space < 0 ? part.length() : space + 1);
                    // The check needs a non-empty line, so a word wider than the bounds is placed
                    // alone rather than producing an empty line.
                    if (line.length() > 0 && lineFont.stringWidth(line + word.trim()) > bounds.width) {
                        lineFonts.addElement(lineFont);
                        lineTexts.addElement(line.trim());
                        line = "";
                        // A wrapped line takes the font of the run being read.
                        lineFont = font;
                    }
                    line += word;
                    w += word.length();
                }
                // Without a '\n' the line stays open and the next run's text continues on it.
                if (end < 0) break;
                // A '\n' always ends the line, even an empty one, so blank lines still take a line
                // step.
                lineFonts.addElement(lineFont);
                lineTexts.addElement(line.trim());
                line = "";
                lineFont = font;
                start = end + 1;
            }
        }
        // Flushes the last line when the text did not end with '\n'.
        if (line.length() > 0) {
            lineFonts.addElement(lineFont);
            lineTexts.addElement(line.trim());
        }
        int height = 0;
        int width = 0;
        for (int i = 0; i < lineTexts.size(); i++) {
            BitmapFont font = (BitmapFont) lineFonts.elementAt(i);
            // Example: lineHeight 0 with line fonts 10 and 12 high gives height 22.
            height += stepOf(font);
            int lw = font.stringWidth((String) lineTexts.elementAt(i));
            if (lw > width) width = lw;
        }
        textBounds.width = (short) width;
        textBounds.height = (short) height;
        // Example: bounds width 100 and text width 60 give x 20; text wider than the bounds gives
        // a negative offset.
        textBounds.x = (short) ((alignment & 1) != 0 ? (bounds.width - width) / 2 : 0);
        textBounds.y = (short) ((alignment & 2) != 0 ? (bounds.height - height) / 2 : 0);
    }

    public final void paint(Graphics g) {
        int y = bounds.y + textBounds.y + scrollY;
        // only text taller than the bounds is clipped to them
        Rect clip = textBounds.height > bounds.height ? bounds : BaseCanvas.screenClip;
        for (int i = 0; i < lineTexts.size(); i++) {
            BitmapFont font = (BitmapFont) lineFonts.elementAt(i);
            String s = (String) lineTexts.elementAt(i);
            // Each line is centred by its own width, not by the block width in textBounds.
            int x = bounds.x + ((alignment & 1) != 0 ? (bounds.width - font.stringWidth(s)) / 2 : 0);
            font.drawString(g, s, x, y, clip);
            y += stepOf(font);
        }
    }
}
