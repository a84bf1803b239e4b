/*
 * Widget that draws one sprite frame at the origin of its bounds, clipped to the current screen
 * clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageCell extends Widget
{
    public int index;
    public Sprite sprite;
    /**
     * Shared by all instances and refilled with x, y, width and height on each paint.
     */
    public static int[] clipBuffer;

    public ImageCell(final Sprite sprite, final int index) {
        this.index = 0;
        this.sprite = sprite;
        this.index = index;
        // Bounds take the frame's size, so index must be assigned first.
        this.bounds.width = this.sprite.getWidth(this.index);
        this.bounds.height = this.sprite.getHeight(this.index);
    }

    public void paint(final Graphics graphics) {
        ImageCell.clipBuffer[0] = BaseCanvas.screenClip.x;
        ImageCell.clipBuffer[1] = BaseCanvas.screenClip.y;
        ImageCell.clipBuffer[2] = BaseCanvas.screenClip.width;
        ImageCell.clipBuffer[3] = BaseCanvas.screenClip.height;
        this.sprite.drawClipped(graphics, this.index, this.bounds.x, this.bounds.y, ImageCell.clipBuffer);
    }

    static {
        ImageCell.clipBuffer = new int[4];
    }
}
