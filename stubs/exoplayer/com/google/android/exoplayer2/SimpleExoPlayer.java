// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no frames: prepare reads the media's duration through the data source chain on the looper's thread, and
 * while ready and playing the position follows SystemClock.uptimeMillis() up to the duration, where video and
 * audio end of stream and STATE_ENDED are reported. Events reach the listeners on the looper's thread.
 */
public class SimpleExoPlayer {
    static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;

    final DefaultRenderersFactory renderersFactory;
    final DefaultTrackSelector trackSelector;
    final DefaultLoadControl loadControl;
    final Handler handler;
    final ExoPlayerImpl impl = new ExoPlayerImpl();
    final CopyOnWriteArrayList<AnalyticsListener> listeners = new CopyOnWriteArrayList<>();
    ExtractorMediaSource mediaSource;
    Surface surface;
    AudioAttributes audioAttributes;
    SeekParameters seekParameters;
    int state = STATE_IDLE;
    boolean playWhenReady;
    boolean switchStarted;
    long durationMs = C.TIME_UNSET;
    long positionMs;
    long positionUptimeMs;

    final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            hold();
            for (AnalyticsListener l : listeners) l.onVideoEos(eventTime());
            for (AnalyticsListener l : listeners) l.onAudioEos(eventTime());
            if (state == STATE_READY) {
                setState(STATE_ENDED);
            }
        }
    };

    final Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            for (AnalyticsListener l : listeners) l.onSeekProcessed(eventTime());
            if (mediaSource.switchingTrack != -1) {
                switchStarted = true;
                for (AnalyticsListener l : listeners) l.onSwitchingStarted(eventTime(), mediaSource.switchingTimeUs);
            }
            setState(STATE_READY);
            finishSwitching();
        }
    };

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl, Looper looper) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.handler = new Handler(looper);
    }

    EventTime eventTime() {
        return new EventTime(SystemClock.elapsedRealtime());
    }

    /** Fixes the position at the current clock and stops waiting for the end. */
    void hold() {
        positionMs = getCurrentPosition();
        positionUptimeMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(endTask);
    }

    void setState(int state) {
        hold();
        this.state = state;
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endTask, durationMs - positionMs);
        }
        for (AnalyticsListener l : listeners) l.onPlayerStateChanged(eventTime(), playWhenReady, state);
    }

    void finishSwitching() {
        if (switchStarted && (playWhenReady || impl.switchingInPause)) {
            switchStarted = false;
            impl.switchingInPause = false;
            long timeUs = mediaSource.switchingTimeUs;
            mediaSource.track = mediaSource.switchingTrack;
            mediaSource.switchingTrack = -1;
            mediaSource.switchingTimeUs = -1;
            for (AnalyticsListener l : listeners) l.onSwitchingCodecDone(eventTime(), timeUs);
        }
    }

    public void switchingCancelled(final int track) {
        switchStarted = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsListener l : listeners) l.onSwitchingCancelled(eventTime(), track);
            }
        });
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    public ExoPlayerImpl getExoPlayerImpl() {
        return impl;
    }

    public void prepare(final ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        mediaSource.player = this;
        if (resetPosition) {
            positionMs = 0;
        }
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo(mediaSource.uri);
                for (AnalyticsListener l : listeners) l.onLoadStarted(eventTime(), info, new MediaSourceEventListener.MediaLoadData(C.TIME_UNSET));
                long durationUs;
                try {
                    durationUs = mediaSource.loadDurationUs();
                } catch (IOException e) {
                    for (AnalyticsListener l : listeners) l.onLoadError(eventTime(), info, new MediaSourceEventListener.MediaLoadData(C.TIME_UNSET), e, false);
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    for (AnalyticsListener l : listeners) l.onPlayerError(eventTime(), error);
                    setState(STATE_IDLE);
                    return;
                }
                durationMs = C.usToMs(durationUs);
                positionMs = Math.min(positionMs, durationMs);
                for (AnalyticsListener l : listeners) l.onLoadCompleted(eventTime(), info, new MediaSourceEventListener.MediaLoadData(durationMs));
                setState(STATE_READY);
            }
        });
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionUptimeMs);
        }
        return positionMs;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        hold();
        this.playWhenReady = playWhenReady;
        setState(state);
        finishSwitching();
    }

    public void seekTo(long positionMs) {
        for (AnalyticsListener l : listeners) l.onSeekStarted(eventTime());
        hold();
        this.positionMs = durationMs == C.TIME_UNSET ? positionMs : Math.max(0, Math.min(positionMs, durationMs));
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
            handler.removeCallbacks(seekTask);
            handler.post(seekTask);
        }
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void stop(boolean reset) {
        handler.removeCallbacksAndMessages(null);
        if (reset) {
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }
}
