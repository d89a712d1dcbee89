package app.vr.geometry;

/**
 * Drawable ids of a button's normal, focus and hit images, reported by ScreenProjector.getImageRes.
 */
public class ViewPort {
    public int normalImage;
    public int focusImage;
    public int hitImage;

    public ViewPort(int normalImage, int focusImage, int hitImage) {
        this.normalImage = normalImage;
        this.focusImage = focusImage;
        this.hitImage = hitImage;
    }
}
