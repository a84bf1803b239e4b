/*
 * Models a plane in 16.16 fixed point as a normal vector and an offset, for side tests and line
 * intersections. setPlane must run before signedDistance or computeScale, since both read normal
 * and offset. Each component product is shifted right 16 to stay in 16.16, and the three products
 * are summed into a dot product.
 */
package unnamed;

public final class Plane
{
    /**
     * setPlane keeps the caller's array itself, so changing it later moves the normal while offset
     * stays as computed.
     */
    public int[] normal;
    public int offset;

    // Stores the plane normal and its 16.16 fixed-point dot product with a point on the plane.
    public final void setPlane(final int[] point, final int[] normal) {
        this.normal = normal;
        // When the tested bit of the XOR is set, the product is formed from the negated operand
        // and negated back, so the shift rounds toward zero instead of down.
        final int dotX = ((point[0] ^ normal[0]) & 0x8000000) != 0 ? -(int)((long)-point[0] * normal[0] >> 16) : (int)((long)point[0] * normal[0] >> 16);
        final int dotY = ((point[1] ^ normal[1]) & 0x8000000) != 0 ? -(int)((long)-point[1] * normal[1] >> 16) : (int)((long)point[1] * normal[1] >> 16);
        final int dotZ = ((point[2] ^ normal[2]) & 0x8000000) != 0 ? -(int)((long)-point[2] * normal[2] >> 16) : (int)((long)point[2] * normal[2] >> 16);
        this.offset = dotX + dotY + dotZ;
    }

    /**
     * Returns n·p minus offset: zero on the plane, positive on the side the normal faces. With
     * normal (0,0,65536) and offset 131072, point (0,0,0) gives -131072.
     */
    public final int signedDistance(final int[] point) {
        final int dotX = ((this.normal[0] ^ point[0]) & 0x8000000) != 0 ? -(int)((long)-this.normal[0] * point[0] >> 16) : (int)((long)this.normal[0] * point[0] >> 16);
        final int dotY = ((this.normal[1] ^ point[1]) & 0x8000000) != 0 ? -(int)((long)-this.normal[1] * point[1] >> 16) : (int)((long)this.normal[1] * point[1] >> 16);
        final int dotZ = ((this.normal[2] ^ point[2]) & 0x8000000) != 0 ? -(int)((long)-this.normal[2] * point[2] >> 16) : (int)((long)this.normal[2] * point[2] >> 16);
        return dotX + dotY + dotZ - this.offset;
    }

    // Distance along the direction from origin to the plane, in 16.16 fixed point; 0 when nearly parallel.
    public final int computeScale(final int[] origin, final int[] direction) {
        final int dirX = ((this.normal[0] ^ direction[0]) & 0x8000000) != 0 ? -(int)((long)-this.normal[0] * direction[0] >> 16) : (int)((long)this.normal[0] * direction[0] >> 16);
        final int dirY = ((this.normal[1] ^ direction[1]) & 0x8000000) != 0 ? -(int)((long)-this.normal[1] * direction[1] >> 16) : (int)((long)this.normal[1] * direction[1] >> 16);
        final int dirZ = ((this.normal[2] ^ direction[2]) & 0x8000000) != 0 ? -(int)((long)-this.normal[2] * direction[2] >> 16) : (int)((long)this.normal[2] * direction[2] >> 16);
        final int denominator = dirX + dirY + dirZ;
        // 66 is about 0.001 in 16.16.
        if ((denominator < 0 ? -denominator : denominator) < 66) {
            return 0;
        }
        final int originX = ((this.normal[0] ^ origin[0]) & 0x8000000) != 0 ? -(int)((long)-this.normal[0] * origin[0] >> 16) : (int)((long)this.normal[0] * origin[0] >> 16);
        final int originY = ((this.normal[1] ^ origin[1]) & 0x8000000) != 0 ? -(int)((long)-this.normal[1] * origin[1] >> 16) : (int)((long)this.normal[1] * origin[1] >> 16);
        final int originZ = ((this.normal[2] ^ origin[2]) & 0x8000000) != 0 ? -(int)((long)-this.normal[2] * origin[2] >> 16) : (int)((long)this.normal[2] * origin[2] >> 16);
        final int numerator = -(originX + originY + originZ - this.offset);
        // Shifting before dividing keeps the quotient in 16.16, and the long holds the shifted
        // numerator. With offset 131072, origin (0,0,0) and direction (0,0,65536), the result is
        // 131072, which is 2.0.
        return (int)(((long)numerator << 16) / denominator);
    }
}
