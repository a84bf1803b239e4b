/*
 * Draws a bordered scroll bar whose thumb length and position are proportional to visibleLength
 * and offset out of total. setOffset keeps offset in range. paint sets its own clip and raises
 * Sprite.clipDirty so later sprite drawing restores the full clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar whose thumb spans visibleLength out of total, starting at offset.
 */
public final class ScrollBar extends Widget
{
    private int orientation; // 1 = h, 0 = v
    public int total = BaseCanvas.screenHeight;
    public int offset = 0;
    public int visibleLength = BaseCanvas.screenHeight;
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
        // Clamps into 0..total-visibleLength, testing the lower bound first; e.g. total 300,
        // visibleLength 100, offset 250 gives 200.
        this.offset = offset < 0 ? 0 : (offset > this.total - this.visibleLength ? this.total - this.visibleLength : offset);
    }

    public final void paint(Graphics graphics)
    {
        // Nothing is drawn when total is smaller than the visible length.
        if (this.total >= this.visibleLength)
        {
            graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            Sprite.clipDirty = true;
            graphics.setColor(this.borderColor);

            // Draws borderWidth nested outlines, each one pixel further in and two pixels smaller.
            for (int i = 0; i < this.borderWidth; ++i)
            {
                graphics.drawRect(this.bounds.x + i, this.bounds.y + i, this.bounds.width - 1 - (i << 1), this.bounds.height - 1 - (i << 1));
            }

            graphics.setColor(this.trackColor);
            graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth, this.bounds.width - (this.borderWidth << 1), this.bounds.height - (this.borderWidth << 1));
            graphics.setColor(this.thumbColor);
            if (this.orientation == 1)
            {
                // Horizontal thumb: the same proportions applied across the width inside the
                // border.
                graphics.fillRect(this.bounds.x + this.borderWidth + this.offset * (this.bounds.width - (this.borderWidth << 1)) / this.total, this.bounds.y + this.borderWidth, this.visibleLength * (this.bounds.width - (this.borderWidth << 1)) / this.total, this.bounds.height - (this.borderWidth << 1));
            }
            else
            {
                // Vertical example: height 100 with border 1 gives a 98 px track; total 300,
                // visible 100, offset 150 gives a thumb starting 49 px down and 32 px long.
                graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth + this.offset * (this.bounds.height - (this.borderWidth << 1)) / this.total, this.bounds.width - (this.borderWidth << 1), this.visibleLength * (this.bounds.height - (this.borderWidth << 1)) / this.total);
            }

        }
    }
}
