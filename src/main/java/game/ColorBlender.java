/*
 * Blends two 0xRRGGBB colours per channel: each difference is scaled by the 16.16 factor,
 * truncated to an integer, added to the start channel and masked to eight bits.
 */
package game;

public final class ColorBlender
{
    // Interpolates each RGB channel from "from" towards "to" by a 16.16 fixed-point factor.
    public static final int blendColor(final int factor, final int from, final int to) {
        final int redDelta = (to >> 16 & 0xFF) - (from >> 16 & 0xFF);
        final int greenDelta = (to >> 8 & 0xFF) - (from >> 8 & 0xFF);
        final int blueDelta = (to & 0xFF) - (from & 0xFF);
        final int redFixed = redDelta < 0 ? -(-redDelta << 16) : redDelta << 16;
        // With a factor from 0 to 0x10000, a negative delta is scaled as its magnitude and negated
        // afterwards, so results truncate toward zero.
        final int redScaled = ((redFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-redFixed * factor >> 16) : (int)((long)redFixed * factor >> 16);
        final int red = redScaled < 0 ? -(-redScaled >> 16) : redScaled >> 16;
        final int greenFixed = greenDelta < 0 ? -(-greenDelta << 16) : greenDelta << 16;
        final int greenScaled = ((greenFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-greenFixed * factor >> 16) : (int)((long)greenFixed * factor >> 16);
        final int green = greenScaled < 0 ? -(-greenScaled >> 16) : greenScaled >> 16;
        final int blueFixed = blueDelta < 0 ? -(-blueDelta << 16) : blueDelta << 16;
        final int blueScaled = ((blueFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-blueFixed * factor >> 16) : (int)((long)blueFixed * factor >> 16);
        final int blue = blueScaled < 0 ? -(-blueScaled >> 16) : blueScaled >> 16;
        // Example: factor 0x8000 with red going from 0 to 200 gives (200 << 16) * 0x8000 >> 16 =
        // 6553600, then 100 after the last shift.
        return (red + (from >> 16 & 0xFF) & 0xFF) << 16 | (green + (from >> 8 & 0xFF) & 0xFF) << 8 | (blue + (from & 0xFF) & 0xFF);
    }
}
