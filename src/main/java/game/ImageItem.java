/*
 * Draws one frame of a sprite at the widget's position. The widget is sized to that frame when
 * built, and the drawing is clipped to the full screen rectangle in Game.defaultBounds.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** Widget that draws one frame of a sprite at its bounds. */
public class ImageItem extends Widget
{
    public int frame;
    public Sprite sprite;
    /**
     * Static and refilled on each paint, so painting allocates no array; it holds x, y, width and
     * height in that order.
     */
    public static int[] clipBuffer = new int[4];

    public ImageItem(final Sprite sprite, final int frame) {
        this.sprite = sprite;
        this.frame = frame;
        this.bounds.width = (short)this.sprite.frameWidth(this.frame);
        this.bounds.height = (short)this.sprite.getHeight(this.frame);
    }

    public void paint(final Graphics graphics) {
        ImageItem.clipBuffer[0] = Game.defaultBounds.x;
        ImageItem.clipBuffer[1] = Game.defaultBounds.y;
        ImageItem.clipBuffer[2] = Game.defaultBounds.width;
        ImageItem.clipBuffer[3] = Game.defaultBounds.height;
        this.sprite.drawClipped(graphics, (short)this.frame, this.bounds.x, this.bounds.y, ImageItem.clipBuffer);
    }
}
