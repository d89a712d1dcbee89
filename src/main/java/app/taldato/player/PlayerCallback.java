package app.taldato.player;

/**
 * Marker type; session callbacks are cast to VrPlayer.VrListener.
 */
public interface PlayerCallback {
    default void onPosition(int trackIndex) {
    }

    default void onConnect(boolean repeat) {
    }
}
