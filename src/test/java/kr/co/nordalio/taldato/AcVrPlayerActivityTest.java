/*
 * Robolectric tests that drive AcVrPlayerActivity through its intent, lifecycle, gaze and tap
 * inputs, and check the result codes it finishes with. Each test packs content folders into the
 * app's internal download root with ContentPacker and builds the activity from an intent like the
 * one ActivityHMD sends. The tests then steer the head direction and post taps on the tap
 * detector's thread while pumping the main looper. The helpers create, play, look, tap and press
 * share the controller and a fields. press and look need the controller bar's quads, so they are
 * used only after play has started the player.
 */
package kr.co.nordalio.taldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.vr.geometry.ScreenProjector;

import com.nordalio.vrowser.ActivityHMD;
import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.MvConfig.CONTENTS_DOWNLOAD_TYPE;
import com.nordalio.vrowser.Utils.Utils;

import com.squareup.picasso.PicassoProvider;

import contentserver.ContentPacker;
import contentserver.ContentServer;

import kr.co.nordalio.taldato.quadview.AcControllerView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AcVrPlayerActivityTest {
    /**
     * Default content id; the tests derive file names from it, such as CID + ".acf", CID + ".acc"
     * and CID + "_poster.png".
     */
    static final String CID = "m101v3_0H";
    /**
     * Each call to create replaces controller and a, so tearDown ends only the most recent player;
     * tests that build several destroy the earlier ones themselves.
     */
    ActivityController<AcVrPlayerActivity> controller;
    AcVrPlayerActivity a;

    /** A content folder named as the app names it, packed by the content server's packer. */
    static File content(int id, String cid) throws Exception {
        File dir = new File(Utils.downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, id));
        // The mp4's first argument is its length in milliseconds, which is why a finished clip
        // sits at position 10000 in the playback test.
        ContentPacker.pack(dir, cid, new ContentPacker.Config(), ContentPacker.png(64, 32, 0x3080c0), ContentPacker.mp4(10000, 4096));
        return dir;
    }

    /** The intent ActivityHMD.goIntent sends. */
    static Intent intent(File dir, boolean repeat) {
        return new Intent(RuntimeEnvironment.getApplication(), AcVrPlayerActivity.class)
                .putExtra("avHMDChoice", 1).putExtra("syncVrDirID", dir.getPath())
                .putExtra("syncVrRepeat", repeat).putExtra("CustomerName", 2);
    }

    void create(Intent intent) {
        // Only onCreate runs here; start and resume are left to callers, so error cases see the
        // activity finish straight from creation.
        controller = Robolectric.buildActivity(AcVrPlayerActivity.class, intent);
        a = controller.create().get();
    }

    @After
    public void tearDown() {
        // controller is still null if the test failed before creating a player.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    static void await(BooleanSupplier done) throws Exception {
        // Each round sleeps 10 ms of real time, so the tap and render threads can make progress
        // between looper runs; the cap is about five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more looper run executes main-thread work posted by whatever made the condition
        // true, before the final assert turns a timeout into a failure.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        // Advances the looper clock by ms and runs tasks due by then; idle(0) runs only what is
        // already due, such as a just-posted seek.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the player and rests the gaze on the anchor for a second. */
    void play(Intent intent) throws Exception {
        create(intent);
        controller.start().resume().visible();
        // the first start waits for the gaze, resting on the anchor since the start was armed
        await(() -> a.uiManager.pendingAction != null && a.uiManager.lastChangeTime != -1);
        // A dwell of 1.1 s on the anchor; the position is still 0 because the action has not fired
        // yet.
        idle(1100);
        assertEquals(0, a.player.getPosition());
        await(() -> a.uiManager.pendingAction == null && a.player.vrActive);
        // Once playback is active, one second of looper clock must move the position by at least
        // 1000 ms.
        idle(1000);
        assertTrue(a.player.getPosition() >= 1000);
    }

    /** Turns the gaze to a point of a quad given as fractions of its width and height. */
    void look(ScreenProjector s, float fx, float fy) {
        float[][] c = s.corners;
        float[] p = new float[3];
        for (int i = 0; i < 3; i++)
            p[i] = c[0][i] + fx * (c[1][i] - c[0][i]) + fy * (c[2][i] - c[0][i]);
        a.gvrView.setHeadForward(p[0], p[1], p[2]);
    }

    /** A tap as the tap detector's thread reports it. */
    void tap() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Runs the double-tap listener on the detector's own handler thread, as in real use,
        // rather than on the test thread.
        a.tapDetector.handler.post(() -> {
            a.tapDetector.doubleTapListener.run();
            done.countDown();
        });
        // Fails after five seconds if the detector thread never ran the post; the looper run that
        // follows delivers anything the listener posted to the main thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Gaze at a controller button and tap. */
    void press(int id) throws Exception {
        AcControllerView bar = (AcControllerView) a.controlView;
        ScreenProjector button = bar.findButton(id, bar);
        look(button, 0.5f, 0.5f);
        // Waits for focus before tapping; a tap sent earlier would act on whatever was focused
        // before.
        await(() -> bar.focusedIndex == bar.buttons.indexOf(button));
        tap();
    }

    static void flipByte(File f, long fromEnd) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // Seeks a second time because read advanced the pointer by one byte; XOR with 0x55
            // always changes the byte.
            raf.seek(raf.length() - fromEnd);
            int b = raf.read();
            raf.seek(raf.length() - fromEnd);
            raf.write(b ^ 0x55);
        }
    }

    /** Whether this process holds the file open. */
    static boolean isOpen(File f) throws Exception {
        // Relies on Linux's /proc/self/fd links; each descriptor resolves to the path of its open
        // file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // If f itself no longer exists, its toRealPath throws, so a missing file counts as
                // not open.
                if (fd.toPath().toRealPath().equals(f.toPath().toRealPath()))
                    return true;
            } catch (IOException closed) {
                // closed since the listing
            }
        }
        return false;
    }

    /** Creates the player and returns its result code once it finishes by itself. */
    int finishedWith(Intent intent) throws Exception {
        create(intent);
        // Only create has run, so the finish must come from onCreate or from work it posts.
        await(a::isFinishing);
        return shadowOf(a).getResultCode();
    }

    @Test
    public void createReachesGvrViewAndErrorsEndWithTheirCodes() throws Exception {
        File dir = content(7, CID);
        create(intent(dir, false));
        // The GvrView is the first child of the content root.
        assertSame(a.gvrView, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        controller.destroy();

        // the .acc's file row names the .acf before another file
        ContentPacker.Config row = new ContentPacker.Config();
        // The .acc's file row lists the .acf first; the player must still find and open it.
        row.files = new String[] {CID + ".acf", CID + "_poster.png"};
        File rowDir = new File(Utils.downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, 10));
        ContentPacker.pack(rowDir, CID, row, ContentPacker.png(64, 32, 0x3080c0), ContentPacker.mp4(10000, 4096));
        create(intent(rowDir, false));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        controller.destroy();

        // a folder without its .acf
        File noAcf = content(11, CID);
        new File(noAcf, CID + ".acf").delete();
        // With no .acf in the folder, the player finishes with CONFIG_ERROR.
        assertEquals(a.getResources().getInteger(R.integer.CONFIG_ERROR), finishedWith(intent(noAcf, false)));
        controller.destroy();

        // the .acc names an .acf that is missing, and the folder's .acf has a region the player doesn't play
        File v2 = content(12, "m101v2_0H");
        File unsupported = new File(v2, "m101v2_0X.acf");
        new File(v2, "m101v2_0H.acf").renameTo(unsupported);
        assertEquals(a.getResources().getInteger(R.integer.MEDIA_ERROR), finishedWith(intent(v2, false)));
        // After rejecting the unplayable region, the player must not keep the renamed .acf open.
        assertFalse(isOpen(unsupported));
        controller.destroy();

        // an .acf encrypted with another content's key
        File other = content(8, "m202v3_0H");
        // This overwrites the .acf in the folder used by the first case, so the next two steps run
        // on this damaged folder.
        Files.copy(new File(other, "m202v3_0H.acf").toPath(), new File(dir, CID + ".acf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        create(intent(dir, false));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(a.getResources().getInteger(R.integer.MEDIA_ERROR), shadowOf(a).getResultCode());
        controller.destroy();

        // The .acf is still the foreign one from the step before, yet the .acc's decrypt failure
        // is the code reported.
        flipByte(new File(dir, CID + ".acc"), 1);
        create(intent(dir, false));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(a.getResources().getInteger(R.integer.ACC_DECRYPT_ERROR), shadowOf(a).getResultCode());
    }

    @Test
    public void gazeStartsPlaybackAndTheControllerBarDrivesIt() throws Exception {
        play(intent(content(7, CID), false));
        AcControllerView bar = (AcControllerView) a.controlView;
        // looking down at the bar and tapping brings it up
        look(bar.quad, 0.5f, 0.5f);
        // activeIndex 0 means the gaze is on the bar's quad.
        await(() -> a.uiManager.activeIndex == 0);
        tap();
        assertTrue(bar.isEnabled());

        // while paused the position stays, so the seeks land exactly
        press(R.id.vr_pause);
        long paused = a.player.getPosition();
        idle(1000);
        assertEquals(paused, a.player.getPosition());
        press(R.id.vr_ff);
        idle(0);
        // Fast-forward adds exactly 5000 ms while paused, and rewind takes it back off.
        assertEquals(paused + 5000, a.player.getPosition());
        press(R.id.vr_rew);
        idle(0);
        assertEquals(paused, a.player.getPosition());
        // a tap on the seek bar at a quarter of its width
        look(bar.seekBar, 0.25f, 0.5f);
        // focusedIndex -1 means no button is focused, since the gaze is on the seek bar.
        await(() -> bar.focusedIndex == -1);
        tap();
        idle(0);
        // A quarter of the 10000 ms clip gives 2500.
        assertEquals(2500, a.player.getPosition(), 100); // the gaze meets the tilted bar a little off its plane
        // Pause toggles, so this press resumes playback, and one more second passes 3500.
        press(R.id.vr_pause);
        idle(1000);
        assertTrue(a.player.getPosition() >= 3500);

        AudioManager audio = (AudioManager) a.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Each volume press moves the music stream by one step: 3 goes to 4, then two downs give
        // 2.
        press(R.id.vr_volume_up);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(R.id.vr_volume_down);
        press(R.id.vr_volume_down);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void controllerBarShowsTheHoursOfALongClip() throws Exception {
        File dir = new File(Utils.downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, 13));
        // 3723000 ms is 1 h 2 min 3 s, shown as "01:02:03".
        ContentPacker.pack(dir, CID, new ContentPacker.Config(), ContentPacker.png(64, 32, 0x3080c0), ContentPacker.mp4(3723000, 4096));
        play(intent(dir, false));
        AcControllerView bar = (AcControllerView) a.controlView;
        look(bar.quad, 0.5f, 0.5f);
        await(() -> a.uiManager.activeIndex == 0);
        tap();
        // a video frame reaches the video texture, as the decoder's output would
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(a.player.session.videoRenderer.surfaceTexture)));
        ShadowLooper.idleMainLooper();
        assertEquals("01:02:03", ((TextView) bar.findViewById(R.id.duration_text)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bytes that form no image decode to no bitmap, as on a device
    public void streamedImageThatFailsToLoadEndsWithMediaError() throws Exception {
        // Port 0 lets the server take any free port, which is read back from server.port.
        ContentServer server = ContentServer.start(0, new File("src/test/resources/stream"));
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions that escape any thread, so the final assert can require that neither
        // run threw one; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            String cid = ContentServer.contentId(901) + "S";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcVrPlayerActivity.class).putExtra("avHMDChoice", 0)
                    .putExtra("syncVrDirID", "http://127.0.0.1:" + server.port + "/stream").putExtra("syncStream", cid);
            int mediaError = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.MEDIA_ERROR);
            // the item's image bytes form no bitmap
            ContentPacker.pack(new File(server.work, "stream"), cid, new ContentPacker.Config(), new byte[64], ContentPacker.mp4(20000, 4096));
            assertEquals(mediaError, finishedWith(intent));
            controller.destroy();

            // a server that sends no Content-Length
            server.chunked = true;
            assertEquals(mediaError, finishedWith(intent));
            assertTrue(uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop();
        }
    }

    @Test
    public void playbackEndsAtTheDurationAndWithRepeatStartsOver() throws Exception {
        File dir = content(7, CID);
        play(intent(dir, false));
        idle(10000);
        // Ten more seconds of clock leaves the position at the 10000 ms duration rather than past
        // it.
        assertEquals(10000, a.player.getPosition());
        controller.pause().stop().destroy();

        play(intent(dir, true));
        long before = a.player.getPosition();
        idle(9500);
        // With repeat on, the position wraps at 10000; for example, 1000 + 9500 = 10500 wraps to
        // 500, which is before − 500.
        assertEquals(before - 500, a.player.getPosition());
    }

    @Test
    public void hmdStartsThePlayerInLandscapeAndTakesItsExitAsARefresh() throws Exception {
        File dir = content(7, CID);
        // Clears the refresh flag so the final assert shows the player's exit set it.
        GlobalApplication.setRefresh(false);
        Robolectric.setupContentProvider(PicassoProvider.class); // the library's provider, as the merged manifest installs it
        GlobalApplication.setPoint(new Point(320, 470)); // the screen size the app's earlier screens store
        ActivityController<ActivityHMD> hmd = Robolectric.buildActivity(ActivityHMD.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHMD.class).putExtra("syncVrDirID", dir.getPath())).setup();
        RuntimeEnvironment.setQualifiers("+land");
        // The switch to landscape is what makes ActivityHMD start the player for a result.
        hmd.configurationChange();
        ShadowActivity.IntentForResult started = shadowOf(hmd.get()).getNextStartedActivityForResult();
        assertEquals(AcVrPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent carries the same content folder, and play then runs it unchanged.
        assertEquals(dir.getPath(), started.intent.getStringExtra("syncVrDirID"));

        play(started.intent);
        // the 2D buttons have dimmed by now: the first tap wakes them; the 2D/3D button turns stereo off
        Button stereo = a.findViewById(R.id.d2d3button);
        assertEquals("3D", stereo.getText().toString());
        stereo.performClick();
        stereo.performClick();
        assertEquals("2D", stereo.getText().toString());
        assertFalse(a.uiManager.enabled);
        ((Button) a.findViewById(R.id.exitbutton)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // Exiting through the button finishes with RESULT_OK rather than an error code.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Delivers the player's result back to ActivityHMD, which should then set the refresh
        // flag.
        shadowOf(hmd.get()).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(GlobalApplication.isRefresh());
    }
}
