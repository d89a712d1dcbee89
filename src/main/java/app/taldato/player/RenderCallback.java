package app.taldato.player;

/**
 * Marker type; render callbacks are cast to TextureListener.
 */
public interface RenderCallback {
}
