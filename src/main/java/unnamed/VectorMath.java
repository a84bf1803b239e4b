package unnamed;

/**
 * Length and normalisation of 16.16 vectors of two or three components.
 */
public final class VectorMath {
    public static int length(int[] v) {
        return length(v, v.length);
    }

    /** Length of the first n components. */
    private static int length(int[] v, int n) {
        long sum = 0;
        for (int i = 0; i < n; ++i) {
            // Squares are summed in a long because 1.0 is 65536 in 16.16 and its square already
            // needs 2^32.
            sum += (long)v[i] * v[i];
        }
        return (int)FixedMath.isqrt(sum);
    }

    /**
     * Scales in to length 1.0 into out (which may be in) and returns the old length; a shorter out
     * takes the direction of in's first components only, so a 2-element out gives the ground-plane
     * direction of a 3D point. A zero vector is copied unchanged.
     */
    public static int normalize(int[] out, int[] in) {
        final int n = out.length < in.length ? out.length : in.length;
        final int length = length(in, n);
        for (int i = 0; i < n; ++i) {
            // Shifting by 16 before dividing keeps the result in 16.16: in (3.0, 4.0) has length
            // 327680, and 196608 << 16 / 327680 gives 39321, about 0.6.
            out[i] = length == 0 ? in[i] : (int)(((long)in[i] << 16) / length);
        }
        return length;
    }
}
