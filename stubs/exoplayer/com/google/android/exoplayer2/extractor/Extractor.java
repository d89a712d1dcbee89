// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Unlike ExoPlayer's Extractor, which sniffs, reads samples and seeks, this one only yields the
 * duration.
 */
public interface Extractor {
    /** Reads the media at uri through source (opening and closing it) far enough to know its duration. */
    long readDurationUs(DataSource source, Uri uri) throws IOException;
}
