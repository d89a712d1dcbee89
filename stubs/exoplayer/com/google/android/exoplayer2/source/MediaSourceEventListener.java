// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * This stub declares no callbacks; the real listener has load and media-period events.
 */
public interface MediaSourceEventListener {
    final class LoadEventInfo {
        public final Uri uri;

        public LoadEventInfo(Uri uri) {
            this.uri = uri;
        }
    }

    final class MediaLoadData {
        public final long mediaEndTimeMs;

        public MediaLoadData(long mediaEndTimeMs) {
            this.mediaEndTimeMs = mediaEndTimeMs;
        }
    }
}
