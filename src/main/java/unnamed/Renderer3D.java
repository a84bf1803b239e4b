/*
 * Projects and draws 16.16 fixed-point geometry on a lcdui Graphics. updateCamera, or
 * buildTransform through it, stores view*projection in baseMatrix, sets cameraPlane from the
 * camera position and forward axis, and then calls setViewMatrix(null). setViewMatrix puts an
 * optional model matrix in front of baseMatrix and flattens the result into flatMatrix, which
 * projectVertex reads. The clip routines test vertices against clipPlane, then project the
 * surviving or moved vertices into the shared screenVerts buffer, which the draw methods read
 * straight after. All state lives in static arrays that each call overwrites, so a camera must be
 * set before any drawing, and a result must be read before the next call.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application2;
import com.cyreria.GameMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Minimal 3D renderer: matrices, camera, and primitive drawing.
 * All coordinates are in 16.16 fixed-point representation.
 */
public final class Renderer3D {

    // camera and matrices
    /** Near clipping plane distance. */
    public static int nearPlane = 1 << 16;
    /**
     * Camera view times projection, written by updateCamera. Matrices use row vectors, so
     * translation sits in row 3.
     */
    public static int[][] baseMatrix = new int[4][4];
    /**
     * Model times base, or base alone. It is the matrix that setViewMatrix flattens.
     */
    public static int[][] currentMatrix = new int[4][4];
    /**
     * Row-major copy of currentMatrix (index r*4+c) that transformPoint reads as m[0..15].
     */
    public static int[] flatMatrix = new int[16];
    /**
     * One entry per loaded frame, each 4 rows of 3 ints as read from the resource.
     */
    public static int[][][] keyframes;
    /**
     * The single int that follows each frame's 12 ints in the resource.
     */
    public static int[] frameValues;

    /** Screen space transform. */
    public static int offsetX = 0, offsetY = 0;
    /**
     * Whole-number multipliers applied to 16.16 values, so screen results stay 16.16. Normalized x
     * runs 0..2.0, giving 0..240 pixels with scaleX 120. offsetX and offsetY are added in raw
     * 16.16 units.
     */
    public static int scaleX = 120, scaleY = 160;

    /**
     * Scratch vectors shared by computeFaceNormals, clipSegment and clipPolygon. Any of them
     * overwrites the others' values.
     */
    private static int[] edgeA = new int[3];
    private static int[] edgeB = new int[3];

    /**
     * Plane the clip routines measure against. Only setViewMatrix(null) refreshes it, so with a
     * non-null view it keeps its last value.
     */
    public static Plane clipPlane = new Plane();
    /**
     * Plane through the camera position whose normal is the view's forward (column 2) axis.
     */
    public static Plane cameraPlane = new Plane();
    private static int[] cameraPos = new int[3];
    private static int[] cameraDir = new int[3];

    /**
     * Work matrices for buildTransform: A holds the look-at basis and B the projection.
     */
    private static int[][] tempMatrixA = new int[4][4];
    private static int[][] tempMatrixB = new int[4][4];

    // temporary vectors for internal math
    private static int[] upAxis = new int[3];
    /**
     * computeBasis work vectors: deltaVec is forward, crossVec is right, upAxis is the rebuilt up.
     */
    private static int[] crossVec = new int[3];
    private static int[] deltaVec = new int[3];

    // clipping helpers
    private static int[] clipDistances = new int[3];
    /**
     * Copies of the input vertices, so clipping can move points without changing the caller's
     * arrays.
     */
    private static int[][] clipTriangle = new int[3][3];
    /**
     * Output slots of x, y, z and w. Four are needed because clipping one corner of a triangle
     * yields a quad.
     */
    private static int[][] screenVerts = new int[4][4];
    /**
     * Holds one projected vertex per entry, so drawShadedFaces accepts at most 50 vertices before
     * indexing out of bounds.
     */
    private static int[][] polyScreen = new int[50][2];

    /**
     * Compute signed distance from camera to point (fixed-point).
     */
    public static int cameraDepth(int[] point) {
        // Positive on the side the camera faces, so this gives depth along the view direction.
        return cameraPlane.signedDistance(point);
    }

    /**
     * Fixed-point multiply; truncates toward zero when bit 27 of the operands differs.
     */
    private static int fixedMul(int x, int y) {
        // 0x8000000 is bit 27, not the sign bit. When the bits differ, the magnitude is shifted
        // and then negated. For example, x = -1 raw and y = 1 give 0 here, where a plain shift
        // would give -1.
        return ((x ^ y) & 0x8000000) != 0 ? -(int) ((long) -x * y >> 16) : (int) ((long) x * y >> 16);
    }

    /**
     * Fixed-point to integer, rounding toward zero.
     */
    private static int fixedToInt(int v) {
        // For -1.5 (raw -0x18000) this gives -1, where an arithmetic shift would give -2.
        return v < 0 ? -(-v >> 16) : v >> 16;
    }

    /* Matrix helpers */
    private static void setIdentity(int[][] m) {
        // 1 << 16 is 1.0, so the diagonal is ones in 16.16.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r][c] = (r == c) ? (1 << 16) : 0;
            }
        }
    }

    /**
     * Build translation matrix.
     */
    public static final void setTranslation(int[][] m, int[] t) {
        setIdentity(m);
        // Row 3 is added to every point by transformPoint (m[12..14]), which makes it the
        // translation.
        m[3][0] = t[0];
        m[3][1] = t[1];
        m[3][2] = t[2];
    }

    /**
     * Build Y-axis rotation matrix; the angle uses 256 units (16.16) per full turn.
     */
    public static final void rotate(int[][] m, int angle) {
        while (angle < 0) angle += 256 << 16;
        // Cosine is taken as sin shifted by a quarter turn (64 << 16). Only the four x/z entries
        // are written, so rows 1 and 3 keep what m held, such as a translation from
        // setTranslation.
        m[0][0] = FixedMath.sin(angle + (64 << 16));
        m[0][2] = -FixedMath.sin(angle);
        // m[2][0] = sin(angle) and m[0][2] = -sin(angle), forming the standard Y rotation in
        // row-vector form.
        m[2][0] = -m[0][2];
        m[2][2] = m[0][0];
    }

    /**
     * Copy matrix.
     */
    private static void copyMatrix(int[][] dst, int[][] src) {
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                dst[r][c] = src[r][c];
    }

    /**
     * Flatten 4x4 matrix into array.
     */
    private static void flattenMatrix(int[] dst, int[][] src) {
        // Row-major layout, which transformPoint's m[4], m[8] and m[12] indexing depends on.
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                dst[r * 4 + c] = src[r][c];
    }

    /**
     * Transform point by matrix.
     */
    private static void transformPoint(int[] out, int[] p, int[] m) {
        // Treats p as the row vector (x, y, z, 1). p needs only 3 elements, but out needs 4
        // because out[3] carries w.
        out[0] = fixedMul(p[0], m[0]) + fixedMul(p[1], m[4]) + fixedMul(p[2], m[8]) + m[12];
        out[1] = fixedMul(p[0], m[1]) + fixedMul(p[1], m[5]) + fixedMul(p[2], m[9]) + m[13];
        out[2] = fixedMul(p[0], m[2]) + fixedMul(p[1], m[6]) + fixedMul(p[2], m[10]) + m[14];
        out[3] = fixedMul(p[0], m[3]) + fixedMul(p[1], m[7]) + fixedMul(p[2], m[11]) + m[15];
    }

    /**
     * Multiply two matrices.
     */
    private static void multiplyMatrices(int[][] out, int[][] a, int[][] b) {
        // Computes out = a*b. out must not be a or b, because its rows are written while a and b
        // are still being read.
        for (int r = 0; r < 4; r++) {
            out[r][0] = fixedMul(a[r][0], b[0][0]) + fixedMul(a[r][1], b[1][0]) + fixedMul(a[r][2], b[2][0]) + fixedMul(a[r][3], b[3][0]);
            out[r][1] = fixedMul(a[r][0], b[0][1]) + fixedMul(a[r][1], b[1][1]) + fixedMul(a[r][2], b[2][1]) + fixedMul(a[r][3], b[3][1]);
            out[r][2] = fixedMul(a[r][0], b[0][2]) + fixedMul(a[r][1], b[1][2]) + fixedMul(a[r][2], b[2][2]) + fixedMul(a[r][3], b[3][2]);
            out[r][3] = fixedMul(a[r][0], b[0][3]) + fixedMul(a[r][1], b[1][3]) + fixedMul(a[r][2], b[2][3]) + fixedMul(a[r][3], b[3][3]);
        }
    }

    /**
     * Set the current matrix to view * base, or to the base matrix when view is null.
     */
    public static void setViewMatrix(int[][] view) {
        // A null view means no model transform: the camera and projection alone.
        if (view == null) {
            copyMatrix(currentMatrix, baseMatrix);
            // With no view, clipPlane takes the plane that updateCamera gave cameraPlane,
            // so clipping tests against the camera's own plane.
            clipPlane.normal = cameraPlane.normal;
            clipPlane.offset = cameraPlane.offset;
        } else {
            // The view is first in the product, so it is applied to points before the camera and
            // projection.
            multiplyMatrices(currentMatrix, view, baseMatrix);
        }
        // Without this step projectVertex would keep using the previous matrix.
        flattenMatrix(flatMatrix, currentMatrix);
    }

    /**
     * Build camera transform from look-at.
     */
    public static void buildTransform(int[] position, int[] target, int[] up, int near, int far, int fov, int aspect) {
        // The order matters: both temps must be filled before updateCamera multiplies them into
        // baseMatrix.
        computeBasis(tempMatrixA, position, target, up);
        setProjection(tempMatrixB, near, far, fov, aspect);
        updateCamera(tempMatrixA, tempMatrixB, position);
    }

    /**
     * Update camera from view/projection.
     */
    public static void updateCamera(int[][] view, int[][] proj, int[] pos) {
        multiplyMatrices(baseMatrix, view, proj);
        // buildBasisMatrix stores the look vector in column 2, so these three entries recover the
        // forward direction.
        cameraDir[0] = view[0][2];
        cameraDir[1] = view[1][2];
        cameraDir[2] = view[2][2];
        cameraPos[0] = pos[0];
        cameraPos[1] = pos[1];
        cameraPos[2] = pos[2];
        // cameraPos and cameraDir are copies, so later changes to pos do not move the plane.
        cameraPlane.setPlane(cameraPos, cameraDir);
        // Resets currentMatrix to the new camera with no model transform and syncs clipPlane.
        setViewMatrix(null);
    }

    /**
     * Load keyframes from a resource.
     */
    public static int loadFrames(String path, int delta) {
        Application2.instance.getClass();
        InputStream raw = null;
        DataInputStream in = null;
        int count = 0;
        // The stream is read as big-endian ints: a count, then for each frame 12 frame ints and
        // one value.
        raw = GameMidlet.instance.openResource(path, 2);
        in = new DataInputStream(raw);
        try {
            count = in.readInt();
            // The arrays are created only after count is read. A negative count throws inside the
            // try block, leaves the old arrays in place and is still returned.
            keyframes = new int[count][4][3];
            frameValues = new int[count];
            for (int i = 0; i < count; i++) {
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 3; c++) {
                        keyframes[i][r][c] = in.readInt();
                        // Only the last of each frame's 12 ints, row 3 column 2, is offset by
                        // delta.
                        if (r == 3 && c == 2) keyframes[i][r][c] += delta;
                    }
                }
                frameValues[i] = in.readInt();
            }
        } catch (Exception e) {
        }
        // Closing is guarded too, so a null raw stream, which makes the first readInt fail, still
        // returns 0.
        try {
            in.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Build basis matrix with position.
     */
    public static void buildBasisMatrix(int[][] m, int[] pos, int[] right, int[] up, int[] look) {
        // The axes are stored as columns, so a row vector times m gives its dot product with
        // right, up and look.
        m[0][0] = right[0];
        m[1][0] = right[1];
        m[2][0] = right[2];
        m[0][1] = up[0];
        m[1][1] = up[1];
        m[2][1] = up[2];
        m[0][2] = look[0];
        m[1][2] = look[1];
        m[2][2] = look[2];
        // The translation is minus each axis dotted with pos, so the eye maps to the origin. For
        // example, pos (0,0,5) with look (0,0,1) gives m[3][2] = -5, and a point at z 5 lands at z
        // 0.
        m[3][0] = -(fixedMul(right[0], pos[0]) + fixedMul(right[1], pos[1]) + fixedMul(right[2], pos[2]));
        m[3][1] = -(fixedMul(up[0], pos[0]) + fixedMul(up[1], pos[1]) + fixedMul(up[2], pos[2]));
        m[3][2] = -(fixedMul(look[0], pos[0]) + fixedMul(look[1], pos[1]) + fixedMul(look[2], pos[2]));
        m[0][3] = m[1][3] = m[2][3] = 0;
        m[3][3] = 1 << 16;
    }

    /**
     * Compute look-at basis.
     */
    private static void computeBasis(int[][] out, int[] eye, int[] at, int[] up) {
        // Forward is from eye to target. It is normalized so that the cross products below depend
        // only on direction.
        deltaVec[0] = at[0] - eye[0];
        deltaVec[1] = at[1] - eye[1];
        deltaVec[2] = at[2] - eye[2];
        VectorMath.normalize(deltaVec, deltaVec);
        // crossVec = up × forward gives the right axis. upAxis = forward × right then rebuilds
        // an up axis orthogonal to both.
        crossVec[0] = fixedMul(up[1], deltaVec[2]) - fixedMul(up[2], deltaVec[1]);
        crossVec[1] = fixedMul(up[2], deltaVec[0]) - fixedMul(up[0], deltaVec[2]);
        crossVec[2] = fixedMul(up[0], deltaVec[1]) - fixedMul(up[1], deltaVec[0]);
        upAxis[0] = fixedMul(deltaVec[1], crossVec[2]) - fixedMul(deltaVec[2], crossVec[1]);
        upAxis[1] = fixedMul(deltaVec[2], crossVec[0]) - fixedMul(deltaVec[0], crossVec[2]);
        upAxis[2] = fixedMul(deltaVec[0], crossVec[1]) - fixedMul(deltaVec[1], crossVec[0]);
        // up need not be perpendicular to forward, so the cross product's length is below 1.0 and
        // must be normalized here.
        VectorMath.normalize(crossVec, crossVec);
        VectorMath.normalize(upAxis, upAxis);
        buildBasisMatrix(out, eye, crossVec, upAxis, deltaVec);
    }

    /**
     * Build projection matrix.
     */
    public static void setProjection(int[][] m, int near, int far, int fov, int aspect) {
        // (fov * 0x8000) >> 16 halves fov. For fov = 64 << 16, a quarter turn, the half angle is
        // 32 << 16, sin equals cos, cot is 1.0, and f is 1.0 when aspect is 1 << 16. A fov of 0
        // makes s zero, and the long division throws ArithmeticException.
        int s = FixedMath.sin((int) ((fov * 0x8000L) >> 16));
        int c = FixedMath.sin((int) ((fov * 0x8000L) >> 16) + (64 << 16));
        int cot = (int) (((long) c << 16) / s);
        int f = (int) (((long) cot << 16) / aspect);
        // far equal to near divides by zero here.
        int range = (int) (((long) far << 16) / (far - near));
        m[0][0] = f;
        m[0][1] = 0;
        m[0][2] = 0;
        m[0][3] = 0;
        m[1][0] = 0;
        m[1][1] = cot;
        m[1][2] = 0;
        m[1][3] = 0;
        m[2][0] = 0;
        m[2][1] = 0;
        m[2][2] = range;
        // Copies view z into w, so the later divide by w is the perspective divide.
        m[2][3] = 1 << 16;
        m[3][0] = 0;
        m[3][1] = 0;
        // Gives z' = range*(z - near), so after dividing by w depth is 0 at near and 1.0 at far.
        // For example, z = far gives range*(far - near) = far, and far/far is 1.
        m[3][2] = -fixedMul(range, near);
        m[3][3] = 0;
    }

    /**
     * Compute face normals (fixed-point).
     */
    public static int[][] computeFaceNormals(int[][] verts, short[] faces) {
        // Yields one normal per index triple, in face order. drawShadedFaces walks normals in that
        // same order.
        int[][] n = new int[(faces.length / 3)][3];
        int idx = 0;
        for (int i = 0; i < faces.length; i += 3) {
            // Out-of-range indices are clamped rather than rejected. With 10 vertices, -3 becomes
            // 0 and 99 becomes 9.
            int a = (faces[i + 0] < 0) ? 0 : (faces[i + 0] > verts.length - 1) ? verts.length - 1 : faces[i + 0];
            int b = (faces[i + 1] < 0) ? 0 : (faces[i + 1] > verts.length - 1) ? verts.length - 1 : faces[i + 1];
            int c = (faces[i + 2] < 0) ? 0 : (faces[i + 2] > verts.length - 1) ? verts.length - 1 : faces[i + 2];
            edgeA[0] = verts[a][0] - verts[b][0];
            edgeA[1] = verts[a][1] - verts[b][1];
            edgeA[2] = verts[a][2] - verts[b][2];
            edgeB[0] = verts[a][0] - verts[c][0];
            edgeB[1] = verts[a][1] - verts[c][1];
            edgeB[2] = verts[a][2] - verts[c][2];
            VectorMath.normalize(edgeA, edgeA);
            VectorMath.normalize(edgeB, edgeB);
            // Cross product of (a-b) and (a-c). Its direction, and so which side counts as front,
            // depends on the face's winding.
            n[idx][0] = fixedMul(edgeA[1], edgeB[2]) - fixedMul(edgeA[2], edgeB[1]);
            n[idx][1] = fixedMul(edgeA[2], edgeB[0]) - fixedMul(edgeA[0], edgeB[2]);
            n[idx][2] = fixedMul(edgeA[0], edgeB[1]) - fixedMul(edgeA[1], edgeB[0]);
            VectorMath.normalize(n[idx], n[idx]);
            idx++;
        }

        return n;
    }

    /**
     * Project vertex to screen coords; returns true if it lies in front of the camera.
     */
    public static boolean projectVertex(int[] out, int[] p) {
        transformPoint(out, p, flatMatrix);
        // 2^32 / W yields 1/W in 16.16. A zero w throws ArithmeticException.
        int w = (int) (0x100000000L / out[3]);
        // x is negated and shifted by 1.0, so the normalized range -1..1 maps to 2..0 before
        // scaling.
        out[0] = fixedMul(out[0], -w) + (1 << 16);
        out[0] = (out[0] * scaleX) + offsetX;
        out[1] = fixedMul(out[1], -w) + (1 << 16);
        out[1] = (out[1] * scaleY) + offsetY;
        // z'/w is 0 at the near plane, so the result is true for points at or beyond near depth.
        out[2] = fixedMul(out[2], w);
        out[3] = w;
        return (out[2] >= 0);
    }

    /**
     * Clip a line segment against the near plane and project it.
     */
    private static int clipSegment(int[][] out, int[] a, int[] b) {
        // With nearPlane at its default of 1.0, endpoints less than one unit in front of clipPlane
        // are clipped.
        clipDistances[0] = clipPlane.signedDistance(a);
        clipDistances[1] = clipPlane.signedDistance(b);
        int clipped = 0;
        // Counts the endpoints closer than nearPlane to clipPlane, that is, the
        // endpoints to clip away. With 0 the segment is kept whole; with 2 it is dropped.
        for (int i = 0; i < 2; i++) if (clipDistances[i] < nearPlane) clipped++;
        switch (clipped) {
            case 0:
                projectVertex(out[0], a);
                projectVertex(out[1], b);
                return 2;
            case 1:
                // Works on copies so the caller's vertices stay unmoved.
                for (int c = 0; c < 3; c++) {
                    clipTriangle[0][c] = a[c];
                    clipTriangle[1][c] = b[c];
                }
                for (int i = 0; i < 2; i++) {
                    // Exactly one endpoint passes this test. out[0] always gets the kept endpoint,
                    // so when a is clipped the segment comes back reversed.
                    if (clipDistances[i] >= nearPlane) {
                        // p is the endpoint that is kept and q is the one to clip. q is moved
                        // along the unit direction from p to q, by the scale clipPlane
                        // computes minus 1.0 (one unit).
                        int p = i, q = 1 - i;
                        edgeA[0] = clipTriangle[q][0] - clipTriangle[p][0];
                        edgeA[1] = clipTriangle[q][1] - clipTriangle[p][1];
                        edgeA[2] = clipTriangle[q][2] - clipTriangle[p][2];
                        VectorMath.normalize(edgeA, edgeA);
                        int dst = clipPlane.computeScale(clipTriangle[p], edgeA) - (1 << 16);
                        clipTriangle[q][0] = clipTriangle[p][0] + fixedMul(edgeA[0], dst);
                        clipTriangle[q][1] = clipTriangle[p][1] + fixedMul(edgeA[1], dst);
                        clipTriangle[q][2] = clipTriangle[p][2] + fixedMul(edgeA[2], dst);
                        projectVertex(out[0], clipTriangle[p]);
                        projectVertex(out[1], clipTriangle[q]);
                    }
                }
                return 2;
            case 2:
                return 0;
        }
        return 0;
    }

    /**
     * Clip triangle against near plane and project it.
     */
    private static int clipPolygon(int[] a, int[] b, int[] c) {
        // out is fixed to screenVerts, and the return value counts how many slots are valid: 0, 3
        // or 4.
        clipDistances[0] = clipPlane.signedDistance(a);
        clipDistances[1] = clipPlane.signedDistance(b);
        clipDistances[2] = clipPlane.signedDistance(c);
        int clipped = 0;
        for (int i = 0; i < 3; i++) if (clipDistances[i] < nearPlane) clipped++;
        switch (clipped) {
            case 0:
                projectVertex(screenVerts[0], a);
                projectVertex(screenVerts[1], b);
                projectVertex(screenVerts[2], c);
                return 3;
            case 1:
                for (int k = 0; k < 3; k++) {
                    clipTriangle[0][k] = a[k];
                    clipTriangle[1][k] = b[k];
                    clipTriangle[2][k] = c[k];
                }
                // Exactly one vertex is below nearPlane, so this loop always returns before
                // reaching the case 2 code.
                for (int i = 0; i < 3; i++) {
                    if (clipDistances[i] >= nearPlane) continue;
                    int p = i, q = (i + 1) % 3, r = (i + 2) % 3;
                    edgeA[0] = clipTriangle[q][0] - clipTriangle[p][0];
                    edgeA[1] = clipTriangle[q][1] - clipTriangle[p][1];
                    edgeA[2] = clipTriangle[q][2] - clipTriangle[p][2];
                    edgeB[0] = clipTriangle[r][0] - clipTriangle[p][0];
                    edgeB[1] = clipTriangle[r][1] - clipTriangle[p][1];
                    edgeB[2] = clipTriangle[r][2] - clipTriangle[p][2];
                    VectorMath.normalize(edgeA, edgeA);
                    VectorMath.normalize(edgeB, edgeB);
                    // The two new points lie on edges p-q and p-r, at the plane scale plus 1.0
                    // from p.
                    int dA = clipPlane.computeScale(clipTriangle[p], edgeA) + (1 << 16);
                    int dB = clipPlane.computeScale(clipTriangle[p], edgeB) + (1 << 16);
                    // edgeA and edgeB are reused to hold the new points themselves.
                    edgeA[0] = clipTriangle[p][0] + fixedMul(edgeA[0], dA);
                    edgeA[1] = clipTriangle[p][1] + fixedMul(edgeA[1], dA);
                    edgeA[2] = clipTriangle[p][2] + fixedMul(edgeA[2], dA);
                    edgeB[0] = clipTriangle[p][0] + fixedMul(edgeB[0], dB);
                    edgeB[1] = clipTriangle[p][1] + fixedMul(edgeB[1], dB);
                    edgeB[2] = clipTriangle[p][2] + fixedMul(edgeB[2], dB);
                    // The quad order is new point on p-q, q, r, new point on p-r, which keeps the
                    // triangle's winding.
                    projectVertex(screenVerts[0], edgeA);
                    projectVertex(screenVerts[1], clipTriangle[q]);
                    projectVertex(screenVerts[2], clipTriangle[r]);
                    projectVertex(screenVerts[3], edgeB);
                    // drawFaces splits the quad into triangles (0,1,2) and (3,0,2).
                    return 4;
                }
            case 2:
                for (int k = 0; k < 3; k++) {
                    clipTriangle[0][k] = a[k];
                    clipTriangle[1][k] = b[k];
                    clipTriangle[2][k] = c[k];
                }
                // Here p is the single kept vertex. q and r are each pulled back along their edge
                // toward p.
                for (int i = 0; i < 3; i++) {
                    if (clipDistances[i] < nearPlane) continue;
                    int p = i, q = (i + 1) % 3, r = (i + 2) % 3;
                    edgeA[0] = clipTriangle[q][0] - clipTriangle[p][0];
                    edgeA[1] = clipTriangle[q][1] - clipTriangle[p][1];
                    edgeA[2] = clipTriangle[q][2] - clipTriangle[p][2];
                    edgeB[0] = clipTriangle[r][0] - clipTriangle[p][0];
                    edgeB[1] = clipTriangle[r][1] - clipTriangle[p][1];
                    edgeB[2] = clipTriangle[r][2] - clipTriangle[p][2];
                    VectorMath.normalize(edgeA, edgeA);
                    VectorMath.normalize(edgeB, edgeB);
                    int dA = clipPlane.computeScale(clipTriangle[p], edgeA) - (1 << 16);
                    int dB = clipPlane.computeScale(clipTriangle[p], edgeB) - (1 << 16);
                    clipTriangle[q][0] = clipTriangle[p][0] + fixedMul(edgeA[0], dA);
                    clipTriangle[q][1] = clipTriangle[p][1] + fixedMul(edgeA[1], dA);
                    clipTriangle[q][2] = clipTriangle[p][2] + fixedMul(edgeA[2], dA);
                    clipTriangle[r][0] = clipTriangle[p][0] + fixedMul(edgeB[0], dB);
                    clipTriangle[r][1] = clipTriangle[p][1] + fixedMul(edgeB[1], dB);
                    clipTriangle[r][2] = clipTriangle[p][2] + fixedMul(edgeB[2], dB);
                    // Output keeps the p, q, r order, so the winding is unchanged.
                    projectVertex(screenVerts[0], clipTriangle[p]);
                    projectVertex(screenVerts[1], clipTriangle[q]);
                    projectVertex(screenVerts[2], clipTriangle[r]);
                    return 3;
                }
            case 3:
                return 0;
        }
        return 0;
    }

    private static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        ColorUtil.fillTriangle(g, x1, y1, x2, y2, x3, y3);
    }

    /**
     * Draw a point marker at projected coords.
     */
    public static void drawPoint(Graphics g, int[] p, int size) {
        projectVertex(screenVerts[0], p);
        ColorUtil.plot(g, fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]));
        // The marker shrinks with depth: size*(1.0 - z). The clamps hold it between 2.0 and 16.0,
        // which is 2 to 16 pixels. For example, size 8.0 at depth 0.5 gives 4.0, drawn at 4.
        int factor = fixedMul(size, 65536 - screenVerts[0][2]);
        if (factor < 131072) factor = 131072;
        if (factor > 1048576) factor = 1048576;
        ColorUtil.drawMarker(g, fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]), fixedToInt(factor), 12);
    }

    /**
     * Draw triangles.
     */
    public static void drawFaces(Graphics g, int[][] verts, short[] faces) {
        // faces.length must be a multiple of 3, or the last partial triple reads past the end.
        // Colour is whatever g already has.
        for (int i = 0; i < faces.length; i += 3) {
            int a = (faces[i + 0] < 0) ? 0 : (faces[i + 0] > verts.length - 1) ? verts.length - 1 : faces[i + 0];
            int b = (faces[i + 1] < 0) ? 0 : (faces[i + 1] > verts.length - 1) ? verts.length - 1 : faces[i + 1];
            int c = (faces[i + 2] < 0) ? 0 : (faces[i + 2] > verts.length - 1) ? verts.length - 1 : faces[i + 2];
            // clipPolygon fills screenVerts, which must be read before the next call.
            int n = clipPolygon(verts[a], verts[b], verts[c]);
            if (n < 3) continue;
            fillTriangle(g, fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]), fixedToInt(screenVerts[1][0]), fixedToInt(screenVerts[1][1]), fixedToInt(screenVerts[2][0]), fixedToInt(screenVerts[2][1]));
            if (n == 4) fillTriangle(g, fixedToInt(screenVerts[3][0]), fixedToInt(screenVerts[3][1]), fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]), fixedToInt(screenVerts[2][0]), fixedToInt(screenVerts[2][1]));
        }
    }

    /**
     * Draw closed polyline.
     */
    public static void drawPolyline(Graphics g, int[][] verts, int start, int end) {
        // Clamps end to start..verts.length, then start to 0..end-1. At least one vertex must
        // remain, because the closing segment reads verts[end - 1].
        end = (end < start) ? start : ((end > verts.length) ? verts.length : end);
        start = (start < 0) ? 0 : ((start > end - 1) ? end - 1 : start);
        // The first pass only sets up. Later passes draw i-1 to i, so start 0 to end 4 draws 0-1,
        // 1-2 and 2-3, and the closing call adds 3-0.
        for (int i = start; i < end; i++) {
            if (i > start) {
                int n = clipSegment(screenVerts, verts[i - 1], verts[i]);
                if (n < 2) continue;
                g.drawLine(fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]), fixedToInt(screenVerts[1][0]), fixedToInt(screenVerts[1][1]));
            }
        }

        // Closes the loop from the last vertex back to start.
        int n = clipSegment(screenVerts, verts[end - 1], verts[start]);
        if (n == 2) g.drawLine(fixedToInt(screenVerts[0][0]), fixedToInt(screenVerts[0][1]), fixedToInt(screenVerts[1][0]), fixedToInt(screenVerts[1][1]));
    }

    /**
     * Draw shaded faces.
     */
    public static void drawShadedFaces(Graphics g, int[][] verts, short[] faces, int[][] normals, int[] lightDir, int[] viewDir) {
        // Each vertex is projected once and shared by all faces. There is no near-plane clipping
        // here.
        for (int i = 0; i < verts.length; i++) {
            projectVertex(screenVerts[0], verts[i]);
            polyScreen[i][0] = screenVerts[0][0];
            polyScreen[i][1] = screenVerts[0][1];
        }

        // fi advances once per triple, matching the order computeFaceNormals produced.
        int fi = 0;
        for (int i = 0; i < faces.length; i += 3) {
            int a = (faces[i + 0] < 0) ? 0 : (faces[i + 0] > verts.length - 1) ? verts.length - 1 : faces[i + 0];
            int b = (faces[i + 1] < 0) ? 0 : (faces[i + 1] > verts.length - 1) ? verts.length - 1 : faces[i + 1];
            int c = (faces[i + 2] < 0) ? 0 : (faces[i + 2] > verts.length - 1) ? verts.length - 1 : faces[i + 2];
            int facing = fixedMul(normals[fi][0], viewDir[0]) + fixedMul(normals[fi][1], viewDir[1]) + fixedMul(normals[fi][2], viewDir[2]);
            // 4096 is 1/16 in 16.16. Faces whose normal is nearly edge-on to viewDir, or turned
            // away, are skipped.
            if (facing > 4096) {
                int dot = fixedMul(normals[fi][0], lightDir[0]) + fixedMul(normals[fi][1], lightDir[1]) + fixedMul(normals[fi][2], lightDir[2]);
                // Adds 0.875 to dot/8, so a unit dot in -1..1 gives 0.75..1.0. A dot of 0 gives
                // 0.875, and a level of 223.
                int shade = fixedMul(dot, 8192) + 32768 + 16384 + 8192;
                int level = fixedToInt(shade * 255);
                level = (level < 0) ? 0 : ((level > 0xFF) ? 0xFF : level);
                // Tints the level: level 223 gives red 209, green 202 and blue 143.
                int red = (240 * level) >> 8 & 0xFF;
                int green = (232 * level) >> 8 & 0xFF;
                int blue = (165 * level) >> 8 & 0xFF;
                int color = (red << 16) | (green << 8) | blue;
                ColorUtil.setColor(g, color);
                ColorUtil.fillTriangle(g, fixedToInt(polyScreen[a][0]), fixedToInt(polyScreen[a][1]), fixedToInt(polyScreen[b][0]), fixedToInt(polyScreen[b][1]), fixedToInt(polyScreen[c][0]), fixedToInt(polyScreen[c][1]));
            }

            // Incremented for culled faces too, so normals stay aligned with faces.
            fi++;
        }
    }
}
