package com.nordalio.vrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Runs the app from its launcher against the content server stand-in on 127.0.0.1. */
public abstract class AppRun {
    protected ContentServer server;

    @Before public void startServer() throws Exception {
        // as the system does at the app's start for the providers of its manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.nordalio.vrowser.com.squareup.picasso");
        server = ContentServer.start(0, new File("stubs/content-server/data"));
        host("http://127.0.0.1:" + server.port + "/");
    }

    @After public void stopServer() {
        server.stop();
    }

    /** Points the app's "http.host" setting at a server. */
    protected static void host(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("http.host", url).commit();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier condition) {
        boolean met = false;
        for (int i = 0; i < 1000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out", met);
    }

    /** The launcher's activity, started as the launcher starts it. */
    public static ActivityIntro launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (ActivityIntro) Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> launcherClass(Intent intent) {
        try { return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()); }
        catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    /** The activity the given one started next, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        T next = (T) Robolectric.buildActivity(launcherClass(started[0]), started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
