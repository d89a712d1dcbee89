package app.taldato.player;

/**
 * Session callbacks, cast to VrPlayer.VrListener where more is needed; VideoRenderer calls
 * onSwitchCancelled and onPlaybackEnded.
 */
public interface PlayerCallback {
    default void onSwitchCancelled(int trackIndex) {
    }

    default void onPlaybackEnded(boolean repeat) {
    }
}
