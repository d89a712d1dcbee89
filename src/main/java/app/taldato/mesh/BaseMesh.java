/*
 * Builds a sphere-section vertex array from angle and size fields that a subclass fills in. accept
 * copies radius, size and mode values from a state into static caches shared by every instance,
 * each only while it still holds its sentinel, so the first accepted state keeps them until
 * release resets them. The subclass then sets the step, size, offset, row and column fields and
 * vertexCount, and calls buildVertices. That call writes seven floats per vertex (a position and
 * two texture coordinate pairs) and wraps them in vertexBuffer.
 */
package app.taldato.mesh;

import app.vr.player.acc.AccState;

import vr.gl.AccDecryptor;

import java.nio.FloatBuffer;

/**
 *  Microsphere for supporting 2D/3D video or 2D image
 */
public class BaseMesh {
    // cache variable
    public static float cachedRadius = -1.0f;
    /**
     * Static like the other cached fields, so any instance's accept can set it and any instance's
     * release clears it.
     */
    public static float[] cachedSize;
    public static int cachedMode = -1;

    // cached data
    public FloatBuffer vertexBuffer;
    /**
     * Must equal columns * ((rows + 1) * 2 + 2) before buildVertices, since the array is sized
     * from it and every slot is written.
     */
    public int vertexCount;  // number of total vertices

    // loaded data
    public AccState source;

    // prepared parameters
    public int drawMode = -1;
    public int segment = 0;
    /**
     * Set from the buildVertices argument; when nonzero it shifts the texture rows.
     */
    public float offset = 0.0f;
    public float[] angles = null;
    public float stepX = -1.0f;
    public float stepY = -1.0f;
    public float sizeX = -1.0f;
    public float sizeY = -1.0f;
    public float offsetY = -1.0f;
    public int columns = -1;
    public int rows = -1;

    /**
     * Instantiates a new mesh.
     *
     * @param state acc state
     */
    public BaseMesh(AccState state) {
        source = state;
    }

    /**
     * Also clears the static caches, so the next accept on any instance reloads them from its own
     * state.
     */
    public void release() {
        cachedRadius = -1.0f;
        cachedSize = null;
        drawMode = -1;
        cachedMode = -1;
        if (vertexBuffer != null)
            vertexBuffer.clear();
        vertexBuffer = null;
    }

    /**
     * Returns false only for a null state; reads weights at indexes 0 to 2.
     */
    public boolean accept(AccState state) {
        if (state == null) {
            return false;
        }
        if (cachedRadius == -1.0f)
            cachedRadius = state.weights[0];
        if (cachedSize == null)
            cachedSize = new float[] {state.weights[1], state.weights[2]};
        if (drawMode == -1)
            drawMode = state.speed;
        if (cachedMode == -1)
            cachedMode = state.pointCount;
        return true;
    }

    public void buildVertices(float pvr) {
        float vi, vr, vo, hifov, hi;
        float radius = cachedRadius;
        float[] data;
        float stepX = this.stepX;
        float stepY = this.stepY;
        float sizeY = this.sizeY;
        int rows = this.rows;
        int columns = this.columns;

        offset = pvr;
        float[] clonedVertices = new float[vertexCount * 7];
        int j = 0;

        // Each column is one latitude band from hi to hifov. Each row steps longitude, and k picks
        // the lower (0) or upper (1) edge, so the vertices alternate between the two edges.
        for (int column = 0; column < columns; column++) {
            hi = stepY * column + offsetY;
            hifov = stepY * (column + 1) + offsetY;
            for (int row = 0; row <= rows; row++)
                for (int k = 0; k < 2; k++) {
                    if (k == 0)
                        vo = hi;
                    else
                        vo = hifov;

                    // Build microspheres using polar to Cartesian conversion.
                    vi = (stepX * row) - (sizeY / 2) + 180.0f;
                    vr = radius;

                    data = clonedVertices;
                    // Example: with sizeY 360 and row 0, vi is 0, so x is 0 and z is radius *
                    // cos(vo).
                    data[j] = -(float) (vr * Math.sin(Math.toRadians(vi)) * Math.cos(Math.toRadians(vo)));
                    data[j + 1] = (float) (vr * Math.sin(Math.toRadians(vo)));
                    data[j + 2] = (float) (vr * Math.cos(Math.toRadians(vi)) * Math.cos(Math.toRadians(vo)));

                    // Texture coordinates; draw mode 3 splits the texture into two halves.
                    vi = row * (stepX / sizeY);
                    vr = column + k;
                    // With a nonzero offset, the first edge takes the next edge's texture row,
                    // e.g. column 0 with k 0 gives vr 1.
                    if (offset != 0.0f && vr == 0) vr = 1;
                    vo = vr * (stepY / sizeX);
                    // With cachedMode 1 the two pairs sample the left and right halves (u/2 and
                    // u/2 + 0.5). Otherwise they sample the top and bottom halves, e.g. vo 0 and
                    // offset 0 give 0.5 and 1.0.
                    if (drawMode == 3) {
                        if (cachedMode == 1) {
                            data[j + 3] = vi / 2.0f;
                            data[j + 5] = (vi / 2.0f) + 0.5f;
                            data[j + 6] = 1 - vo;
                            data[j + 4] = 1 - vo;
                        } else {
                            data[j + 5] = vi;
                            data[j + 3] = vi;
                            data[j + 4] = (offset + 0.5f) - (vo / 2.0f);
                            data[j + 6] = (offset + 1.0f) - (vo / 2.0f);
                        }
                    } else {
                        data[j + 5] = vi;
                        data[j + 3] = vi;
                        data[j + 6] = 1 - vo;
                        data[j + 4] = 1 - vo;
                    }
                    j += 7;

                    // Repeats the first and last vertex of each band, which are the two extra
                    // vertices per column that vertexCount counts.
                    if (row == 0 && k == 0 || row == rows && k == 1) {
                        System.arraycopy(clonedVertices, j - 7, clonedVertices, j, 7);
                        j += 7;
                    }
                }
        }

        // Move data into buffer.
        vertexBuffer = AccDecryptor.toFloatBuffer(clonedVertices);
    }
}
