package app.vr.geometry;

/**
 * Grid size and layer reported by ScreenProjector.getViewportCoord.
 */
public class ViewPort {
    public int columns;
    public int rows;
    public int layer;

    public ViewPort(int columns, int rows, int layer) {
        this.columns = columns;
        this.rows = rows;
        this.layer = layer;
    }
}
