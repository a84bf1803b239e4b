package game;

/**
 * Rectangle of game 1's library: widget bounds and the clip passed to text drawing. Coordinates
 * and sizes are stored as shorts.
 */
public final class Rect
{
    public short x;
    public short y;
    public short width;
    public short height;

    public Rect(final int x, final int y, final int width, final int height) {
        // Each value is cut to 16 bits: 40000 becomes -25536, so values must stay within
        // -32768..32767.
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)width;
        this.height = (short)height;
    }
}
