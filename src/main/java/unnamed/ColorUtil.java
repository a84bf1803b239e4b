/*
 * Thin wrappers around Graphics calls, plus two helpers built on FixedMath: drawMarker draws a
 * polygon approximating a circle, and blend mixes two RGB colours by a 16.16 factor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Colour and primitive drawing helpers.
 */
public final class ColorUtil {
    public static void setColor(Graphics graphics, int rgb) {
        graphics.setColor(rgb);
    }

    public static void plot(Graphics graphics, int x, int y) {
        // A one-pixel rectangle stands in for a single point.
        graphics.fillRect(x, y, 1, 1);
    }

    public static void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /** Outlines a circle of the given radius around x, y with the given number of segments. */
    public static void drawMarker(Graphics graphics, int x, int y, int radius, int segments) {
        // Starts at angle 0, the point radius to the right of the centre, so the last segment
        // closes back on it.
        int lastX = x + radius;
        int lastY = y;
        for (int i = 1; i <= segments; ++i) {
            // The step is a full turn split into segments, which must be at least 1; with 4
            // segments each step is 64 << 16, a quarter turn.
            final int angle = (256 << 16) / segments * i;
            // Cosine is taken as the sine a quarter turn ahead; FixedMath.init must have run
            // first. The 16.16 product is shifted back to whole pixels.
            final int nextX = x + (radius * FixedMath.sin(angle + (64 << 16)) >> 16);
            final int nextY = y + (radius * FixedMath.sin(angle) >> 16);
            graphics.drawLine(lastX, lastY, nextX, nextY);
            lastX = nextX;
            lastY = nextY;
        }
    }

    // Interpolates each RGB channel from "from" towards "to" by a 16.16 fixed-point factor.
    public static int blend(final int factor, final int from, final int to) {
        final int redDelta = (to >> 16 & 0xFF) - (from >> 16 & 0xFF);
        final int greenDelta = (to >> 8 & 0xFF) - (from >> 8 & 0xFF);
        final int blueDelta = (to & 0xFF) - (from & 0xFF);
        // Each channel delta is moved into 16.16 and multiplied by factor as a long so the product
        // cannot overflow, then shifted back to whole units.
        final int redFixed = redDelta < 0 ? -(-redDelta << 16) : redDelta << 16;
        final int redScaled = ((redFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-redFixed * factor >> 16) : (int)((long)redFixed * factor >> 16);
        final int red = redScaled < 0 ? -(-redScaled >> 16) : redScaled >> 16;
        final int greenFixed = greenDelta < 0 ? -(-greenDelta << 16) : greenDelta << 16;
        final int greenScaled = ((greenFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-greenFixed * factor >> 16) : (int)((long)greenFixed * factor >> 16);
        final int green = greenScaled < 0 ? -(-greenScaled >> 16) : greenScaled >> 16;
        final int blueFixed = blueDelta < 0 ? -(-blueDelta << 16) : blueDelta << 16;
        final int blueScaled = ((blueFixed ^ factor) & 0x8000000) != 0 ? -(int)((long)-blueFixed * factor >> 16) : (int)((long)blueFixed * factor >> 16);
        final int blue = blueScaled < 0 ? -(-blueScaled >> 16) : blueScaled >> 16;
        // Adding each scaled delta to the source channel and masking to 8 bits rebuilds the
        // colour. Example: factor 0x8000 (one half) from 0x000000 to 0xFF0000 gives red (255 <<
        // 15) >> 16 = 127, so 0x7F0000.
        return (red + (from >> 16 & 0xFF) & 0xFF) << 16 | (green + (from >> 8 & 0xFF) & 0xFF) << 8 | (blue + (from & 0xFF) & 0xFF);
    }
}
