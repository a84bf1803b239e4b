/*
 * Draws and measures bitmap text with a sprite whose frames are glyphs. The constructor consumes
 * ResourceLoader.pendingText as the list of characters in frame order, so that static must be set
 * just before construction. From that list it builds a table from character code to frame index
 * and records the widest frames. Glyph lookups go through resolveGlyph, which substitutes
 * fallbacks for characters the font lacks. measureWidth and drawText advance by the same rules.
 * Each draw call reuses one static clip array.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    /**
     * Pixels added between characters; it is public, so each instance can be given its own value.
     */
    public int letterSpacing;
    /**
     * Characters in sprite frame order: character i is drawn with frame i.
     */
    private String text;
    private Sprite font;
    /**
     * Widest frame in the whole sprite, whereas maxGlyphWidth covers only frames mapped to
     * characters.
     */
    private int maxAdvance;
    private short maxCharCode;
    private short minCharCode;
    /**
     * Indexed by character code minus minCharCode; -1 marks codes in range with no glyph, and a
     * character listed twice maps to its last position.
     */
    private short[] glyphIndex;
    private int maxGlyphWidth;
    private String spriteName;
    private int spaceWidth;
    private int spare0;
    private int spare1;
    private int spare2;
    private int spare3;
    /**
     * Holds the clip x, y, width and height for drawClipped; it is refilled at the start of each
     * draw call and shared by every instance.
     */
    private static int[] clipBuffer = new int[4];

    public FontRenderer(ResourceLoader loader, String spriteName) {
        this.letterSpacing = 1;
        this.maxCharCode = 0;
        this.minCharCode = 255;
        this.maxGlyphWidth = 0;
        this.spaceWidth = 4;
        this.maxAdvance = 0;
        this.spare0 = 0;
        this.spare1 = 0;
        this.spare2 = 0;
        this.spare3 = 0;
        // The character list is taken from a static slot and cleared, so each pending list feeds
        // one renderer only.
        this.text = ResourceLoader.pendingText;
        ResourceLoader.pendingText = null;
        this.spriteName = spriteName;
        this.font = loader.getSprite(this.spriteName);
        // Without the sprite no glyph table is built, although the pending text has already been
        // consumed.
        if (this.font == null) {
            return;
        }
        for (short i = 0; i < this.font.frameCount; ++i) {
            this.maxAdvance = (this.font.frameWidth(i) > this.maxAdvance) ? this.font.frameWidth(i) : this.maxAdvance;
        }
        for (short i = 0; i < this.text.length(); ++i) {
            if (this.text.charAt(i) > this.maxCharCode) {
                this.maxCharCode = (short)this.text.charAt(i);
            }
            if (this.text.charAt(i) < this.minCharCode) {
                this.minCharCode = (short)this.text.charAt(i);
            }
        }
        // For text "ABZ" the table spans 'Z' - 'A' + 1 = 26 entries, 23 of them left at -1.
        this.glyphIndex = new short[this.maxCharCode - this.minCharCode + 1];
        for (short i = 0; i < this.maxCharCode - this.minCharCode + 1; ++i) {
            this.glyphIndex[i] = -1;
        }
        for (short i = 0; i < this.text.length(); ++i) {
            this.glyphIndex[(short)this.text.charAt(i) - this.minCharCode] = i;
            this.maxGlyphWidth = ((this.font.frameWidth(i) > this.maxGlyphWidth) ? this.font.frameWidth(i) : this.maxGlyphWidth);
        }
    }

    /**
     * Copies metrics and shares the sprite, text and glyph table with the source instead of
     * rebuilding them; spaceWidth stays at its default.
     */
    public FontRenderer(final FontRenderer fontRenderer) {
        this.letterSpacing = 1;
        this.maxCharCode = 0;
        this.minCharCode = 255;
        this.maxGlyphWidth = 0;
        this.spaceWidth = 4;
        this.maxAdvance = 0;
        this.spare0 = 0;
        this.spare1 = 0;
        this.spare2 = 0;
        this.spare3 = 0;
        this.text = fontRenderer.text;
        this.font = fontRenderer.font;
        this.maxAdvance = fontRenderer.maxAdvance;
        this.maxCharCode = fontRenderer.maxCharCode;
        this.minCharCode = fontRenderer.minCharCode;
        this.glyphIndex = fontRenderer.glyphIndex;
        this.maxGlyphWidth = fontRenderer.maxGlyphWidth;
        this.spriteName = fontRenderer.spriteName;
        this.letterSpacing = fontRenderer.letterSpacing;
    }

    public final short getHeight() {
        // The height of frame 0 serves as the line height.
        return (short)this.font.getHeight(0);
    }

    public final short getMaxGlyphWidth() {
        return (short)this.maxGlyphWidth;
    }

    private short glyphIndexOf(final char c) {
        int offset;
        // Codes outside minCharCode..maxCharCode return -1 without reading the table.
        if ((offset = (short)c - this.minCharCode) >= 0 && offset <= this.maxCharCode - this.minCharCode) {
            return this.glyphIndex[offset];
        }
        return -1;
    }

    private short resolveGlyph(final char c) {
        short glyph;
        // A direct hit, or one of these control characters or space, returns the direct lookup
        // with no fallback, so they draw nothing unless the font has them.
        if ((glyph = this.glyphIndexOf(c)) != -1 || c == '\0' || c == '\t' || c == '\n' || c == '\u001a' || c == ' ') {
            return glyph;
        }
        // Accented capitals fall back to their base letter, looked up directly with no further
        // fallback.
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
        // A lowercase letter is tried only as its uppercase form, giving -1 rather than the '$'
        // fallback if that is missing; an accented lowercase letter maps to its accented capital,
        // not to the base letter.
        if (Character.isLowerCase(c)) {
            return this.glyphIndexOf(Character.toUpperCase(c));
        }
        final short glyph2;
        // Anything else shows as '$', or as 'X' when the font has no '$', and is -1 if neither
        // exists.
        if ((glyph2 = this.glyphIndexOf('$')) == -1) {
            return this.glyphIndexOf('X');
        }
        return glyph2;
    }

    public final short measureWidth(final String s) {
        int width = 0;
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            char ch;
            short glyph;
            if ((ch = s.charAt(i)) == ' ') {
                width += this.spaceWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                width += this.font.frameWidth(glyph);
            }
            // Spacing goes only between characters: "AB" with frames 5 and 6 wide and spacing 1
            // measures 5 + 1 + 6 = 12, and a character with no glyph adds only spacing.
            if (i < length - 1) {
                width += this.letterSpacing;
            }
        }
        return (short)width;
    }

    public final short measureMaxWidth(final String s) {
        short width = 0;
        for (int i = 0; i < s.length(); ++i) {
            short glyph;
            // Spaces count only if the font maps them, because they skip the fallback path; an
            // empty string gives 0.
            if ((glyph = this.resolveGlyph(s.charAt(i))) != -1) {
                width = (short)((width > this.font.frameWidth(glyph)) ? width : this.font.frameWidth(glyph));
            }
        }
        return width;
    }

    public final short measureWidthSpaced(final String s, final int charWidth) {
        // A cell width of zero selects proportional spacing.
        if (charWidth == 0) {
            return this.measureWidth(s);
        }
        // Every character takes a full cell: "ABC" with cell 8 and spacing 1 gives 24 + 2 = 26.
        return (short)(charWidth * s.length() + this.letterSpacing * (s.length() - 1));
    }

    public final void drawText(final Graphics graphics, final String s, final int x, final int y, final Rect clip) {
        FontRenderer.clipBuffer[0] = clip.x;
        FontRenderer.clipBuffer[1] = clip.y;
        FontRenderer.clipBuffer[2] = clip.width;
        FontRenderer.clipBuffer[3] = clip.height;
        final int length = s.length();
        int penX = x;
        for (int j = 0; j < length; ++j) {
            char ch;
            short glyph;
            if ((ch = s.charAt(j)) == ' ') {
                penX += this.spaceWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                this.font.drawClipped(graphics, glyph, penX, y, FontRenderer.clipBuffer);
                penX += this.font.frameWidth(glyph);
            }
            // As in measureWidth, a character with no glyph still moves the pen by letterSpacing.
            penX += this.letterSpacing;
        }
    }

    public final void drawTextSpaced(final Graphics graphics, final String s, final int x, final int y, final Rect clip, final int charWidth) {
        if (charWidth == 0) {
            this.drawText(graphics, s, x, y, clip);
            return;
        }
        FontRenderer.clipBuffer[0] = clip.x;
        FontRenderer.clipBuffer[1] = clip.y;
        FontRenderer.clipBuffer[2] = clip.width;
        FontRenderer.clipBuffer[3] = clip.height;
        final int length = s.length();
        int penX = x;
        int centerOffset = 0;
        for (int j = 0; j < length; ++j) {
            char ch;
            short glyph;
            if ((ch = s.charAt(j)) == ' ') {
                penX += charWidth;
            }
            else if ((glyph = this.resolveGlyph(ch)) != -1) {
                // center narrower glyphs inside the fixed cell
                centerOffset = ((charWidth > this.font.frameWidth(glyph)) ? (charWidth - this.font.frameWidth(glyph) >> 1) : 0);
                // E.g. cell 10 and a glyph 5 wide give an offset of (10 - 5) >> 1 = 2; wider
                // glyphs start at the cell edge.
                this.font.drawClipped(graphics, glyph, penX + centerOffset, y, FontRenderer.clipBuffer);
                penX += charWidth;
            }
            // A character with no glyph advances only by letterSpacing, not by a cell.
            penX += this.letterSpacing;
        }
    }
}
