package app.taldato.player;

/**
 * Marker type; session callbacks are cast to VrPlayer.VrListener.
 */
public interface PlayerCallback {
}
