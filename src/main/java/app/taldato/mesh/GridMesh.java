package app.taldato.mesh;

import app.vr.player.acc.AccState;

/**
 *  Microsphere for supporting 2D texture/image
 */
public class GridMesh extends BaseMesh {
    public int gridWidth;
    public int gridHeight;

    /**
     * Instantiates a new grid mesh.
     *
     * @param state acc state
     */
    public GridMesh(AccState state, int w, int h) {
        super(state);
        gridWidth = w;
        gridHeight = h;
    }

    /**
     * Prepares the mesh vertices.
     *
     * @return this mesh, or null if the state is not usable
     */
    public GridMesh prepare() {
        // accept also fills the shared caches on first use.
        if (!super.accept(source)) {
            return null;
        }
        stepY = source.uvU[0];
        stepX = source.uvU[1];
        // A zero step would divide by zero in the column and row counts below.
        if (stepY == 0.0f || stepX == 0.0f) {
            return null;
        }
        sizeX = source.vertexX[0];
        sizeY = source.vertexX[1];
        offsetY = source.normalX[0];
        float offsetXOfGrid = source.normalX[1];
        angles = new float[] {0.0f};
        // Truncates, e.g. sizeX 180 and stepY 10 give 18 columns; any remainder is dropped.
        columns = (int) (sizeX / stepY);
        rows = (int) (sizeY / stepX);
        // Two vertices per row edge plus two degenerate ones per column.
        vertexCount = columns * ((rows + 1) * 2 + 2);
        // Square grids use draw mode 3, other grids mode 2; this overrides the drawMode set by
        // accept.
        if (gridWidth == gridHeight) {
            drawMode = 3;
        } else {
            drawMode = 2;
        }
        buildVertices(0.0f);
        return this;
    }
}
