/*
 * Drives a media page's download button against a local content server throttled to 100,000 bytes
 * per second, so a download is still running when the test checks its progress ring, notification
 * and service binding. Each test first calls main(), which registers the bound service and the
 * Wi-Fi state before opening the main screen, then clicks the page's button and uses await until
 * DataMedia.current_properties, the media's internal download folder or the button's icon reach
 * the expected state. The helpers all read from the main field, so main() must run before any of
 * them.
 */
package com.nordalio.vrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Service.WakeForegroundService;
import com.nordalio.vrowser.Utils.DonutProgress;
import com.nordalio.vrowser.Utils.Utils;
import com.nordalio.vrowser.ViewPager.MEDIA_TYPE;
import com.nordalio.vrowser.ViewPager.SlidePagerAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The download button of a media page against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppRun {
    /**
     * Set by main() and read by page and media; null until main() has run.
     */
    ActivityMain main;

    /** The main screen on Wi-Fi or not; the system creates the service the page binds. */
    ActivityMain main(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // Binds to this component get this created service's binder, so the app's connection
        // receives it; the tests then count bound and unbound connections on the application's
        // shadow.
        WakeForegroundService service = Robolectric.buildService(WakeForegroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, WakeForegroundService.class), service.onBind(new Intent()));
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Only the Wi-Fi network type is given a state, so the app's Wi-Fi-only check sees
        // connected or disconnected as asked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        server.bytesPerSecond = 100_000; // the media files take seconds, as over a network
        return main = next(launch());
    }

    View page(int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Selecting the page first keeps it among the pager's child views, since a ViewPager
        // builds only pages near the current one; findViewWithTag then finds it by its position
        // tag.
        pager.setCurrentItem(position);
        return pager.findViewWithTag("view_pager_tags" + position);
    }

    DataMedia media(int position) {
        return main.dataMediaArrayList.get(position);
    }

    static File folder(DataMedia media) {
        // The tests check whether this folder exists to tell whether a download was cleaned up
        // after a cancel, a failure or a delete.
        return new File(Utils.downloadContentsRoot(MvConfig.CONTENTS_DOWNLOAD_TYPE.INTERNAL, media.getId()));
    }

    static int icon(View page) {
        // Compares by the drawable resource id the image was created from, read from the
        // drawable's shadow, for example R.drawable.ic_btn_play once the item has downloaded.
        return shadowOf(((ImageView) page.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }

    static Notification notification() {
        // The download notification uses id 1; this returns null once it has been removed, as the
        // cancel test expects.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test public void downloadsAnItemWithProgressThenDeletesIt() {
        main(true);
        View page = page(0);
        DataMedia media = media(0);
        page.findViewById(R.id.imageView2).performClick();
        DonutProgress ring = page.findViewById(R.id.donut_progress);
        // Waits for a value strictly between 0 and 100 so the checks that follow happen
        // mid-download; with the ring at 42, the notification must show progress 42 and the text
        // "42%".
        await(() -> ring.getProgress() > 0 && ring.getProgress() < 100);
        assertEquals(ring.getProgress(), notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(ring.getProgress() + "%", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals(media.getTitle(), notification().extras.getString(Notification.EXTRA_TITLE));

        await(() -> icon(page) == R.drawable.ic_btn_play);
        assertEquals(MEDIA_TYPE.DOWNLOADED, media.getCurrent_properties());
        // Each asset's stored file must have exactly the length the media list gives it.
        for (DataAssets asset : media.getDataAssetsList())
            assertEquals(asset.getLength(), new File(folder(media), asset.getName()).length());
        assertTrue(SlidePagerAdapter.checkDownloadContents(media));
        // Slot 0 of the task array is cleared once the download ends, here after success.
        assertNull(GlobalApplication.getVrTasks()[0]);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        SlidingUpPanelLayout panel = main.findViewById(R.id.slidinguppanel);
        // Expanding the panel brings up its delete row, which may not be enabled at once, hence
        // the wait before clicking it.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        await(() -> main.findViewById(R.id.relativeLayout15).isEnabled());
        main.findViewById(R.id.relativeLayout15).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.string_popup_delete), ((android.widget.TextView) dialog.findViewById(R.id.textViewPopup)).getText().toString());
        // The dialog shows the delete prompt; its second button confirms, after which the folder
        // is removed and the icon returns to the download one.
        dialog.findViewById(R.id.buttonPopup2).performClick();
        await(() -> !folder(media).exists());
        assertEquals(R.drawable.h_down_48, icon(page));
    }

    @Test public void cancelsFromTheButtonAndFromTheNotification() throws Exception {
        main(true);
        View page = page(0);
        DataMedia media = media(0);
        page.findViewById(R.id.imageView2).performClick();
        await(() -> media.getCurrent_properties() == MEDIA_TYPE.DOWNLOADING);
        // Only one download may run at a time: a click on another page shows the maximum-count
        // toast, and clicking the running page's button again cancels it.
        page(1).findViewById(R.id.imageView2).performClick(); // a second one while it runs
        assertEquals(main.getString(R.string.string_common_max_download_count), ShadowToast.getTextOfLatestToast());
        page(0).findViewById(R.id.imageView2).performClick();
        await(() -> !folder(media).exists() && icon(page) == R.drawable.h_down_48);
        assertNull(GlobalApplication.getVrTasks()[0]);

        page.findViewById(R.id.imageView2).performClick();
        await(() -> media.getCurrent_properties() == MEDIA_TYPE.DOWNLOADING);
        // Sending the notification's first action cancels the download just as the button does,
        // and the notification is removed afterwards.
        notification().actions[0].actionIntent.send();
        await(() -> !folder(media).exists() && icon(page) == R.drawable.h_down_48);
        assertNull(GlobalApplication.getVrTasks()[0]);
        assertNull(notification());
    }

    @Test public void refusesOffWifiAndFailsOnAWrongLength() throws Exception {
        main(false);
        View page = page(0);
        DataMedia media = media(0);
        page.findViewById(R.id.imageView2).performClick();
        // Off Wi-Fi with the default Wi-Fi-only setting, the click shows a toast and starts no
        // task.
        assertEquals(main.getString(R.string.string_drawerlayout_wifi_only), ShadowToast.getTextOfLatestToast());
        assertNull(GlobalApplication.getVrTasks()[0]);

        main.findViewById(R.id.relativeLayout5).performClick(); // Wi-Fi only off
        DataAssets acf = media.getDataAssetsList().get(1);
        // Appends to the server's working copy of the second asset, opened in append mode, so the
        // bytes served no longer match the listed length.
        try (FileOutputStream grow = new FileOutputStream(new File(server.work, "assets/" + media.getId() + "/" + acf.getName()), true)) {
            grow.write(new byte[10]); // served 10 bytes longer than listed
        }
        page.findViewById(R.id.imageView2).performClick();
        // A length mismatch ends in state -2, with no folder left, the download icon back and the
        // service unbound.
        await(() -> media.getCurrent_properties() == -2);
        assertFalse(folder(media).exists());
        assertEquals(R.drawable.h_down_48, icon(page));
        assertNull(GlobalApplication.getVrTasks()[0]);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
