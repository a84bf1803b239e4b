package game;

import javax.microedition.lcdui.Graphics;

/** Widget that draws one frame of a sprite at its bounds. */
public class ImageItem extends Widget
{
    public int frame;
    public Font font;
    public static int[] clipBuffer = new int[4];

    public ImageItem(final Font font, final int frame) {
        this.font = font;
        this.frame = frame;
        this.bounds.width = (short)this.font.frameWidth(this.frame);
        this.bounds.height = (short)this.font.getHeight(this.frame);
    }

    public void paint(final Graphics graphics) {
        // Copies the screen clip into a shared buffer; calls must not overlap.
        ImageItem.clipBuffer[0] = Game.defaultBounds.x;
        ImageItem.clipBuffer[1] = Game.defaultBounds.y;
        ImageItem.clipBuffer[2] = Game.defaultBounds.width;
        ImageItem.clipBuffer[3] = Game.defaultBounds.height;
        this.font.drawGlyph(graphics, (short)this.frame, (int)this.bounds.x, (int)this.bounds.y, ImageItem.clipBuffer);
    }
}
