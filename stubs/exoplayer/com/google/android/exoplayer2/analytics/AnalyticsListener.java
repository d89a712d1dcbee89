// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public interface AnalyticsListener {
    /**
     * Only realtimeMs is kept here, whereas the library's EventTime also carries the timeline,
     * window index, media period and playback positions.
     */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {}
    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {}
    default void onSeekStarted(EventTime eventTime) {}
    default void onSeekProcessed(EventTime eventTime) {}
    default void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {}
    default void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {}
    default void onMediaPeriodReleased(EventTime eventTime) {}
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}
    default void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {}
    default void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {}
    default void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {}
    default void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {}
    default void onVolumeChanged(EventTime eventTime, float volume) {}
    default void onVideoEos(EventTime eventTime) {}
    default void onAudioEos(EventTime eventTime) {}
    default void onSwitchingStarted(EventTime eventTime, long timeUs) {}
    default void onSwitchingCodecDone(EventTime eventTime, long timeUs) {}
    default void onSwitchingCancelled(EventTime eventTime, int track) {}
}
