package kr.co.nordalio.taldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.speech.SpeechRecognizer;

import app.taldato.message.VideoPlayer;

import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.GvrViewerParams;
import com.nordalio.vrowser.Model.MvConfig.CONTENTS_DOWNLOAD_TYPE;
import com.nordalio.vrowser.Utils.Utils;

import contentserver.ContentPacker;
import contentserver.ContentServer;

import kr.co.nordalio.taldato.quadview.AcControllerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The player's inputs, each through the activity as it builds them: voice, taps, volume keys, gaze zones, viewer, streaming. */
@RunWith(RobolectricTestRunner.class)
public class PlayerInputsTest {
    final Context app = RuntimeEnvironment.getApplication();
    final List<ActivityController<AcVrPlayerActivity>> started = new ArrayList<>();

    /** Ends each player, which stops its render and tap threads and releases its quads. */
    @After
    public void destroy() {
        for (ActivityController<AcVrPlayerActivity> c : started)
            c.pause().stop().destroy();
    }

    ActivityController<AcVrPlayerActivity> launch(Intent intent) {
        ActivityController<AcVrPlayerActivity> c = Robolectric.buildActivity(AcVrPlayerActivity.class, intent);
        started.add(c);
        return c;
    }

    /** The intent ActivityHMD.goIntent sends, for a packed content folder with the given number of .acc frames (tracks + 1). */
    ActivityController<AcVrPlayerActivity> player(int frames, int ui, int hmd) throws Exception {
        // Every call packs folder 9 again. The 600000 ms clip keeps the 30 s seeks well inside the
        // clip.
        File dir = new File(Utils.downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, 9));
        ContentPacker.Config cfg = new ContentPacker.Config();
        cfg.frameCount = frames;
        ContentPacker.pack(dir, "m101v3_0H", cfg, ContentPacker.png(64, 32, 0x3080c0), ContentPacker.mp4(600000, 4096));
        return launch(new Intent(app, AcVrPlayerActivity.class)
                .putExtra("avHMDChoice", hmd).putExtra("syncVrDirID", dir.getPath()).putExtra("avUIOption", ui));
    }

    /** Runs the main looper in 50 ms steps of its clock, giving the render and tap threads real time too, until done. */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts and waits until the gaze held level has started playback. */
    static AcVrPlayerActivity playing(ActivityController<AcVrPlayerActivity> c) throws Exception {
        AcVrPlayerActivity a = c.setup().get();
        await(() -> a.player.vrActive);
        return a;
    }

    // ---- voice bar and voice commands, tap gestures ----

    static final Sensor GYRO = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    static final Sensor ROTATION = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
    static final Sensor LINEAR = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
    static final Sensor GRAVITY = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    /**
     * Sample timestamps start at 1 s and grow by 100 ms per sample. sense waits for the detector
     * to see each exact timestamp, so they must never repeat.
     */
    long sensorNs = 1_000_000_000L;

    /** One sample each of the device's rotation (level in the viewer, or tilted flat), linear acceleration and gyroscope. */
    void sense(AcVrPlayerActivity a, boolean tilted, float gyro) throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        long t = sensorNs += 100_000_000L;
        // 0.7071068 is cos and sin of 45°, so this quaternion is a 90° turn about x. The identity
        // quaternion is the device lying flat.
        float[] rotation = tilted ? new float[] {0, 0, 0, 1} : new float[] {0.7071068f, 0, 0, 0.7071068f};
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ROTATION).setValues(rotation).setTimestamp(t).build(), ROTATION);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(LINEAR).setValues(new float[3]).setTimestamp(t).build(), LINEAR);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(GYRO).setValues(new float[] {gyro, 0, 0}).setTimestamp(t).build(), GYRO);
        // Waits until the tap detector's thread has taken this sample before the next one is sent.
        await(() -> a.tapDetector.lastTimestamp == t);
    }

    void say(AcVrPlayerActivity a, String words) {
        // Speech begins first, then results are fed to the latest recognizer, the one the double
        // tap created.
        a.voiceCommand.recognitionListener.onBeginningOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** Two knocks on the gyroscope, then rest: the voice bar's recognizer starts listening. */
    void doubleTap(AcVrPlayerActivity a) throws Exception {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Samples are 100 ms apart: two gyroscope spikes 200 ms apart, then rest.
        for (float g : new float[] {0, 3, 0, 3, 0})
            sense(a, false, g);
        // A new recognizer instance shows the double tap started listening.
        await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before);
    }

    @Test
    public void doubleTapStartsVoiceCommandsAndHoldTogglesTheView() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sensors are added before the player is built, so its tap detector can register with
        // them.
        for (Sensor s : new Sensor[] {GYRO, ROTATION, LINEAR, GRAVITY})
            shadowOf(sm).addSensor(s);
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // A recognition service must be installed for speech recognition to be available to the
        // player.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));

        AcVrPlayerActivity a = playing(player(2, 2, 0));
        assertNotNull(a.voiceCommand);
        await(() -> a.tapDetector.armed);
        // Volume 5 leaves room for a step up and two steps down.
        a.headsetReceiver.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        doubleTap(a);
        VideoPlayer vp = a.player.session.videoRenderer.player.controller;
        long at = a.player.getPosition();
        say(a, "30초 앞으로");
        // Commands move the position by 30 s forward, then 10 s back, then the default 5 s back:
        // +30000, +20000, +15000.
        assertEquals(at + 30000, a.player.getPosition());
        say(a, "10초 뒤로");
        assertEquals(at + 20000, a.player.getPosition());
        say(a, "초 뒤로"); // a unit word with no number before it: the default 5 s
        assertEquals(at + 15000, a.player.getPosition());
        int volume = a.headsetReceiver.getVolume();
        say(a, "소리 크게");
        assertEquals(volume + 1, a.headsetReceiver.getVolume());
        say(a, "볼륨 두 단계 작게");
        // From volume + 1, two steps down gives volume - 1.
        assertEquals(volume - 1, a.headsetReceiver.getVolume());
        say(a, "멈춰");
        // playerState is 2 while paused and 1 while playing.
        assertEquals(2, vp.playerState);
        say(a, "재생");
        assertEquals(1, vp.playerState);
        say(a, "화면 크게");
        await(() -> a.player.session.playbackOptions.zoom == 0.65f);
        // half a second after a command the recognizer is released; the next double tap listens again
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
        doubleTap(a);
        say(a, "화면 작게");
        await(() -> a.player.session.playbackOptions.zoomState == -1);

        // hold: the device tilted for more than half a second stops drawing the video until it is level again;
        // a knock while tilted does not shorten the half second
        for (float g : new float[] {0, 3, 0})
            sense(a, true, g);
        assertTrue(a.tapDetector.armed);
        for (int i = 0; i < 4; i++)
            sense(a, true, 0);
        assertFalse(a.player.session.prepared.get());
        assertFalse(a.tapDetector.armed);
        sense(a, false, 0);
        assertTrue(a.player.session.prepared.get());
    }

    // ---- headset volume limit and viewer setup ----

    static int key(AcVrPlayerActivity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return a.headsetReceiver.getVolume();
    }

    @Test
    public void volumeKeysKeepUnderTheLimitUntilAHeadsetIsPlugged() throws Exception {
        ActivityController<AcVrPlayerActivity> c = player(2, 1, 0).create();
        AcVrPlayerActivity a = c.get();
        a.headsetReceiver.needsVolumeLimit = true; // as on LG phones other than the V30
        a.headsetReceiver.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        c.start().resume();
        // no headset: the music volume is held under half of its maximum of 15
        assertEquals(7, a.headsetReceiver.getVolume());
        assertEquals(7, key(a, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, key(a, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, key(a, KeyEvent.KEYCODE_VOLUME_UP));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(7, key(a, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(8, key(a, KeyEvent.KEYCODE_VOLUME_UP));
        // unplugged again: held under the limit again
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(7, a.headsetReceiver.getVolume());
        // viewer choice 0 applies the VR Box viewer
        assertEquals("VR Box 2.0", a.gvrView.getGvrViewerParams().getModel());
    }

    @Test
    public void bluetoothConnectingAgainWaitsItsOwnFourSeconds() throws Exception {
        ActivityController<AcVrPlayerActivity> c = player(2, 1, 0).create();
        AcVrPlayerActivity a = c.get();
        a.headsetReceiver.needsVolumeLimit = true;
        a.headsetReceiver.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        c.start().resume();
        // a device that drops after 3 s of waiting for its audio profile, then connects again
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Disconnects 3 s into the first wait and connects again. A2DP comes up 4.5 s after the
        // first connect, after the first wait would have ended, yet volume-up still reaches 8. So
        // the second connect's own wait is the one that sees the profile.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(8, key(a, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void viewerChoiceOtherThanZeroOrOneShowsTheSetupViewer() throws Exception {
        ActivityController<AcVrPlayerActivity> c = player(2, 1, 2).create();
        // Params set before start are replaced on resume when the viewer choice is 2.
        c.get().gvrView.updateGvrViewerParams(GvrViewerParams.cardboardV2ViewerParams());
        GvrView view = c.start().resume().get().gvrView;
        assertEquals("Default Cardboard", view.getGvrViewerParams().getModel());
        assertEquals(50f, view.getGvrViewerParams().getLeftEyeMaxFov().getLeft(), 0f);
    }

    // ---- streaming a content id from the server, network messages ----

    /** Runs the main looper at the pace of real time, as the server sends in real time, until done (at most 40 s). */
    static void inRealTime(BooleanSupplier done) throws Exception {
        // 2000 steps of 20 ms is at most 40 s of both real and looper time.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void streamedItemPlaysToItsEndAtFullSpeedAndASlowServerEndsIt() throws Exception {
        // a 20 s item, streamed at 12 Mbit/s of media; the monitor measures from 1 s to 2 s before the end
        ContentServer server = ContentServer.start(0, new File("src/test/resources/stream"));
        String slow = app.getString(R.string.VR_SLOW_NETWORK_KOR) + "\n" + app.getString(R.string.VR_SLOW_NETWORK_ENG);
        try {
            Intent intent = new Intent(app, AcVrPlayerActivity.class).putExtra("avHMDChoice", 0)
                    .putExtra("syncVrDirID", "http://127.0.0.1:" + server.port + "/stream").putExtra("syncStream", ContentServer.contentId(901) + "S");
            AcVrPlayerActivity a = launch(intent).setup().get();
            TextView message = a.infoMessageView.findViewById(R.id.info_message_text);
            boolean[] slowShown = {false};
            // The |= keeps any showing of the slow-network message seen during the run. Waiting
            // stops at the 20000 ms end.
            inRealTime(() -> (slowShown[0] |= slow.equals(message.getText().toString())) || a.player.getPosition() == 20000);
            assertFalse(slowShown[0]);
            assertFalse(a.isFinishing());
            // Removed from started so that destroy() does not end it a second time.
            started.remove(0).pause().stop().destroy();

            // from a server sending 4 Mbit/s, five slow seconds show the message and the sixth ends the player
            server.bytesPerSecond = 500_000;
            AcVrPlayerActivity b = launch(intent).setup().get();
            TextView bMessage = b.infoMessageView.findViewById(R.id.info_message_text);
            inRealTime(() -> slow.equals(bMessage.getText().toString()));
            assertTrue(b.infoMessageView.isEnabled());
            inRealTime(b::isFinishing);
            assertEquals(app.getResources().getInteger(R.integer.SLOW_NETWORK_ERROR), shadowOf(b).getResultCode());
        } finally {
            server.stop();
        }
    }

    // ---- gaze zones and track switching, the controller bar's gaze regions ----

    @Test
    public void gazeIntoAnotherZoneSwitchesTheTrackAtTheShownFrame() throws Exception {
        AcVrPlayerActivity a = playing(player(3, 1, 0));
        VideoPlayer vp = a.player.session.videoRenderer.player.controller;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, a.player.currentId);
        a.gvrView.setHeadForward(0.2f, 0, 1); // looking back, into the second track's zone
        await(() -> a.player.currentId == 1);
        assertEquals(1, vp.mediaSource.track);
        // The track switch is tied to the frame on screen: the renderer's switch time equals the
        // texture's timestamp.
        assertEquals(a.player.session.videoRenderer.surfaceTexture.getTimestamp(), vp.renderersFactory.switchingFrameTimeUs);
        assertEquals(1, vp.playerState);
        // Looking forward again, along -z, brings back track 0.
        a.gvrView.setHeadForward(0, 0, -1);
        await(() -> a.player.currentId == 0);
    }

    @Test
    public void controllerBarButtonsAreHitWhereTheirRowIsDrawn() throws Exception {
        AcVrPlayerActivity a = player(2, 1, 0).setup().get();
        AcControllerView bar = (AcControllerView) a.controlView;
        await(() -> bar.buttons != null);
        // the buttons' row starts where it is laid out, below the seek bar's row
        View row = (View) bar.findViewById(R.id.vr_pause).getParent();
        // The row's pixel top as a fraction of the bar's height, scaled by 0.1875, is measured
        // down from the quad's top corner.
        float top = bar.quad.baseCorners[0][1] - 0.1875f * row.getTop() / bar.getHeight();
        assertEquals(top, bar.findButton(R.id.vr_pause, bar).baseCorners[0][1], 1e-5f);
    }
}
