package com.nordalio.vrowser;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.ViewPager.MEDIA_TYPE;
import com.nordalio.vrowser.Service.WakeForegroundService;
import com.nordalio.vrowser.Utils.Utils;

import kr.co.nordalio.taldato.AcVrPlayerActivity;
import kr.co.nordalio.taldato.quadview.AcControllerView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's start command (mvn -B -ntp test -Pstart): starts the content server stand-in,
 * runs the app from its launcher with the host setting pointed at it, goes from the intro to the
 * main screen and through its first pages, and writes each screen to target/screens/ as a PNG
 * while printing the texts it shows; then downloads an item and plays it (startThenPlay, run second).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppRun {

    @Test public void start() throws Exception {
        // The port changes with every run, so it is printed.
        System.out.println("content server: http://127.0.0.1:" + server.port + "/");
        ActivityIntro intro = launch();
        screen(intro, "1-intro");
        ActivityMain main = next(intro);
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int page = 0; page < 3; page++) {
            // Page 0 is already current.
            if (page > 0) pager.setCurrentItem(page);
            View poster = pager.findViewWithTag("view_pager_tags" + page).findViewById(R.id.profile_image);
            int at = page;
            // Waits until the poster shows and the scroll has ended exactly on the page, e.g. at
            // 1440 px for page 2 of a 720 px wide pager.
            await(() -> poster.getVisibility() == View.VISIBLE && pager.getScrollX() == at * pager.getWidth());
            // Files 2- to 4- follow 1-intro in order.
            screen(main, (page + 2) + "-main-page" + (page + 1));
        }
    }

    /**
     * Downloads the first item with its button, opens it through the guide screen turned to landscape,
     * rests the gaze, prints the play time as it moves, saves the player's 2D layer, plays to the end,
     * exits and prints the result the guide screen gets.
     */
    @Config(shadows = TextureSurface.class)
    @Test public void startThenPlay() throws Exception {
        ActivityMain main = next(launch());
        DataMedia item = main.dataMediaArrayList.get(0);
        ImageView button = ((ViewPager) main.findViewById(R.id.viewPager)).findViewWithTag("view_pager_tags0").findViewById(R.id.imageView2);
        // The button must be enabled and the item's view set before a click starts the download.
        await(() -> button.isEnabled() && item.getView() != null);
        // the device is on Wi-Fi, as the app's Wi-Fi-only download setting (on by default) asks
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // binding the download notification's service creates it, as the system does
        Intent bind = new Intent(main, WakeForegroundService.class);
        // Binds the created service to this exact intent, which is the one the app binds with.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(WakeForegroundService.class, bind).create().get().onBind(bind));
        button.performClick();
        await(() -> item.getCurrent_properties() == MEDIA_TYPE.DOWNLOADED);
        String dir = Utils.checkAllStorageContents(item.getId());
        System.out.println("downloaded \"" + item.getTitle() + "\" into " + dir + ": " + Arrays.toString(new File(dir).list()));
        screen(main, "5-main-downloaded");

        button.performClick(); // now the play button: the guide screen
        // The play button starts the guide screen for a result.
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ActivityHMD> hmd = Robolectric.buildActivity(ActivityHMD.class, guide).setup();
        RuntimeEnvironment.setQualifiers("+land");
        // In landscape the guide screen starts the player, again for a result.
        hmd.configurationChange();
        ShadowActivity.IntentForResult started = shadowOf(hmd.get()).getNextStartedActivityForResult();
        System.out.println("landscape: ActivityHMD starts " + started.intent.getComponent().getShortClassName() + " " + started.intent.getExtras());
        ActivityController<AcVrPlayerActivity> controller = Robolectric.buildActivity(AcVrPlayerActivity.class, started.intent).setup();
        AcVrPlayerActivity player = controller.get();
        try {
            // the gaze rests where the head looks at the start: the anchor; the first start waits a second
            await(() -> player.uiManager.pendingAction != null && player.uiManager.lastChangeTime != -1);
            // 1100 ms of looper time covers the one-second wait before the first start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            await(() -> player.player.vrActive);
            System.out.println("the gaze rested on the anchor: playback starts at " + player.player.getPosition() + " ms");
            // looking down at the controller bar and tapping brings it up
            AcControllerView bar = (AcControllerView) player.controlView;
            float[][] c = bar.quad.corners;
            // The head turns to the midpoint of corners 1 and 2 of the bar's quad, with x, y and z
            // each averaged.
            player.gvrView.setHeadForward((c[1][0] + c[2][0]) / 2, (c[1][1] + c[2][1]) / 2, (c[1][2] + c[2][2]) / 2);
            await(() -> player.uiManager.activeIndex == 0);
            // Runs the double-tap listener on the detector's own handler, as a real double tap
            // would.
            player.tapDetector.handler.post(() -> player.tapDetector.doubleTapListener.run());
            await(bar::isEnabled);
            // Running time is in seconds and the position is in ms, e.g. 95 s gives 95000.
            long end = item.getRunning_time() * 1000L;
            // Each round moves the looper clock on by 1 s, so 200 rounds cover at most 200 s of
            // playback.
            for (int i = 0; i < 200 && player.player.getPosition() < end; i++) {
                Thread.sleep(50); // real time for the media engine's loading thread
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Prints the first four rounds and the round that reaches the end.
                if (i < 4 || player.player.getPosition() >= end) playing(player, bar, i < 4 ? "playing" : "at the end");
                if (i == 3) {
                    screen(player, "6-player-2d-layer");
                    // Crops the 2048 px surface bitmap down to the bar's buffer size.
                    save(Bitmap.createBitmap(((TextureSurface) Shadow.extract(bar.renderState.surface)).bitmap, 0, 0,
                            bar.renderState.bufferSize[0], bar.renderState.bufferSize[1]), "7-player-controller-bar");
                }
            }
            // the 2D buttons have dimmed by now: the first tap wakes them, the second exits
            player.findViewById(kr.co.nordalio.taldato.R.id.exitbutton).performClick();
            player.findViewById(kr.co.nordalio.taldato.R.id.exitbutton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int code = shadowOf(player).getResultCode();
            // The player's result is handed to the guide screen by hand, as the system would.
            shadowOf(hmd.get()).receiveResult(started.intent, code, shadowOf(player).getResultIntent());
            System.out.println("exit: the player finishes with result " + code + (code == Activity.RESULT_OK ? " (RESULT_OK)" : "")
                    + " into ActivityHMD, which sets refresh=" + GlobalApplication.isRefresh());
        } finally {
            // The player is torn down even when a step fails, so it releases what it holds.
            controller.pause().stop().destroy();
        }
    }

    /** A video frame reaches the player's video texture, as the decoder's output would, and the play time is printed. */
    static void playing(AcVrPlayerActivity player, AcControllerView bar, String label) {
        // The path the native side takes when a frame is available; it leads to the texture's
        // frame-available callback.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(player.player.session.videoRenderer.surfaceTexture)));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(label + ": " + ((TextView) bar.findViewById(kr.co.nordalio.taldato.R.id.playtime_text)).getText() + " / "
                + ((TextView) bar.findViewById(kr.co.nordalio.taldato.R.id.duration_text)).getText() + " (position " + player.player.getPosition() + " ms)");
    }

    /** Draws the activity's window into target/screens/{name}.png and prints the texts on screen. */
    static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window follows the class's qualifiers: 360×640 dp at xhdpi (2 px per dp) gives
        // 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 3; pass++) endAnimations(root); // the screen as it is once its fades are over
        root.draw(new Canvas(bitmap));
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + save(bitmap, name) + "\n" + texts);
    }

    static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ on first use.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Ends the views' running animations, which starts the ones they chain (fade out, then in). */
    static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
    }

    static void texts(View view, StringBuilder out) {
        // Hidden or off-screen views are skipped along with their children, so off-screen pages
        // are not printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Newlines are flattened so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Robolectric's native graphics makes no Surface from a SurfaceTexture (it gives one already released), and the
     * player draws its image and controller bar into such surfaces: here these draw into a bitmap.
     */
    @Implements(Surface.class)
    public static class TextureSurface extends ShadowNativeSurface {
        @RealObject Surface surface;
        Bitmap bitmap;

        @Implementation protected Canvas lockCanvas(Rect dirty) {
            // A surface with a real native object draws as usual; only one without falls back to
            // the bitmap.
            if (reflector(SurfaceReflector.class, surface).getNativeObject() != 0) return reflector(SurfaceReflector.class, surface).lockCanvas(dirty);
            // One 2048×2048 bitmap per surface, reused across frames, so the last frame can be
            // read back afterwards.
            if (bitmap == null) bitmap = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Implementation protected void unlockCanvasAndPost(Canvas canvas) {
            // A bitmap-backed surface has nothing to post: the bitmap already holds the frame.
            if (bitmap == null) super.unlockCanvasAndPost(canvas);
        }

        @ForType(Surface.class) interface SurfaceReflector {
            /**
             * A value of 0 means no native surface exists.
             */
            @Accessor("mNativeObject") long getNativeObject();
            @Direct Canvas lockCanvas(Rect dirty);
        }
    }
}
