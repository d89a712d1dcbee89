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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no frames: prepare reads the media's duration through the data source chain on the looper's thread, then a
 * loading thread reads the media through the same chain, keeping the loaded media time up to the load control's max
 * buffer ahead of the position (bytes per media millisecond from the file's length and its duration). It is ready
 * once the load control's amount for playback is loaded. While ready and playing the position follows
 * SystemClock.uptimeMillis() up to the loaded media: there it waits, buffering, until the amount after a rebuffer is
 * loaded again, and at the duration video and audio end of stream and STATE_ENDED are reported. Events reach the
 * listeners on the looper's thread.
 */
public class SimpleExoPlayer {
    static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;
    /** The most one read of the loading thread asks for; the buffer is checked between reads. */
    static final int LOAD_STEP_BYTES = 64 * 1024;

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
    volatile int state = STATE_IDLE;
    volatile boolean playWhenReady;
    boolean switchStarted;
    boolean seeking;
    boolean rebuffering;
    volatile long durationMs = C.TIME_UNSET;
    volatile long positionMs;
    volatile long positionUptimeMs;
    /** The loaded media runs from loadStartMs to loadedMs; a seek outside it starts the load over there. */
    volatile long loadStartMs, loadedMs;
    volatile Thread loader;

    /** The position meets the end of the loaded media: the end of the stream, or a wait for the load. */
    final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            long at = positionMs + SystemClock.uptimeMillis() - positionUptimeMs;
            if (at < loadedMs) {
                handler.postDelayed(this, loadedMs - at);
                return;
            }
            hold();
            if (loadedMs < durationMs) {
                rebuffering = true;
                setState(STATE_BUFFERING);
                return;
            }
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
            seeking = false;
            for (AnalyticsListener l : listeners) l.onSeekProcessed(eventTime());
            if (mediaSource.switchingTrack != -1) {
                switchStarted = true;
                for (AnalyticsListener l : listeners) l.onSwitchingStarted(eventTime(), mediaSource.switchingTimeUs);
            }
            bufferedTask.run();
        }
    };

    /** After each load: buffering ends once the load control's amount is loaded ahead of the position, or all up to the end. */
    final Runnable bufferedTask = new Runnable() {
        @Override
        public void run() {
            long ahead = rebuffering ? loadControl.bufferForPlaybackAfterRebufferMs : loadControl.bufferForPlaybackMs;
            if (state == STATE_BUFFERING && !seeking && loadedMs >= Math.min(durationMs, positionMs + ahead)) {
                rebuffering = false;
                setState(STATE_READY);
                finishSwitching();
            }
        }
    };

    /** The loading thread's work, until stop or release ends it or a read fails. */
    final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            final Thread self = Thread.currentThread();
            DataSource source = mediaSource.dataSourceFactory.createDataSource();
            byte[] buffer = new byte[LOAD_STEP_BYTES];
            try {
                long totalBytes = source.open(new DataSpec(mediaSource.uri, 0));
                long openedAtMs = 0, offset = 0;
                while (loader == self) {
                    if (loadStartMs != openedAtMs) {
                        source.close();
                        openedAtMs = loadStartMs;
                        offset = openedAtMs * totalBytes / durationMs;
                        source.open(new DataSpec(mediaSource.uri, offset));
                    }
                    if (loadedMs >= Math.min(durationMs, getCurrentPosition() + loadControl.maxBufferMs)) {
                        Thread.sleep(10);
                        continue;
                    }
                    int read = source.read(buffer, 0, buffer.length);
                    synchronized (SimpleExoPlayer.this) {
                        if (loadStartMs == openedAtMs) {
                            offset += Math.max(read, 0);
                            loadedMs = read == C.RESULT_END_OF_INPUT ? durationMs
                                    : Math.max(openedAtMs, Math.min(durationMs, offset * durationMs / totalBytes));
                        }
                    }
                    handler.post(bufferedTask);
                }
            } catch (final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loader == self) {
                            loadFailed(new MediaSourceEventListener.LoadEventInfo(mediaSource.uri), e instanceof IOException ? (IOException) e : new IOException(e));
                        }
                    }
                });
            } finally {
                try {
                    source.close();
                } catch (IOException ignored) {
                    // the load is over either way
                }
            }
        }
    };

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl, Looper looper) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.handler = new Handler(looper);
    }

    void loadFailed(MediaSourceEventListener.LoadEventInfo info, IOException e) {
        loader = null;
        for (AnalyticsListener l : listeners) l.onLoadError(eventTime(), info, new MediaSourceEventListener.MediaLoadData(C.TIME_UNSET), e, false);
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (AnalyticsListener l : listeners) l.onPlayerError(eventTime(), error);
        setState(STATE_IDLE);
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
            handler.postDelayed(endTask, loadedMs - positionMs);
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

    /**
     * resetState is ignored here; in ExoPlayer it also clears the previous media and its track
     * selections.
     */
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
                    loadFailed(info, e);
                    return;
                }
                durationMs = C.usToMs(durationUs);
                positionMs = Math.min(positionMs, durationMs);
                loadStartMs = loadedMs = positionMs;
                for (AnalyticsListener l : listeners) l.onLoadCompleted(eventTime(), info, new MediaSourceEventListener.MediaLoadData(durationMs));
                loader = new Thread(loadTask, "loader");
                loader.setDaemon(true);
                loader.start();
            }
        });
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(loadedMs, positionMs + SystemClock.uptimeMillis() - positionUptimeMs);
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
        synchronized (this) {
            if (this.positionMs < loadStartMs || this.positionMs > loadedMs) {
                loadStartMs = loadedMs = this.positionMs;
            }
        }
        if (state != STATE_IDLE) {
            seeking = true;
            rebuffering = false;
            setState(STATE_BUFFERING);
            handler.removeCallbacks(seekTask);
            handler.post(seekTask);
        }
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        // Only stored: seeks here land exactly on the asked position, while ExoPlayer applies
        // these parameters to every seek.
        this.seekParameters = seekParameters;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        // handleAudioFocus is ignored here; ExoPlayer uses it to request and give up audio focus
        // itself.
        this.audioAttributes = audioAttributes;
    }

    public void setVideoSurface(Surface surface) {
        // Only stored: nothing is drawn to the surface, and onRenderedFirstFrame is never
        // reported.
        this.surface = surface;
    }

    public void stop(boolean reset) {
        handler.removeCallbacksAndMessages(null);
        loader = null;
        if (reset) {
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        loader = null;
        listeners.clear();
        state = STATE_IDLE;
    }
}
