package unnamed;

/**
 * 16.16 fixed-point helpers. Angles run 256 << 16 to the full turn, so a quarter turn is 64 << 16.
 */
public final class FixedMath {
    /** Sine of each 1/256 of a turn, 257 entries so interpolation can read one past the end. */
    private static int[] sineTable;

    /** Builds the sine table; must run before any sin call. */
    public static void init() {
        if (sineTable != null) {
            return;
        }
        sineTable = new int[257];
        for (int i = 0; i <= 256; ++i) {
            // Rounds half up to the nearest 16.16 value: entry 64 is 65536 and entry 256 is back
            // at 0.
            sineTable[i] = (int)Math.floor(Math.sin(i * Math.PI / 128.0) * 65536.0 + 0.5);
        }
    }

    /** Sine in 16.16, linearly interpolated between table steps. */
    public static int sin(int angle) {
        // Only the low 24 bits of the angle count, so any angle, negative ones included, wraps
        // into one turn; index 255 reads entry 256.
        final int index = angle >> 16 & 0xFF;
        final int fraction = angle & 0xFFFF;
        final int a = sineTable[index];
        return a + (int)((long)(sineTable[index + 1] - a) * fraction >> 16);
    }

    /** Square root of a 16.16 value in 16.16; 0 for values at or below 0. */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        // The extra shift by 16 keeps the root in 16.16: 4 << 16 gives 2 << 16.
        return (int)isqrt((long)value << 16);
    }

    /** Integer square root, rounded down. */
    static long isqrt(long value) {
        long root = 0;
        long bit = 1L << 62;
        // Starts from the largest power of four not above the value.
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            }
            else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /** Parses a decimal such as "1.28" or "-0.5" to 16.16, rounding to nearest. */
    public static int parse(String s) {
        boolean negative = s.startsWith("-");
        if (negative) {
            s = s.substring(1);
        }
        int dot = s.indexOf('.');
        // The sign is stripped first, so "-0.5" keeps its sign even though its integer part is 0.
        long result = (long)Integer.parseInt(dot < 0 ? s : s.substring(0, dot)) << 16;
        if (dot >= 0 && dot < s.length() - 1) {
            String digits = s.substring(dot + 1);
            long scale = 1;
            for (int i = 0; i < digits.length(); ++i) {
                scale *= 10;
            }
            // The digits are scaled by 65536 over 10^digits and rounded half up: "0.5" adds 32768
            // and "0.2" adds 13107.
            result += (((long)Integer.parseInt(digits) << 16) + (scale >> 1)) / scale;
        }
        return (int)(negative ? -result : result);
    }

    /** Formats a 16.16 value with four decimals, e.g. 98304 gives "1.5000". */
    public static String format(int value) {
        if (value < 0) {
            return "-" + format(-value);
        }
        // Adding 10000 pads the fraction to four digits and the leading 1 is then cut off; the
        // fraction is truncated, not rounded.
        String fraction = "" + (10000 + ((value & 0xFFFF) * 10000L >> 16));
        return (value >> 16) + "." + fraction.substring(1);
    }
}
