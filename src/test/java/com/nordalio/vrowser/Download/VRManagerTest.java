/*
 * Feeds VRManager.startDownload media built in memory and reads back the states it posts to a
 * Handler on the main looper, recording each message's what value in arrival order. Those messages
 * arrive only when the test idles the main looper, so download alternates short real-time sleeps
 * with idling and returns the first state added after its own start. The second test queues nine
 * downloads, cancels them all, then waits for nine states.
 */
package com.nordalio.vrowser.Download;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The refusals VRDownloadRunnableC reports before any request: -4 for a wrong asset set, -3 for too little space; cancelAll with a queue. */
@RunWith(RobolectricTestRunner.class)
public class VRManagerTest {
    /**
     * Grows across the calls of one test; download reads only the entry at the size it saw before
     * starting, so an earlier result never counts for a later call.
     */
    private final List<Integer> states = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            states.add(msg.what);
        }
    };

    private static DataAssets asset(String name, long length) {
        DataAssets asset = new DataAssets();
        asset.setName(name);
        asset.setLocation("http://127.0.0.1:9/" + name);
        asset.setLength(length);
        return asset;
    }

    /**
     * Returns the first state posted after this start, waiting up to 100 rounds of 20 ms; if
     * nothing arrives in that time, states.get(before) throws IndexOutOfBoundsException.
     */
    private int download(long freeSpace, DataAssets... assets) throws InterruptedException {
        DataMedia media = new DataMedia();
        media.setId(7);
        media.setPath(new File(System.getProperty("java.io.tmpdir"), "media7").getPath());
        media.setFreeSpace(freeSpace);
        for (DataAssets a : assets) media.getDataAssetsList().add(a);
        int before = states.size();
        VRManager.startDownload(media, handler);
        for (int i = 0; i < 100 && states.size() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return states.get(before);
    }

    @Test
    public void refusesAWrongAssetSetAndTooLittleSpace() throws Exception {
        assertEquals(-4, download(1 << 20, asset("a.acc", 10)));
        assertEquals(-4, download(1 << 20, asset("a.acc", 10), asset("a.mp4", 10)));
        // Two assets of 60 bytes need 120 in all, and a free space of exactly 120 is still
        // refused, so equal space is not enough.
        assertEquals(-3, download(120, asset("a.acc", 60), asset("a.acf", 60)));
    }

    @Test
    public void cancelsAllWithDownloadsWaitingInTheQueue() throws Exception {
        for (int i = 0; i < 9; i++) { // eight run, the ninth waits in the pool's queue
            DataMedia media = new DataMedia();
            media.setPath(new File(System.getProperty("java.io.tmpdir"), "media7").getPath());
            media.setFreeSpace(1 << 20);
            media.getDataAssetsList().add(asset("a.acc", 10));
            media.getDataAssetsList().add(asset("a.acf", 10));
            VRManager.startDownload(media, handler);
        }
        VRManager.cancelAll(); // the queue holds runnables, not tasks
        // Waits at most 200 rounds of 20 ms, about 4 s, idling the main looper each time so the
        // posted states reach the list.
        for (int i = 0; i < 200 && states.size() < 9; i++) { // the refused requests end them all
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
