// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * Unlike the real class, there is no length here, so reads run to the end.
 */
public final class DataSpec {
    public final Uri uri;
    public final long position;

    public DataSpec(Uri uri, long position) {
        this.uri = uri;
        this.position = position;
    }
}
