/*
 * Turns a font archive's character list into a lookup from character code to glyph frame, then
 * measures and draws strings one character at a time. The constructor builds glyphIndex over the
 * code range minCharCode..maxCharCode. glyphIndexOf reads that table and resolveGlyph adds
 * fallbacks for characters the font lacks. stringWidth and drawString take the same per-character
 * widths from resolveGlyph. measure and draw add a fixed-cell mode, and every draw shares the
 * static clipBuffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Maps characters to the glyph frames of a font sprite, with fallbacks for accented and lowercase
 * letters, and measures and draws strings with a fixed gap between characters.
 */
public final class BitmapFont {
    /**
     * Pixels added between characters; stringWidth counts it only between characters, never after
     * the last one.
     */
    public int letterSpacing;
    /**
     * A space advances this many pixels and never looks up a glyph; in cell mode a space takes a
     * whole cell instead.
     */
    public int spaceWidth;
    private String text;
    private Sprite font;
    private short maxCharCode;
    private short minCharCode;
    private short[] glyphIndex;
    /**
     * Reused by every draw: each drawString or draw call copies its Rect into it as x, y, width,
     * height before drawing.
     */
    private static int[] clipBuffer = new int[4];

    public BitmapFont(AnimFile archive, String spriteName) {
        this.letterSpacing = 1;
        this.spaceWidth = 4;
        this.maxCharCode = 0;
        // Starting min at 255 and max at 0 lets the first scan shrink the range to the codes
        // actually present.
        this.minCharCode = 255;
        // Takes the character list left in a static slot by the archive and clears it, so this
        // constructor must run right after that archive is read, and each list is claimed once.
        this.text = AnimFile.pendingText;
        AnimFile.pendingText = null;
        this.font = archive.getSprite(spriteName);
        if (this.font == null) {
            return;
        }
        // Example: the list "AB0" gives min 48 and max 66, so glyphIndex gets 19 slots. The list
        // must hold at least one character, or the table size comes out negative.
        for (short i = 0; i < this.text.length(); ++i) {
            if (this.text.charAt(i) > this.maxCharCode) {
                this.maxCharCode = (short)this.text.charAt(i);
            }
            if (this.text.charAt(i) < this.minCharCode) {
                this.minCharCode = (short)this.text.charAt(i);
            }
        }
        this.glyphIndex = new short[this.maxCharCode - this.minCharCode + 1];
        for (short i = 0; i < this.maxCharCode - this.minCharCode + 1; ++i) {
            // -1 marks codes inside the range that have no glyph.
            this.glyphIndex[i] = -1;
        }
        for (short i = 0; i < this.text.length(); ++i) {
            // Each slot holds the character's position in the list, which is its frame in the
            // sprite; a character listed twice keeps its last position.
            this.glyphIndex[(short)this.text.charAt(i) - this.minCharCode] = i;
        }
    }

    /** Line height: the height of the first glyph. */
    public final short getHeight() {
        return this.font.getHeight(0);
    }

    private short glyphIndexOf(final char c) {
        int offset;
        // Codes outside min..max give -1 instead of reading past the table.
        if ((offset = (short)c - this.minCharCode) >= 0 && offset <= this.maxCharCode - this.minCharCode) {
            return this.glyphIndex[offset];
        }
        return -1;
    }

    private short resolveGlyph(final char c) {
        short glyph;
        // Control characters and space return their own lookup without any fallback, so when
        // unmapped they draw nothing rather than a substitute.
        if ((glyph = this.glyphIndexOf(c)) != -1 || c == '\0' || c == '\t' || c == '\n' || c == '\u001a' || c == ' ') {
            return glyph;
        }
        // Accented capitals fall back to their plain letter.
        if ("\u00c0\u00c1\u00c2\u00c4".indexOf(c) >= 0) {
            return this.glyphIndexOf('A');
        }
        if ("\u00c8\u00c9\u00ca".indexOf(c) >= 0) {
            return this.glyphIndexOf('E');
        }
        if ("\u00cc\u00cd\u00ce\u00cf".indexOf(c) >= 0) {
            return this.glyphIndexOf('I');
        }
        if ("\u00d2\u00d3\u00d4\u00d6".indexOf(c) >= 0) {
            return this.glyphIndexOf('O');
        }
        if ("\u00d9\u00da\u00db\u00dc".indexOf(c) >= 0) {
            return this.glyphIndexOf('U');
        }
        if ("\u00d1".indexOf(c) >= 0) {
            return this.glyphIndexOf('N');
        }
        if ("\u00c7".indexOf(c) >= 0) {
            return this.glyphIndexOf('C');
        }
        // Lowercase letters use their capital when the font has no lowercase glyph.
        if (Character.isLowerCase(c)) {
            return this.glyphIndexOf(Character.toUpperCase(c));
        }
        final short glyph2;
        // Any other unknown character shows '$', or 'X' if the font lacks '$'; -1 remains if
        // neither exists.
        if ((glyph2 = this.glyphIndexOf('$')) == -1) {
            return this.glyphIndexOf('X');
        }
        return glyph2;
    }

    public final short stringWidth(final String s) {
        int width = 0;
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            char ch;
            short glyph;
            // Example: "A B" with A 5 wide, B 6 wide and the default widths gives 5+1+4+1+6 = 17.
            if ((ch = s.charAt(i)) == ' ') {
                width += this.spaceWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                width += this.font.getWidth(glyph);
            }
            if (i < length - 1) {
                width += this.letterSpacing;
            }
        }
        return (short)width;
    }

    /**
     * Fixed-cell width when charWidth is not 0: with cells of 8 and spacing 1, three characters
     * measure 26.
     */
    public final short measure(final String s, final int charWidth) {
        if (charWidth == 0) {
            return this.stringWidth(s);
        }
        // Every character, spaces included, takes a full cell here.
        return (short)(charWidth * s.length() + this.letterSpacing * (s.length() - 1));
    }

    public final void drawString(final Graphics graphics, final String s, final int x, final int y, final Rect clip) {
        BitmapFont.clipBuffer[0] = clip.x;
        BitmapFont.clipBuffer[1] = clip.y;
        BitmapFont.clipBuffer[2] = clip.width;
        BitmapFont.clipBuffer[3] = clip.height;
        final int length = s.length();
        int penX = x;
        for (int j = 0; j < length; ++j) {
            char ch;
            short glyph;
            if ((ch = s.charAt(j)) == ' ') {
                penX += this.spaceWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                // The pen advances by the glyph's own width after it is drawn.
                this.font.drawClipped(graphics, glyph, penX, y, BitmapFont.clipBuffer);
                penX += this.font.getWidth(glyph);
            }
            // Adds spacing after every character, the last included, unlike stringWidth.
            penX += this.letterSpacing;
        }
    }

    /** Draws in fixed cells of charWidth when it is not 0, each glyph centred in its cell. */
    public final void draw(final Graphics graphics, final String s, final int x, final int y, final Rect clip, final int charWidth) {
        if (charWidth == 0) {
            this.drawString(graphics, s, x, y, clip);
            return;
        }
        // This path does not go through drawString, so it makes the same clip copy itself.
        BitmapFont.clipBuffer[0] = clip.x;
        BitmapFont.clipBuffer[1] = clip.y;
        BitmapFont.clipBuffer[2] = clip.width;
        BitmapFont.clipBuffer[3] = clip.height;
        final int length = s.length();
        int penX = x;
        for (int j = 0; j < length; ++j) {
            char ch;
            short glyph;
            if ((ch = s.charAt(j)) == ' ') {
                penX += charWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                // The subtraction binds before the shift: with cells of 8 and a glyph 5 wide, the
                // glyph starts 1 pixel in. A glyph wider than the cell starts at the cell's left
                // edge.
                final int centerOffset = charWidth > this.font.getWidth(glyph) ? charWidth - this.font.getWidth(glyph) >> 1 : 0;
                this.font.drawClipped(graphics, glyph, penX + centerOffset, y, BitmapFont.clipBuffer);
                // The pen moves a full cell whatever the glyph's width.
                penX += charWidth;
            }
            penX += this.letterSpacing;
        }
    }
}
