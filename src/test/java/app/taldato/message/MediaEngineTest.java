package app.taldato.message;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.crypto.AcCryptDefaultDataSourceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vr.gl.AccDecryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the media engine stand-in with the calls VideoPlayer.load/play/seekTo/switchTrack make, over an encrypted MP4. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaEngineTest {
    static final String KEY = "4kT9vQ2xLm7pR1sZ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final List<String> events = new ArrayList<>();
    long bytes;
    ExoPlaybackException error;
    SimpleExoPlayer player;
    ExtractorMediaSource source;
    DefaultRenderersFactory renderers;

    /** ftyp, an mdat of 1001 bytes, then moov/mvhd (starting off a 16-byte boundary) with the given duration. */
    static byte[] mp4(int version, int timescale, long duration) {
        int mvhdSize = version == 1 ? 120 : 108;
        ByteBuffer box = ByteBuffer.allocate(16 + 1009 + 8 + mvhdSize);
        box.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        box.putInt(1009).put("mdat".getBytes(StandardCharsets.US_ASCII)).position(16 + 1009);
        box.putInt(8 + mvhdSize).put("moov".getBytes(StandardCharsets.US_ASCII));
        box.putInt(mvhdSize).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(version << 24);
        if (version == 1) {
            box.putLong(0).putLong(0).putInt(timescale).putLong(duration);
        } else {
            box.putInt(0).putInt(0).putInt(timescale).putInt((int) duration);
        }
        return box.array();
    }

    Uri encrypted(byte[] plain) throws Exception {
        byte[][] crypted = new byte[1][];
        AccDecryptor.cryptAes(true, null, plain, KEY, null, crypted);
        File file = folder.newFile();
        Files.write(file.toPath(), crypted[0]);
        return Uri.fromFile(file);
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    void load(Uri uri, String key) {
        Context context = RuntimeEnvironment.getApplication();
        DefaultLoadControl loadControl = (new DefaultLoadControl.Builder()).setPrioritizeTimeOverSizeThresholds(true).setBufferDurationsMs(400, 1000, 200, 400).createDefaultLoadControl();
        renderers = (new DefaultRenderersFactory(context)).setMaxBufferInVideoCodec(3);
        player = ExoPlayerFactory.newSimpleInstance(context, renderers, new DefaultTrackSelector(), loadControl, null, Looper.getMainLooper());
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(EventTime time, boolean playWhenReady, int playbackState) {
                events.add("state " + playbackState);
            }

            @Override
            public void onLoadError(EventTime time, MediaSourceEventListener.LoadEventInfo info, MediaSourceEventListener.MediaLoadData data,
                    IOException e, boolean wasCanceled) {
                events.add("loadError");
            }

            @Override
            public void onPlayerError(EventTime time, ExoPlaybackException e) {
                events.add("playerError");
                error = e;
            }

            @Override
            public void onVideoEos(EventTime time) {
                events.add("videoEos");
            }

            @Override
            public void onAudioEos(EventTime time) {
                events.add("audioEos");
            }

            @Override
            public void onSwitchingStarted(EventTime time, long timeUs) {
                events.add("started " + timeUs);
            }

            @Override
            public void onSwitchingCodecDone(EventTime time, long timeUs) {
                events.add("done " + timeUs);
            }

            @Override
            public void onSwitchingCancelled(EventTime time, int track) {
                events.add("cancelled " + track);
            }
        });
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
        player.setAudioAttributes((new AudioAttributes.Builder()).setUsage(1).setContentType(3).build(), false);
        TransferListener counter = new TransferListener() {
            public void onTransferInitializing(DataSource s, DataSpec spec, boolean isNetwork) {}
            public void onTransferStart(DataSource s, DataSpec spec, boolean isNetwork) {}
            public void onBytesTransferred(DataSource s, DataSpec spec, boolean isNetwork, int count) { bytes += count; }
            public void onTransferEnd(DataSource s, DataSpec spec, boolean isNetwork) {}
        };
        DefaultDataSourceFactory upstream = new DefaultDataSourceFactory(context, counter, new FileDataSourceFactory());
        source = (new ExtractorMediaSource.Factory(new AcCryptDefaultDataSourceFactory(key, counter, upstream, null)))
                .setExtractorsFactory(new VideoPlayer.Mp4ExtractorsFactory()).createMediaSource(uri);
        source.setNumV(2, 0);
        player.prepare(source, true, false);
        idleFor(0);
    }

    @Test
    public void preparesPlaysSeeksAndEndsOnce() throws Exception {
        load(encrypted(mp4(0, 1000, 3000)), KEY);
        assertEquals(3000, player.getDuration());
        assertTrue(events.contains("state 3") && bytes > 0);
        player.setPlayWhenReady(true);
        idleFor(1000);
        assertEquals(1000, player.getCurrentPosition());
        player.seekTo(2500);
        idleFor(0);
        assertEquals(2500, player.getCurrentPosition());
        idleFor(5000);
        assertEquals(3000, player.getCurrentPosition());
        assertEquals(1, Collections.frequency(events, "videoEos"));
        assertEquals(1, Collections.frequency(events, "audioEos"));
        assertEquals(1, Collections.frequency(events, "state 4"));
    }

    @Test
    public void switchReportsStartedDoneAndCancelled() throws Exception {
        load(encrypted(mp4(1, 90000, 90000L * 4)), KEY);
        assertEquals(4000, player.getDuration());
        long timeUs = renderers.findPresentationTimeUs(1500000);
        source.switching(1, timeUs);
        player.getExoPlayerImpl().enableSwitchingInPause();
        player.seekTo(C.usToMs(timeUs));
        idleFor(0);
        assertEquals(1500, player.getCurrentPosition());
        assertTrue(events.indexOf("started 1500000") >= 0 && events.indexOf("started 1500000") < events.indexOf("done 1500000"));
        source.switching(0, -1);
        source.cancelSwitching(0);
        idleFor(0);
        assertTrue(events.contains("cancelled 0"));
    }

    @Test
    public void wrongKeyOrMissingFileFailsAsSourceError() throws Exception {
        load(encrypted(mp4(0, 1000, 3000)), "0000000000000000");
        assertSourceError();
        events.clear();
        error = null;
        load(Uri.fromFile(new File(folder.getRoot(), "missing.acf")), KEY);
        assertSourceError();
    }

    void assertSourceError() {
        assertTrue(events.indexOf("loadError") >= 0 && events.indexOf("loadError") < events.indexOf("playerError"));
        assertEquals(ExoPlaybackException.TYPE_SOURCE, error.type);
        assertNotNull(error.getSourceException());
        assertTrue(!events.contains("state 3"));
    }
}
