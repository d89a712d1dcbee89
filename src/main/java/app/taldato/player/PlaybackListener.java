/*
 * Playback event callbacks with empty default bodies, so an implementer overrides only what it
 * needs; every method takes a timestamp first.
 */
package app.taldato.player;

import android.net.Uri;

public interface PlaybackListener {
    default void onSourceReady(long timestamp, boolean playable, Uri srcUri) {
    }

    default void onError(long timestamp, int errorCode) {
    }

    default void onSwitchDone(long timestamp, long timeUs, int trackIndex) {
    }

    default void onSwitchCancelled(long timestamp, int trackIndex) {
    }

    default void onSwitchStarted(long timestamp, int trackIndex, long timeUs) {
    }

    default void onPlaybackEnded(long timestamp, Uri srcUri, boolean repeat) {
    }
}
