package unnamed;

import com.cyreria.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * An .is.anim archive of named sprites: the names and frame sizes are read at construction, the
 * frame images then or on load(), and unload() frees the images only.
 */
public final class AnimFile {
    /**
     * The glyph characters of the last font archive read; the next BitmapFont takes and clears it.
     */
    public static String pendingText = null;
    private String path;
    private Hashtable sprites = new Hashtable();
    private boolean loaded = false;

    public AnimFile(String path, boolean loadNow, boolean isFont) {
        this.path = path;
        this.read(loadNow, isFont);
    }

    /** Loads an image of game 2, or returns null when it is missing. */
    public static Image loadImage(String path) {
        return GameMidlet.instance.loadImage(path, 2);
    }

    /** Returns the named sprite, or null when the archive has none of that name. */
    public final Sprite getSprite(String name) {
        return (Sprite)this.sprites.get(name);
    }

    public final void load() {
        if (!this.loaded) {
            // Rereads the whole archive; sprites already present keep their objects, so ones
            // handed out by getSprite gain their images.
            this.read(true, false);
        }
    }

    public final void unload() {
        Enumeration e = this.sprites.elements();
        while (e.hasMoreElements()) {
            Sprite sprite = (Sprite)e.nextElement();
            for (int i = 0; i < sprite.frameCount; ++i) {
                // Sprites and sizes stay, so getSprite still works and load reads the images back.
                sprite.images[i] = null;
            }
        }
        this.loaded = false;
    }

    /** Forgets the sprites; getSprite then returns null. */
    public final void dispose() {
        this.sprites.clear();
    }

    /**
     * Reads the archive: short count, then per sprite its name, glyph characters and frames of
     * width, height and PNG bytes. A missing archive reads as empty.
     */
    private void read(boolean withImages, boolean isFont) {
        // 2 selects game 2's resources.
        InputStream stream = GameMidlet.instance.openResource(this.path, 2);
        if (stream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            int count = in.readShort();
            for (int s = 0; s < count; ++s) {
                String name = in.readUTF();
                String chars = in.readUTF();
                int frames = in.readShort();
                Sprite sprite = (Sprite)this.sprites.get(name);
                if (sprite == null) {
                    sprite = new Sprite(frames);
                    this.sprites.put(name, sprite);
                }
                if (isFont && chars.length() > 0) {
                    // Of several sprites with glyph characters, the last one read wins.
                    AnimFile.pendingText = chars;
                }
                for (int f = 0; f < frames; ++f) {
                    sprite.widths[f] = in.readShort();
                    sprite.heights[f] = in.readShort();
                    // The PNG bytes are read even when images are skipped, to keep the stream at
                    // the next frame.
                    byte[] png = new byte[in.readInt()];
                    in.readFully(png);
                    if (withImages) {
                        sprite.images[f] = Image.createImage(png, 0, png.length);
                    }
                }
            }
            // Only reached when the whole archive was read, so an IOException part-way leaves
            // loaded unchanged.
            this.loaded = withImages;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {}
        }
    }
}
