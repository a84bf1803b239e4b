package game;

import com.cyreria.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A named sprite of an .is.anim archive: its frames' sizes and images. Fonts are sprites whose
 * frames are the glyphs, in the order of the archive's character list.
 */
public final class Sprite
{
    /** Set by every drawer that changes the clip; the next drawer resets it to the full screen. */
    public static boolean clipDirty = false;

    public String name;
    public short frameCount;
    private short[] widths;
    private short[] heights;
    Image[] images;

    Sprite(final String name, final int frameCount) {
        this.name = name;
        this.frameCount = (short)frameCount;
        // The three arrays are sized by frameCount; a frame outside 0 to frameCount - 1 throws.
        this.widths = new short[frameCount];
        this.heights = new short[frameCount];
        this.images = new Image[frameCount];
    }

    void setFrame(final int frame, final int width, final int height) {
        this.widths[frame] = (short)width;
        this.heights[frame] = (short)height;
    }

    /** A one-frame sprite from a PNG of game 1, or null when it does not load. */
    public static Sprite loadImage(final String path) {
        // 1 selects game 1's resources, where AnimFile.loadImage passes 2 for game 2.
        final Image image = GameMidlet.instance.loadImage(path, 1);
        if (image == null) {
            return null;
        }
        final Sprite sprite = new Sprite(path, 1);
        // The single frame takes the image's own size.
        sprite.setFrame(0, image.getWidth(), image.getHeight());
        sprite.images[0] = image;
        return sprite;
    }

    public final int frameWidth(final int frame) {
        return this.widths[frame];
    }

    public final int getHeight(final int frame) {
        return this.heights[frame];
    }

    /** Draws a frame with its top left at x, y; a frame whose image is unloaded draws nothing. */
    public final void drawFrame(final Graphics graphics, final int frame, final int x, final int y) {
        if (Sprite.clipDirty) {
            // The reset clip spans twice the game's width and height from the origin.
            graphics.setClip(0, 0, Game.width << 1, Game.height << 1);
            Sprite.clipDirty = false;
        }
        if (this.images[frame] != null) {
            graphics.drawImage(this.images[frame], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws a frame clipped to clip {x, y, width, height}. */
    public final void drawClipped(final Graphics graphics, final short frame, final int x, final int y, final int[] clip) {
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        // Left set after the draw; the next drawFrame or TextItem paint resets it.
        Sprite.clipDirty = true;
        if (this.images[frame] != null) {
            graphics.drawImage(this.images[frame], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
