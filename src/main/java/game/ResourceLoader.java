package game;

import com.cyreria.GameMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loader of game 1's .is.anim archives (format in the README: named sprites, each with a character
 * list and frames of width, height and PNG data). The sprites' sizes stay loaded; their images
 * can be dropped with unload() and read again with reload().
 */
public final class ResourceLoader
{
    /** The character list of the last font archive read, claimed by the next FontRenderer. */
    public static String pendingText;

    private String path;
    private Vector sprites = new Vector();

    /**
     * Reads the archive at path; loadNow also creates the images, and isFont publishes the first
     * sprite's character list in pendingText. A missing archive holds no sprites.
     */
    public ResourceLoader(final String path, final boolean loadNow, final boolean isFont) {
        this.path = path;
        this.read(true, loadNow, isFont);
    }

    /** Returns the named sprite, or null. */
    public final Sprite getSprite(final String name) {
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Sprite sprite = (Sprite)this.sprites.elementAt(i);
            // The first sprite with that name wins.
            if (sprite.name.equals(name)) {
                return sprite;
            }
        }
        return null;
    }

    public final void unload() {
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Sprite sprite = (Sprite)this.sprites.elementAt(i);
            for (int j = 0; j < sprite.images.length; ++j) {
                // Only the images go; names and frame sizes stay, so reload() can find the sprites
                // again.
                sprite.images[j] = null;
            }
        }
    }

    public final void reload() {
        // Reads the whole archive again, PNG data included.
        this.read(false, true, false);
    }

    private void read(final boolean create, final boolean images, final boolean isFont) {
        DataInputStream in = null;
        try {
            final InputStream stream = GameMidlet.instance.openResource(this.path, 1);
            // A missing archive returns with no sprites, or leaves them unchanged on reload.
            if (stream == null) {
                return;
            }
            in = new DataInputStream(stream);
            // Big-endian counts, as DataInputStream reads them.
            final int count = in.readShort();
            for (int i = 0; i < count; ++i) {
                final String name = in.readUTF();
                final String chars = in.readUTF();
                final int frames = in.readShort();
                if (isFont && i == 0) {
                    // Overwritten by the next font archive, so each FontRenderer must claim it
                    // before another font loads.
                    ResourceLoader.pendingText = chars;
                }
                // On reload the sprite is found by name; an unknown name gives null, and its
                // frames are read but skipped.
                Sprite sprite = create ? new Sprite(name, frames) : this.getSprite(name);
                for (int j = 0; j < frames; ++j) {
                    final int width = in.readShort();
                    final int height = in.readShort();
                    // The PNG bytes are read even when no image is made, to move the stream on to
                    // the next frame.
                    final byte[] png = new byte[in.readInt()];
                    in.readFully(png);
                    if (create) {
                        // Sizes are set only on the first read; reload keeps them.
                        sprite.setFrame(j, width, height);
                    }
                    if (images && sprite != null) {
                        sprite.images[j] = Image.createImage(png, 0, png.length);
                    }
                }
                if (create) {
                    // A sprite is added only after all its frames are read, so an error partway
                    // leaves it out and keeps the sprites read before it.
                    this.sprites.addElement(sprite);
                }
            }
        }
        catch (Exception e) {
            // Any error stops the read at that point and is only printed.
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {}
        }
    }
}
