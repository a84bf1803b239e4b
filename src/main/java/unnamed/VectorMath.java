package unnamed;

/**
 * Length and normalisation of 16.16 vectors of two or three components.
 */
public final class VectorMath {
    public static int length(int[] v) {
        long sum = 0;
        for (int i = 0; i < v.length && i < 3; ++i) {
            sum += (long)v[i] * v[i];
        }
        return (int)FixedMath.isqrt(sum);
    }

    /**
     * Writes in scaled to length 1.0 into out (which may be in) and returns the old length; a zero
     * vector is copied unchanged.
     */
    public static int normalize(int[] out, int[] in) {
        final int length = length(in);
        for (int i = 0; i < in.length && i < 3; ++i) {
            out[i] = length == 0 ? in[i] : (int)(((long)in[i] << 16) / length);
        }
        return length;
    }
}
