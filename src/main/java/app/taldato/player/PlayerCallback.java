package app.taldato.player;

/**
 * Session callbacks, cast to VrPlayer.VrListener where more is needed; VideoRenderer calls
 * onPosition and onConnect.
 */
public interface PlayerCallback {
    default void onPosition(int trackIndex) {
    }

    default void onConnect(boolean repeat) {
    }
}
