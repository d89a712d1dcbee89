// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    final ExtractorsFactory extractorsFactory;
    public SimpleExoPlayer player;
    public int numV = 1;
    public int track;
    public int switchingTrack = -1;
    public long switchingTimeUs = -1;

    ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    /** Reads the media with the first extractor that can; the error of the last one is thrown when none can. */
    public long loadDurationUs() throws IOException {
        // ExoPlayer picks an extractor by sniffing and throws UnrecognizedInputFormatException
        // when none matches.
        IOException error = new IOException("None of the available extractors could read the stream.");
        for (Extractor extractor : extractorsFactory.createExtractors()) {
            DataSource source = dataSourceFactory.createDataSource();
            try {
                return extractor.readDurationUs(source, uri);
            } catch (IOException e) {
                error = e;
            } finally {
                source.close();
            }
        }
        throw error;
    }

    public void setNumV(int numV, int track) {
        this.numV = numV;
        this.track = track;
    }

    /** A timeUs of -1 marks the track as switching and keeps the time of an earlier call. */
    public void switching(int track, long timeUs) {
        switchingTrack = track;
        if (timeUs != -1) {
            switchingTimeUs = timeUs;
        }
    }

    public void cancelSwitching(int track) {
        if (switchingTrack == track) {
            switchingTrack = -1;
            switchingTimeUs = -1;
            if (player != null) {
                player.switchingCancelled(track);
            }
        }
    }

    /** No sample tables are read, so the GOP size is unknown: 0. */
    public int getVideoGopSize() {
        return 0;
    }

    public static final class Factory {
        final DataSource.Factory dataSourceFactory;
        ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            // An unset extractors factory stays null here; ExoPlayer's Factory falls back to
            // DefaultExtractorsFactory.
            return new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory);
        }
    }
}
