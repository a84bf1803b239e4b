/*
 * Draws a sprite frame as a framed portrait: a black box offset two pixels down and right, the
 * sprite one pixel in, then a white outline. drawFramed works either under the whole-screen clip
 * or under a given clip rectangle. It keeps in step with other drawing code through the shared
 * Sprite.clipDirty flag, which marks that the clip was narrowed and must be widened again before
 * unclipped drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FramedPortrait extends ImageCell
{
    public FramedPortrait(Sprite sprite, int index)
    {
        super(sprite, index);
        // Grows width and height by 3 so the cell's bounds also cover the offset black box and the
        // outline, not just the sprite.
        this.bounds.width += 3;
        this.bounds.height += 3;
    }

    public static void drawFramed(Graphics graphics, Sprite sprite, int index, int x, int y, int[] clip)
    {
        if (clip == null)
        {
            // The clip is widened only when earlier drawing narrowed it; it is set to twice the
            // screen size.
            if (Sprite.clipDirty)
            {
                graphics.setClip(0, 0, BaseCanvas.screenWidth << 1, BaseCanvas.screenHeight << 1);
                Sprite.clipDirty = false;
            }

            graphics.setColor(0);
            graphics.fillRect(x + 2, y + 2, sprite.getWidth(index) + 2, sprite.getHeight(index) + 2);
            sprite.draw(graphics, index, x + 1, y + 1);
            // sprite.draw can leave the clip changed, so the clip is checked again before the
            // outline is drawn.
            if (Sprite.clipDirty)
            {
                graphics.setClip(0, 0, BaseCanvas.screenWidth << 1, BaseCanvas.screenHeight << 1);
                Sprite.clipDirty = false;
            }

            graphics.setColor(16777215);
            graphics.drawRect(x, y, sprite.getWidth(index) + 1, sprite.getHeight(index) + 1);
        }
        else
        {
            // The clip is set again before each stage and clipDirty raised, because drawClipped
            // may leave a different clip and the outline must stay inside the caller's rectangle.
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            Sprite.clipDirty = true;
            graphics.setColor(0);
            graphics.fillRect(x + 2, y + 2, sprite.getWidth(index) + 2, sprite.getHeight(index) + 2);
            sprite.drawClipped(graphics, index, x + 1, y + 1, clip);
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            Sprite.clipDirty = true;
            graphics.setColor(16777215);
            graphics.drawRect(x, y, sprite.getWidth(index) + 1, sprite.getHeight(index) + 1);
        }
    }

    public final void paint(Graphics graphics)
    {
        // Passes the canvas clip rectangle through the shared clipBuffer array, so the clipped
        // path is always taken.
        clipBuffer[0] = BaseCanvas.screenClip.x;
        clipBuffer[1] = BaseCanvas.screenClip.y;
        clipBuffer[2] = BaseCanvas.screenClip.width;
        clipBuffer[3] = BaseCanvas.screenClip.height;
        drawFramed(graphics, this.sprite, this.index, this.bounds.x, this.bounds.y, clipBuffer);
    }
}
