package app.taldato.message;

import app.vr.player.acc.AccState;

/**
 * The {@code ControllerHolder} class
 */
public class ControllerHolder {
    public VideoPlayer controller;
    public AccState source;

    /**
     * Whether a controller is set and its state is 2.
     *
     * @return true if ready, false otherwise
     */
    public boolean isReady() {
        // Without a controller the holder is never ready.
        if (controller == null)
            return false;
        // Only player state 2 counts as ready.
        return (controller.playerState == 2);
    }

    /**
     * Whether a controller is set and its state is 1, playing.
     *
     * @return true if playing, false otherwise
     */
    public boolean isPlaying() {
        // Without a controller the holder is never playing.
        if (controller == null)
            return false;
        // Only player state 1 counts as playing.
        return (controller.playerState == 1);
    }

    public ControllerHolder(AccState state) {
        source = state;
    }
}
