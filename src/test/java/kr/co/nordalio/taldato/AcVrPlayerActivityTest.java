package kr.co.nordalio.taldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.nordalio.vrowser.Model.MvConfig.CONTENTS_DOWNLOAD_TYPE;
import com.nordalio.vrowser.Utils.Utils;

import contentserver.ContentPacker;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AcVrPlayerActivityTest {
    static final String CID = "m101v3_0H";

    /** A content folder named as the app names it, packed by the content server's packer. */
    static File content(int id, int durationMs) throws Exception {
        File dir = new File(Utils.downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, id));
        ContentPacker.pack(dir, CID, new ContentPacker.Config(), ContentPacker.png(64, 32, 0x3080c0), ContentPacker.mp4(durationMs, 4096));
        return dir;
    }

    /** The intent ActivityHMD.goIntent sends. */
    static ActivityController<AcVrPlayerActivity> player(File dir, boolean repeat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcVrPlayerActivity.class)
                .putExtra("avHMDChoice", 1).putExtra("syncVrDirID", dir.getPath())
                .putExtra("syncVrRepeat", repeat).putExtra("CustomerName", 2);
        return Robolectric.buildActivity(AcVrPlayerActivity.class, intent);
    }

    static void flipByte(File f, long fromEnd) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(raf.length() - fromEnd);
            int b = raf.read();
            raf.seek(raf.length() - fromEnd);
            raf.write(b ^ 0x55);
        }
    }

    @Test
    public void createReachesGvrViewAndBadCrcEndsWithDecryptError() throws Exception {
        File dir = content(7, 10000);
        AcVrPlayerActivity a = player(dir, false).create().get();
        assertSame(a.gvrView, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());

        flipByte(new File(dir, CID + ".acc"), 1);
        AcVrPlayerActivity bad = player(dir, false).create().get();
        ShadowLooper.idleMainLooper();
        assertTrue(bad.isFinishing());
        assertEquals(bad.getResources().getInteger(R.integer.ACC_DECRYPT_ERROR), shadowOf(bad).getResultCode());
    }
}
