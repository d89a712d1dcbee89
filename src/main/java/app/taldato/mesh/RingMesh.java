package app.taldato.mesh;

import android.util.Log;

import app.vr.player.acc.AccState;

/**
 *  Microsphere for supporting 2D/3D video or 2D image
 */
public class RingMesh extends BaseMesh {

    /**
     * Instantiates a new ring mesh.
     *
     * @param state acc state
     */
    public RingMesh(AccState state) {
        super(state);
    }

    /**
     * Prepares the mesh vertices.
     *
     * @return this mesh, or null if the state is not usable
     */
    public RingMesh prepare() {
        int i;
        // endFrame gives the number of ring angles; it is checked first so zero never reaches the
        // division below.
        int vNum = source.endFrame;
        if (vNum <= 0) {
            Log.e("AcVideoMesh", "Tasik, error in vNum");
            return null;
        }
        if (!super.accept(source)) {
            return null;
        }
        // For region 'M' the column step is fixed at 2 and the texture is offset by -0.004.
        if (source.regionCode == 'M') {
            stepY = 2.0f;
        } else {
            stepY = source.uvV[0];
        }
        stepX = source.uvV[1];
        if (stepY == 0.0f || stepX == 0.0f) {
            return null;
        }
        sizeX = source.vertexY[0];
        sizeY = source.vertexY[1];
        offsetY = source.normalY[0];
        angles = new float[vNum];
        for (i = 0; i < vNum; i++) {
            // Spreads vNum angles evenly, wrapped into (-180, 0]. With vNum 4 this gives 0, -90,
            // 180, 90.
            angles[i] = -(360.0f / vNum) * i;
            if (angles[i] < -180.0f) angles[i] += 360.0f;
        }
        columns = (int) (sizeX / stepY);
        rows = (int) (sizeY / stepX);
        vertexCount = columns * ((rows + 1) * 2 + 2);

        float offsetVr = 0.0f;
        if (source.regionCode == 'M') {
            offsetVr = -0.004f;
        }
        buildVertices(offsetVr);
        return this;
    }
}
