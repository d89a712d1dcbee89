package com.nordalio.vrowser.Download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VRManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final List<Integer> states = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            states.add(msg.what);
        }
    };
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        dir = Files.createTempDirectory("media").toFile();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DataAssets asset(String name, int length) {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[length])));
        DataAssets asset = new DataAssets();
        asset.setName(name);
        asset.setLocation(server.url("/" + name).toString());
        asset.setLength(length);
        return asset;
    }

    private DataMedia media(long freeSpace, DataAssets... assets) {
        DataMedia media = new DataMedia();
        media.setId(7);
        media.setPath(dir.getPath());
        media.setFreeSpace(freeSpace);
        for (DataAssets a : assets) media.getDataAssetsList().add(a);
        return media;
    }

    private void awaitLast(int state) throws InterruptedException {
        for (int i = 0; i < 200 && (states.isEmpty() || states.get(states.size() - 1) != state); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadsBothAssetsWithProgressThenDone() throws Exception {
        VRManager.startDownload(media(1 << 20, asset("a.acc", 3000), asset("a.acf", 50000)), handler);
        awaitLast(2);

        assertTrue(states.toString(), states.contains(3));
        assertEquals(2, (int) states.get(states.size() - 1));
        assertEquals(3000, new File(dir, "a.acc").length());
        assertEquals(50000, new File(dir, "a.acf").length());
    }

    @Test
    public void refusesSingleAssetAndTooLittleSpace() throws Exception {
        VRManager.startDownload(media(1 << 20, asset("a.acc", 10)), handler);
        awaitLast(-4);
        assertEquals(-4, (int) states.get(0));

        VRManager.startDownload(media(100, asset("a.acc", 60), asset("a.acf", 60)), handler);
        awaitLast(-3);
        assertEquals(-3, (int) states.get(1));
    }
}
