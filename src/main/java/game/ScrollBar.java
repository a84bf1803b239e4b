/*
 * Draws a bordered track with a thumb whose position and length are offset and span scaled from
 * range units to the track's inner pixels. setOffset keeps the thumb inside the track, and paint
 * draws only when range is positive and at least span.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar whose thumb spans span out of range, starting at offset.
 */
public final class ScrollBar extends Widget
{
    /**
     * Any value other than 1 draws a vertical bar.
     */
    private int orientation; // 1 = h, else v
    public int range = Game.height;
    public int offset = 0;
    public int span = Game.height;
    public int borderColor = -5263441;
    public int trackColor = -5263441;
    public int thumbColor = -1;
    public int borderWidth = 1;

    public ScrollBar(int orientation)
    {
        this.orientation = orientation;
    }

    public final void setOffset(int offset)
    {
        // Clamps the offset to the range 0..range-span, so the thumb cannot run past the track end.
        this.offset = offset < 0 ? 0 : (offset > this.range - this.span ? this.range - this.span : offset);
    }

    public final void paint(Graphics graphics)
    {
        // Skips drawing when the thumb would be longer than the track; the range check also keeps
        // the divisions below from dividing by zero.
        if (this.range >= this.span && this.range > 0)
        {
            graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            // Marks the clip as changed, so the next sprite draw resets it to the full screen.
            Sprite.clipDirty = true;
            graphics.setColor(this.borderColor);

            // Each pass draws one rectangle one pixel further in, so the border is borderWidth
            // pixels thick.
            for (int i = 0; i < this.borderWidth; ++i)
            {
                graphics.drawRect(this.bounds.x + i, this.bounds.y + i, this.bounds.width - 1 - (i << 1), this.bounds.height - 1 - (i << 1));
            }

            graphics.setColor(this.trackColor);
            graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth, this.bounds.width - (this.borderWidth << 1), this.bounds.height - (this.borderWidth << 1));
            graphics.setColor(this.thumbColor);
            if (this.orientation == 1)
            {
                // Scales offset and span from range units to the inner width, e.g. width 100,
                // borderWidth 1, range 200, span 50 and offset 100 give a thumb 24 pixels wide
                // that starts 1+49 pixels in.
                graphics.fillRect(this.bounds.x + this.borderWidth + this.offset * (this.bounds.width - (this.borderWidth << 1)) / this.range, this.bounds.y + this.borderWidth, this.span * (this.bounds.width - (this.borderWidth << 1)) / this.range, this.bounds.height - (this.borderWidth << 1));
            }
            else
            {
                graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth + this.offset * (this.bounds.height - (this.borderWidth << 1)) / this.range, this.bounds.width - (this.borderWidth << 1), this.span * (this.bounds.height - (this.borderWidth << 1)) / this.range);
            }

        }
    }
}
