package app.taldato.player;

import android.net.Uri;

/**
 * Every callback has an empty default body, so implementers override only what they need.
 */
public interface PlaybackListener {
    default void onSourceReady(long position, boolean playing, Uri srcUri) {
    }

    default void onError(long position, int position1) {
    }

    default void onDuration(long duration, long position, int position1) {
    }

    default void onPosition(long who, int from) {
    }

    default void onRange(long duration, int ready, long position) {
    }

    default void onSourceChanged(long duration, Uri srcUri, boolean playing) {
    }
}
