package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageCell extends Widget
{
    public int index;
    public Sprite board;
    public static int[] colorBuffer;

    public ImageCell(final Sprite board, final int index) {
        this.index = 0;
        this.board = board;
        this.index = index;
        this.bounds.width = this.board.getWidth2(this.index);
        this.bounds.height = this.board.getHeight2(this.index);
    }

    public void paint(final Graphics graphics) {
        // Copies the screen clip into a shared buffer; calls must not overlap.
        ImageCell.colorBuffer[0] = BaseCanvas.screenClip.x;
        ImageCell.colorBuffer[1] = BaseCanvas.screenClip.y;
        ImageCell.colorBuffer[2] = BaseCanvas.screenClip.width;
        ImageCell.colorBuffer[3] = BaseCanvas.screenClip.height;
        this.board.drawClipped(graphics, this.index, (int)this.bounds.x, (int)this.bounds.y, ImageCell.colorBuffer);
    }

    static {
        ImageCell.colorBuffer = new int[4];
    }
}
