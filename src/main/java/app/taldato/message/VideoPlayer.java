/*
 * Wraps an ExoPlayer for MP4 playback of a local or network source, optionally through a
 * decrypting data source, and offers duration, seeking, play, pause and track switching to a
 * PlaybackListener. ExoPlayer must be driven from its application looper, here the given
 * handler's, so seekTo, play, switchTrack and getDuration act directly on the main thread and
 * otherwise post to that handler. PlayerListener turns player events into callbacks and moves the
 * playerState field, while load errors, source errors and byte counts feed the optional
 * NetworkSpeedMonitor. The player exists only between load and release.
 */
package app.taldato.message;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.crypto.AcCryptDefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import app.vr.player.acc.AccState;
import app.taldato.player.PlaybackListener;
import kr.co.nordalio.taldato.R;
import kr.co.nordalio.taldato.utils.AcUtil;

import okhttp3.OkHttpClient;

public class VideoPlayer {
    /**
     * Created by load on the handler's looper and nulled by release; the null checks in the public
     * methods rely on that.
     */
    public SimpleExoPlayer player;
    public PlayerListener listener;
    public Uri uri;
    public DefaultRenderersFactory renderersFactory;
    public ExtractorMediaSource mediaSource;
    public HandlerThread switchThread;
    public Handler switchHandler;
    public DataSource.Factory dataSourceFactory;
    /**
     * Set the first time the player reaches the ready state while paused; getDuration and
     * getPosition return -1 until then.
     */
    public boolean prepared = false;
    /**
     * Read when both streams end: true seeks back to 0, false records playerState 3.
     */
    public boolean repeat = false;
    /**
     * Track being switched to, or -1 when no switch is pending; reset in onSwitchingCodecDone.
     */
    public int switchIndex = -1;
    /**
     * Set to 1 by play and after a finished seek or switch, 2 by pause, 3 on idle or a
     * non-repeating end, 4 while a switch is pending and 5 while a seek is pending;
     * onPlayerStateChanged acts on 4 and 5.
     */
    public int playerState = 0;
    /**
     * Tracks packed into the media: config.endFrame, or 1 without a config; getDuration divides by
     * it.
     */
    public int trackCount = -1;
    /**
     * Counts load errors for the life of this object and appears in the failure message; nothing
     * here resets it.
     */
    public int reconnectCount = 0;
    /**
     * Created only for network configs with clipped set; every use checks for null.
     */
    public NetworkSpeedMonitor slowNetworkMonitor = null;
    public Context context;
    public Handler handler;
    public PlaybackListener callback;
    public AccState playerConfig;

    public VideoPlayer(Handler handler, Context context, PlaybackListener callback, AccState config) {
        this.context = context;
        // Without a handler, the player is built on and driven from the main looper.
        this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        this.callback = callback;
        this.playerConfig = config;
        if (config.onNetwork && config.clipped) {
            this.slowNetworkMonitor = (new NetworkSpeedMonitor(context, callback, this)).setThresholds((int) config.bounds[0], (int) config.bounds[1]);
        }

    }

    public static boolean setPrepared(VideoPlayer player, boolean prepared) {
        return player.prepared = prepared;
    }

    /**
     * Returns this, or null without any setup for a null uri; ExoPlayer prepares asynchronously,
     * and readiness arrives through onPlayerStateChanged.
     */
    public VideoPlayer load(Uri uri) {
        if (uri == null) {
            return null;
        } else {
            if (this.isRemoteUri(uri)) {
                AccState config = this.playerConfig;
                if (config != null && config.title != null) {
                    // A dedicated thread is started only for remote titled sources; its handler
                    // goes to the decrypting factory and release quits it. A local titled uri
                    // gives the factory a null handler.
                    this.switchThread = new HandlerThread("closeLink");
                    this.switchThread.start();
                    this.switchHandler = new Handler(this.switchThread.getLooper());
                }
            }

            this.uri = uri;
            // Buffers are kept small: 400 ms minimum, 1000 ms maximum, 200 ms needed to start and
            // 400 ms to resume after a rebuffer, with time limits taking precedence over byte
            // limits.
            DefaultLoadControl loadControl = (new DefaultLoadControl.Builder()).setPrioritizeTimeOverSizeThresholds(true).setBufferDurationsMs(400, 1000, 200, 400).createDefaultLoadControl();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            // Codec buffer cap is 3 unless endFrame is 1, which gives -1.
            this.renderersFactory = (new DefaultRenderersFactory(this.context)).setMaxBufferInVideoCodec(this.playerConfig.endFrame != 1 ? 3 : -1);
            // Passing the handler's looper makes it the player's application looper, which is why
            // calls from other threads are posted to handler.
            this.player = ExoPlayerFactory.newSimpleInstance(this.context, this.renderersFactory, trackSelector, loadControl, null, this.handler.getLooper());
            this.listener = new PlayerListener();
            this.player.addAnalyticsListener(this.listener);
            // Seeks land on the nearest sync frame.
            this.player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
            // Usage 1 and content type 3 are the Android constants for media and movie; false
            // leaves audio focus unmanaged.
            this.player.setAudioAttributes((new AudioAttributes.Builder()).setUsage(1).setContentType(3).build(), false);
            AccState config = this.playerConfig;
            String appName = AcUtil.getApplicationName(this.context);
            String userAgent = Util.getUserAgent(this.context, appName);
            BandwidthListener bandwidthListener = new BandwidthListener(this);
            // Both network and file reads report to the bandwidth listener; remote uris are read
            // through OkHttp with the app's user agent.
            DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthListener, this.isRemoteUri(uri) ? new OkHttpDataSourceFactory(new OkHttpClient(), userAgent) : new FileDataSourceFactory());
            // A title layers the decrypting factory over the plain one.
            if (config != null && config.title != null) {
                this.dataSourceFactory = new AcCryptDefaultDataSourceFactory(config.title, bandwidthListener, upstreamFactory, this.switchHandler);
            } else {
                this.dataSourceFactory = upstreamFactory;
            }

            // Only the MP4 extractor is offered, so other containers are not recognised.
            this.mediaSource = (new ExtractorMediaSource.Factory(this.dataSourceFactory)).setExtractorsFactory(new Mp4ExtractorsFactory()).createMediaSource(uri);
            this.trackCount = config != null ? config.endFrame : 1;
            this.mediaSource.setNumV(this.trackCount, 0);
            // resetPosition true starts from the beginning; resetState false keeps playlist and
            // manifest state.
            this.player.prepare(this.mediaSource, true, false);
            return this;
        }
    }

    /**
     * With a config only its onNetwork flag counts; without one, any uri with a host is remote,
     * since && binds before ||.
     */
    public final boolean isRemoteUri(Uri uri) {
        return this.playerConfig != null && this.playerConfig.onNetwork || this.playerConfig == null && uri != null && uri.getHost() != null;
    }

    /**
     * Returns the length of one track, the player's total divided by trackCount, e.g. 90000 ms
     * over 3 tracks gives 30000; -1 before preparation or when the wait is interrupted. Off the
     * main thread it posts the read to handler and blocks until BlockingTask opens the condition.
     */
    public long getDuration() {
        // The one-element array lets the posted runnable hand its result back to this thread.
        long[] duration = new long[1];
        if (this.prepared && this.player != null && this.trackCount > 0) {
            if (AcUtil.isAtMainThread()) {
                return this.player.getDuration() / this.trackCount;
            } else {
                try {
                    Runnable getDurationTask = new Runnable() {
                        @Override
                        public void run() {
                            duration[0] = VideoPlayer.this.player.getDuration() / VideoPlayer.this.trackCount;
                        }
                    };
                    ConditionVariable condition = new ConditionVariable();
                    this.handler.post(new BlockingTask(this, getDurationTask, condition));
                    condition.block();
                    return duration[0];
                } catch (InterruptedException e) {
                    Log.e("AcExoplayer", "Rowan, wrong in wait() at getting duration");
                    return -1L;
                }
            }
        } else {
            return -1L;
        }
    }

    public long getPosition() {
        return this.prepared && this.player != null ? this.player.getCurrentPosition() : -1L;
    }

    /**
     * State 5 marks the seek so onPlayerStateChanged can restore state 1 and clear the
     * slow-network counters once playback is ready again.
     */
    public void seekTo(long positionMs) {
        if (this.player != null) {
            this.playerState = 5;
            if (AcUtil.isAtMainThread()) {
                this.player.seekTo(positionMs);
            } else {
                this.handler.post(new SeekTask(this, positionMs));
            }

        }
    }

    /**
     * A timeUs of -1 tells the source to switch without seeking; any other value is mapped by the
     * renderers to a presentation time the player seeks to, e.g. a mapped 4800000 us becomes a
     * 4800 ms seek. onPlayerStateChanged calls this again with -1 while state 4 is pending.
     */
    public void switchTrack(int trackIndex, long timeUs) {
        this.playerState = 4;
        this.switchIndex = trackIndex;
        long presentationTimeUs = -1L;
        if (timeUs != -1L) {
            presentationTimeUs = this.renderersFactory.findPresentationTimeUs(timeUs);
        }

        this.mediaSource.switching(trackIndex, presentationTimeUs);
        if (timeUs != -1L) {
            if (AcUtil.isAtMainThread()) {
                this.player.getExoPlayerImpl().enableSwitchingInPause();
                this.player.seekTo(C.usToMs(presentationTimeUs));
            } else {
                long seekTimeUs = presentationTimeUs;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayer.this.player.getExoPlayerImpl().enableSwitchingInPause();
                        VideoPlayer.this.player.seekTo(C.usToMs(seekTimeUs));
                    }
                });
            }
        }

    }

    public void play() {
        if (this.player != null) {
            this.playerState = 1;
            if (AcUtil.isAtMainThread()) {
                this.player.setPlayWhenReady(true);
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayer.this.player.setPlayWhenReady(true);
                    }
                });
            }

            if (this.slowNetworkMonitor != null) {
                this.slowNetworkMonitor.start();
            }

        }
    }

    public void pause() {
        if (this.player != null) {
            this.playerState = 2;
            this.player.setPlayWhenReady(false);
            if (this.slowNetworkMonitor != null) {
                this.slowNetworkMonitor.stop();
            }

        }
    }

    /**
     * The switch thread, when there is one, is quit and the crypt factory, created for any titled
     * uri, is released before the player stops.
     */
    public void release() {
        // The player is nulled below, so a second call does nothing.
        if (this.player != null) {
            if (this.switchThread != null) {
                this.switchThread.quitSafely();
            }
            if (this.dataSourceFactory instanceof AcCryptDefaultDataSourceFactory) {
                ((AcCryptDefaultDataSourceFactory) this.dataSourceFactory).release();
            }

            if (this.listener != null) {
                // Removing the listener first keeps the stop and release below from reaching its
                // callbacks.
                this.player.removeAnalyticsListener(this.listener);
            }

            // stop(true) also resets position and media before release frees the player's
            // resources.
            this.player.stop(true);
            this.player.release();
            this.player = null;
            this.renderersFactory = null;
            if (this.slowNetworkMonitor != null) {
                this.slowNetworkMonitor.stop();
            }

        }
    }

    /**
     * Receives all analytics events; most are empty, while end-of-stream, load, error, state and
     * switching events update the outer player's fields and report to callback.
     */
    public class PlayerListener implements AnalyticsListener {
        // bit 1: video ended, bit 2: audio ended
        public int endedMask = 3;
        /**
         * Playback counts as ended only once it equals endedMask, e.g. a video end alone gives 1
         * and no callback.
         */
        public int endedFlags = 0;

        /**
         * Reports the end, then restarts from 0 when repeat is set or records state 3. A pending
         * switch is cancelled on both source and renderers first, and that seek bypasses seekTo,
         * so playerState is not set to 5 for it.
         */
        public final void checkPlaybackEnded(AnalyticsListener.EventTime time) {
            if (endedFlags == endedMask) {
                callback.onPlaybackEnded(time.realtimeMs, uri, repeat);
                if (repeat) {
                    if (playerState == 4) {
                        mediaSource.cancelSwitching(switchIndex);
                        renderersFactory.cancelSwitching(switchIndex);
                        if (AcUtil.isAtMainThread()) {
                            player.seekTo(0L);
                        } else {
                            handler.post(new SeekTask(VideoPlayer.this, 0L));
                        }
                    } else {
                        seekTo(0L);
                    }
                } else {
                    playerState = 3;
                }
            }
        }

        @Override
        public void onLoadError(AnalyticsListener.EventTime time, MediaSourceEventListener.LoadEventInfo info,
                MediaSourceEventListener.MediaLoadData data, IOException error, boolean wasCanceled) {
            // Every load error raises reconnectCount, but the message appears only when exitReason
            // first becomes 3, so a third error in a row only raises the count. BandwidthListener
            // turns 3 into 4 once bytes flow again.
            NetworkSpeedMonitor monitor = slowNetworkMonitor;
            if (monitor != null) {
                int count = ++reconnectCount;
                if (monitor.exitReason != 3) {
                    monitor.exitReason = 3;
                    monitor.stop();
                    MessageViewHolder holder = monitor.messageController;
                    String text = holder.context.getResources().getString(R.string.SERVER_FAIL_CONNECT_KOR) + "(" + count + ")\n"
                            + holder.context.getResources().getString(R.string.SERVER_FAIL_CONNECT_ENG);
                    holder.runOnUiThread(new MessageEnableRunnable(holder, text));
                }
            }
        }

        @Override
        public void onPlayerError(AnalyticsListener.EventTime time, ExoPlaybackException error) {
            // MEDIA_ERROR is reported for every type except renderer errors, including source
            // errors that went through the disconnect handling.
            int errorCode = context.getResources().getInteger(R.integer.MEDIA_ERROR);
            int type = error.type;
            Throwable cause;
            if (type == ExoPlaybackException.TYPE_SOURCE) {
                cause = error.getSourceException();
                // Only source exceptions whose text contains "connect" reach the monitor;
                // exitReason 5 keeps the warning and retry from being scheduled twice.
                if (cause.toString().contains("connect")) {
                    NetworkSpeedMonitor monitor = slowNetworkMonitor;
                    if (monitor != null && monitor.exitReason != 5) {
                        monitor.exitReason = 5;
                        MessageViewHolder holder = monitor.messageController;
                        String text = holder.context.getResources().getString(R.string.SERVER_FAIL_EXIT_KOR) + "\n"
                                + holder.context.getResources().getString(R.string.SERVER_FAIL_EXIT_ENG);
                        holder.runOnUiThread(new WarningMessageRunnable(holder, text));
                        int disconnectCode = monitor.context.getResources().getInteger(R.integer.SERVER_DISCONNECT_ERROR);
                        // All pending monitor callbacks are dropped, so the retry task posted 2 s
                        // later with the disconnect code is the only one queued at that moment.
                        monitor.mainHandler.removeCallbacksAndMessages(null);
                        monitor.mainHandler.postDelayed(new BitrateRetryTask(monitor, disconnectCode), 2000L);
                    }
                }
            } else if (type == ExoPlaybackException.TYPE_RENDERER) {
                cause = error.getRendererException();
                errorCode = context.getResources().getInteger(R.integer.PLAYER_RENDERER_ERROR);
            } else {
                cause = error.getUnexpectedException();
            }
            Log.e("AcExoplayer", "Rowan, cause: " + cause);
            // Runs for every error type, after any disconnect handling.
            callback.onError(AcUtil.getTimeMs(), errorCode);
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime time, boolean playWhenReady, int playbackState) {
            // 1: idle, 3: ready
            if (playbackState != 1) {
                if (playbackState == 3) {
                    if (playWhenReady) {
                        int state = playerState;
                        if (state == 4) {
                            // Ready with a switch pending re-issues it without a seek.
                            switchTrack(switchIndex, -1L);
                        } else if (state == 5) {
                            playerState = 1;
                            NetworkSpeedMonitor monitor = slowNetworkMonitor;
                            if (monitor != null) {
                                monitor.slowCount = 0;
                                // The monitor's byte counter is reset under its lock here.
                                synchronized (monitor.lock) {
                                    monitor.bytesSinceLastCheck = 0;
                                }
                                MessageViewHolder holder = monitor.messageController;
                                if (holder.view.isEnabled()) {
                                    Log.d("AcStreamingMessage", "Rowan, cancel display slow network");
                                    holder.view.setEnabled(false);
                                }
                            }
                        }
                    } else {
                        // Ready while paused is where the GOP size reaches the renderers and first
                        // readiness is reported; prepared keeps onSourceReady to a single call.
                        renderersFactory.setVideoGopSize(mediaSource.getVideoGopSize());
                        if (!prepared) {
                            callback.onSourceReady(AcUtil.getTimeMs(), true, uri);
                            setPrepared(VideoPlayer.this, true);
                        }
                    }
                }
            } else {
                // Idle, as after a stop or an error, is recorded as ended.
                playerState = 3;
            }
        }

        @Override
        public void onSwitchingCancelled(AnalyticsListener.EventTime time, int trackIndex) {
            callback.onSwitchCancelled(time.realtimeMs, trackIndex);
        }

        @Override
        public void onSwitchingCodecDone(AnalyticsListener.EventTime time, long timeUs) {
            // The callback still sees switchIndex before it is cleared and state returns to 1.
            callback.onSwitchDone(time.realtimeMs, timeUs, switchIndex);
            switchIndex = -1;
            playerState = 1;
        }

        @Override
        public void onSwitchingStarted(AnalyticsListener.EventTime time, long timeUs) {
            // The renderers get the switch frame time before the callback hears the switch has
            // started.
            renderersFactory.setSwitchingFrameTimeUs(timeUs);
            callback.onSwitchStarted(time.realtimeMs, switchIndex, timeUs);
        }

        @Override
        public void onAudioEos(AnalyticsListener.EventTime time) {
            endedFlags |= 2;
            checkPlaybackEnded(time);
        }

        @Override
        public void onAudioUnderrun(AnalyticsListener.EventTime time, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

        @Override
        public void onBandwidthEstimate(AnalyticsListener.EventTime time, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}

        @Override
        public void onDecoderDisabled(AnalyticsListener.EventTime time, int trackType, DecoderCounters counters) {}

        @Override
        public void onDecoderEnabled(AnalyticsListener.EventTime time, int trackType, DecoderCounters counters) {}

        @Override
        public void onDecoderInitialized(AnalyticsListener.EventTime time, int trackType, String decoderName, long initializationDurationMs) {}

        @Override
        public void onDroppedVideoFrames(AnalyticsListener.EventTime time, int droppedFrames, long elapsedMs) {}

        @Override
        public void onLoadCanceled(AnalyticsListener.EventTime time, MediaSourceEventListener.LoadEventInfo info,
                MediaSourceEventListener.MediaLoadData data) {}

        @Override
        public void onLoadCompleted(AnalyticsListener.EventTime time, MediaSourceEventListener.LoadEventInfo info,
                MediaSourceEventListener.MediaLoadData data) {}

        @Override
        public void onLoadStarted(AnalyticsListener.EventTime time, MediaSourceEventListener.LoadEventInfo info,
                MediaSourceEventListener.MediaLoadData data) {}

        @Override
        public void onMediaPeriodReleased(AnalyticsListener.EventTime time) {}

        @Override
        public void onPlaybackParametersChanged(AnalyticsListener.EventTime time, PlaybackParameters parameters) {}

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime time, Surface surface) {}

        @Override
        public void onSeekProcessed(AnalyticsListener.EventTime time) {}

        @Override
        public void onSeekStarted(AnalyticsListener.EventTime time) {}

        @Override
        public void onVideoEos(AnalyticsListener.EventTime time) {
            endedFlags |= 1;
            checkPlaybackEnded(time);
        }

        @Override
        public void onVolumeChanged(AnalyticsListener.EventTime time, float volume) {}
    }

    public static class Mp4ExtractorsFactory implements ExtractorsFactory {
        @Override
        public Extractor[] createExtractors() {
            return new Extractor[]{new Mp4Extractor(null)};
        }
    }
}
