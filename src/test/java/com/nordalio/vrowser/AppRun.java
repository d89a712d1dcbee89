package com.nordalio.vrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Runs the app from its launcher against the content server stand-in on 127.0.0.1. */
public abstract class AppRun {
    protected ContentServer server;
    /** The app's screens so far, drawn as the display would (Robolectric draws no frames itself). */
    static final List<Activity> screens = new ArrayList<>();

    @Before public void startServer() throws Exception {
        // The list is static and outlives each test, so a previous test's activities would
        // otherwise still be drawn.
        screens.clear();
        // as the system does at the app's start for the providers of its manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.nordalio.vrowser.com.squareup.picasso");
        // Port 0 takes any free port, so the host URL is built from server.port afterwards.
        server = ContentServer.start(0, new File("stubs/content-server/data"));
        host("http://127.0.0.1:" + server.port + "/");
    }

    @After public void stopServer() {
        server.stop();
    }

    /** Points the app's "http.host" setting at a server. */
    protected static void host(String url) {
        // commit() rather than apply() writes synchronously, so the app reads the new host on its
        // first request.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("http.host", url).commit();
    }

    /** Runs the main looper, its clock following real time, and draws frames until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier condition) {
        android.util.DisplayMetrics size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Canvas display = new Canvas(Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888));
        boolean met = false;
        // The condition is checked before each round, so one that already holds costs no idling;
        // 1000 rounds × 20 ms gives the 20 s limit.
        for (int i = 0; i < 1000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Layout and draw passes only run when a frame is drawn; destroyed screens are left
            // out.
            for (Activity screen : screens)
                if (!screen.isDestroyed()) screen.getWindow().getDecorView().draw(display);
            // Real sleep gives the app's background threads time to progress between looper
            // rounds.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out", met);
    }

    /** The launcher's activity, started as the launcher starts it. */
    public static ActivityIntro launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume.
        ActivityIntro intro = (ActivityIntro) Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
        screens.add(intro);
        return intro;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> launcherClass(Intent intent) {
        // The class is loaded from the intent's explicit component; a class that cannot be found
        // fails the test.
        try { return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()); }
        catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    /** The activity the given one started next, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda; getNextStartedActivity removes what it
        // returns, so it is read once.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        T next = (T) Robolectric.buildActivity(launcherClass(started[0]), started[0]).setup().get();
        screens.add(next);
        // Runs what the new activity posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
