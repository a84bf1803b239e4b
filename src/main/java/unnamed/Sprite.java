package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet: a named list of frames, each with its size and an image that its AnimFile loads
 * and frees; the sizes stay known while the images are unloaded.
 */
public final class Sprite {
    /** Set by drawers that narrow the Graphics clip; the next full-screen drawer resets it. */
    public static boolean clipDirty = false;
    public int frameCount;
    short[] widths;
    short[] heights;
    Image[] images;

    /**
     * Image slots start null, so draw skips every frame until an image is set.
     */
    Sprite(int frameCount) {
        this.frameCount = frameCount;
        this.widths = new short[frameCount];
        this.heights = new short[frameCount];
        this.images = new Image[frameCount];
    }

    /**
     * A blank sprite of the given number of frames, each a writable image of width / frames by
     * height.
     */
    public static Sprite create(int width, int height, int frames) {
        Sprite sprite = new Sprite(frames);
        for (int i = 0; i < frames; ++i) {
            // Frames share the width equally and drop the remainder: width 100 over 3 frames gives
            // three 33-pixel frames.
            sprite.widths[i] = (short)(width / frames);
            sprite.heights[i] = (short)height;
            // Image.createImage(width, height) makes a mutable image, which is what lets copyFrame
            // draw into it.
            sprite.images[i] = Image.createImage(width / frames, height);
        }
        return sprite;
    }

    /** Draws a frame of src into a frame of this (writable) sprite. */
    public final void copyFrame(Sprite src, int srcFrame, int dstFrame) {
        // getGraphics works only on a mutable image, so the destination frame must come from
        // create.
        this.images[dstFrame].getGraphics().drawImage(src.images[srcFrame], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final short getWidth(int frame) {
        return this.widths[frame];
    }

    public final short getHeight(int frame) {
        return this.heights[frame];
    }

    /**
     * Draws nothing for a frame out of range or not loaded.
     */
    public final void draw(Graphics graphics, int frame, int x, int y) {
        if (frame < 0 || frame >= this.frameCount || this.images[frame] == null) {
            return;
        }
        graphics.drawImage(this.images[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame inside clip {x, y, width, height}; the clip is left set, so clipDirty is set.
     */
    public final void drawClipped(Graphics graphics, int frame, int x, int y, int[] clip) {
        // The clip is not restored afterwards; callers rely on clipDirty to reset it.
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        Sprite.clipDirty = true;
        this.draw(graphics, frame, x, y);
    }
}
