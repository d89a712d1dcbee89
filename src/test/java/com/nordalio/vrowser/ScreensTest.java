/*
 * Walks the app's screens against a local content server, using either the shared stub data or a
 * temporary data directory a test builds for itself: switching categories from the drawer,
 * settings saved in the "pref" preferences, the information lists, offline and back handling,
 * network error toasts, and the guide screen's return to the intro. Helpers read texts by view id
 * and list rows once laid out, and each wait on the app goes through await so the main looper runs
 * and frames are drawn. Tests with their own server start it on port 0, so a free port is chosen,
 * point the host setting at it and stop it in finally.
 */
package com.nordalio.vrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {

    /** A text of the details panel (the pages have views of the same ids). */
    static String panel(ActivityMain main, int id) {
        // The second child of a SlidingUpPanelLayout is its sliding panel; searching only there
        // avoids matching the same ids inside the pager's pages.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.slidinguppanel)).getChildAt(1).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a drawer or information list at that position, once the list has laid it out. */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView1);
        // A RecyclerView has no holder for a position until it has laid that row out, so the
        // lookup returns null until then.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test public void introShowsTheFirstCategorysMediaAndTheDrawerSwitchesCategory() {
        ActivityMain main = next(launch());
        assertEquals("Nature", text(main, R.id.textViewCategory));
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Morning at the lake", panel(main, R.id.textView1));
        assertEquals("Mist lifts off a still lake while birds start their day.", panel(main, R.id.textView2));
        assertEquals("00:01:35", panel(main, R.id.textView3));
        assertEquals("2021-01-12", panel(main, R.id.textView5));
        assertEquals("Ida Vorn", panel(main, R.id.textView6));
        // Changing the current page updates the panel to that item's texts.
        pager.setCurrentItem(1);
        assertEquals("Pine forest in snow", panel(main, R.id.textView1));

        // This button opens the start drawer; the category rows live in its list.
        main.findViewById(R.id.relativeLayout1).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        await(() -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Cities", text(row(main, 1), R.id.itemTextView1));
        // Clicking a row's inner layout selects its category, which changes the header, closes the
        // drawer and reloads the pager with that category's items.
        row(main, 1).findViewById(R.id.relativeLayout1).performClick();
        await(() -> text(main, R.id.textViewCategory).equals("Cities"));
        await(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Harbour at dusk", panel(main, R.id.textView1));
        assertEquals(3, pager.getAdapter().getCount());

        row(main, 3).findViewById(R.id.relativeLayout1).performClick();
        await(() -> text(main, R.id.textViewCategory).equals("New Releases"));
        assertEquals("Night market", panel(main, R.id.textView1)); // new.json lists 203, 302, 101

        // With refresh set, launching again goes through the intro and still lands on the last
        // chosen category rather than the first.
        GlobalApplication.setRefresh(true); // the player's exit comes back through the intro
        ActivityMain again = next(launch());
        assertEquals("New Releases", text(again, R.id.textViewCategory));
        assertEquals("Night market", panel(again, R.id.textView1));
    }

    @Test public void settingsDrawerSwitchesPersistAndHmdRowOffersTheStore() {
        ActivityMain main = next(launch());
        // This button opens the end drawer, which holds the settings rows.
        main.findViewById(R.id.relativeLayout2).performClick();
        await(() -> ((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.END));
        main.findViewById(R.id.relativeLayout5).performClick(); // the Wi-Fi-only row
        main.findViewById(R.id.switch2).performClick();        // the guide switch itself
        android.content.SharedPreferences pref = main.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Both default to true when unset, so reading false proves the clicks were saved.
        assertFalse(pref.getBoolean("opt.wifi", true));
        assertFalse(pref.getBoolean("opt.guide", true));

        main.findViewById(R.id.relativeLayout7).performClick(); // no Google VR Services here
        // Without the VR services installed, the row opens a dialog; its second button starts the
        // store page for that package.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonPopup2).performClick();
        await(() -> !dialog.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.google.vr.vrcore"), store.getData());
    }

    @Test public void informationScreensListTheirRowsAndOpenThem() {
        ActivityMain main = next(launch());
        // Each row opens ActivityInformation; the arrays give, by index, the row, its expected
        // first title and its row count.
        int[] rows = {R.id.relativeLayout8, R.id.relativeLayout9, R.id.relativeLayoutLicense};
        String[] first = {"Which viewer do I need?", "Service hours over the holidays", "AndroidX"};
        int[] counts = {3, 2, 10};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            ActivityInformation info = next(main);
            RecyclerView list = info.findViewById(R.id.recyclerView1);
            // Copied into a local so the lambda captures a value that is effectively final.
            int count = counts[i];
            await(() -> list.getAdapter().getItemCount() == count);
            View row = row(info, 0);
            assertEquals(first[i], text(row, R.id.itemTextView1));
            // Rows start collapsed with their second text gone; clicking a row shows it.
            assertEquals(View.GONE, row.findViewById(R.id.itemTextView2).getVisibility());
            row.findViewById(R.id.relativeLayout1).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.itemTextView2).getVisibility());
        }
    }

    @Test public void offlineShowsTheMessageAndBackTwiceLeaves() {
        ActivityMain main = next(launch());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to disconnected Wi-Fi, and the broadcast makes the app check
        // the connection again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> main.findViewById(R.id.relativeLayout_message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.string_common_offline), text(main, R.id.textView8));
        // While offline, the message layout shows the offline text and the details panel is
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.slidinguppanel).getVisibility());

        // The first back press only shows a toast; a second one then finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.string_common_back_button), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test public void serverErrorShowsItsCodeAndStaysOnTheIntro() throws Exception {
        File data = Files.createTempDirectory("no-categories").toFile();
        // With only media.json in the data directory, the server answers 500 for the categories.
        Files.copy(new File("stubs/content-server/data/media.json").toPath(), new File(data, "media.json").toPath());
        ContentServer broken = ContentServer.start(0, data); // no categories.json: it answers 500
        try {
            host("http://127.0.0.1:" + broken.port + "/");
            ActivityIntro intro = launch();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast carries the HTTP status in parentheses; the intro stays open and starts no
            // other screen.
            assertEquals("A network error occurred. (500)", ShadowToast.getTextOfLatestToast());
            assertFalse(intro.isFinishing());
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            broken.stop();
        }
    }

    @Test public void aHostWithoutItsSchemeShowsTheNetworkError() {
        // Without a scheme the host makes no valid address, and the toast carries the app's own
        // code instead of an HTTP status.
        host("127.0.0.1:" + server.port + "/");
        launch();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A network error occurred. (APP01)", ShadowToast.getTextOfLatestToast());
    }

    @Test public void noCategoriesOpenTheMainScreenWithItsNoVideoMessage() throws Exception {
        File data = Files.createTempDirectory("empty-categories").toFile();
        Files.copy(new File("stubs/content-server/data/media.json").toPath(), new File(data, "media.json").toPath());
        // An empty items list still opens the main screen, which shows its no-video message.
        Files.write(new File(data, "categories.json").toPath(), "{ \"items\": [] }".getBytes());
        ContentServer empty = ContentServer.start(0, data);
        try {
            host("http://127.0.0.1:" + empty.port + "/");
            ActivityMain main = next(launch());
            assertEquals(main.getString(R.string.string_common_video_check), text(main, R.id.textView8));
            assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_message).getVisibility());
        } finally {
            empty.stop();
        }
    }

    @Test public void hmdTakesThePlayersExitBackToTheIntroOnce() throws Exception {
        GlobalApplication.setRefresh(true); // as the player's exit leaves it
        GlobalApplication.setPoint(new Point(320, 470));
        ActivityController<ActivityHMD> hmd = Robolectric.buildActivity(ActivityHMD.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHMD.class).putExtra("syncVrDirID", "")).setup();
        RuntimeEnvironment.setQualifiers("+land");
        hmd.configurationChange(); // asks for portrait and sets its one-second timer
        RuntimeEnvironment.setQualifiers("+port");
        hmd.configurationChange(); // the portrait it asked for
        // Real time past the one-second timer, then idling the looper, runs the timer's task.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The intro is started for a result exactly once; a second lookup finds no further start.
        assertEquals(ActivityIntro.class.getName(), shadowOf(hmd.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(hmd.get()).getNextStartedActivityForResult());
    }
}
