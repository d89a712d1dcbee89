/*
 * Downloads the acc file named by AccHandler.buildAccPath over HTTP into the owner's data array on
 * the calling thread, then opens the ConditionVariable so a waiting caller can proceed. After the
 * signal the waiter should check resultCode[0]: any IOException sets it to the ACC_DOWNLOAD_ERROR
 * resource value and leaves data unchanged. Such errors include an unsupported id, a failed
 * connection or a short body. A successful run leaves resultCode[0] as the caller set it.
 */
package app.vr.player.acc;

import android.util.Log;

import com.google.android.exoplayer2.util.ConditionVariable;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.nordalio.taldato.R;

/**
 * Downloads the acc file into the owner's data buffer and signals when done.
 * On failure the download error code is stored in the result array.
 */
public class AccDownloadTask implements Runnable {
    public final AccHandler owner;
    public final int[] resultCode;
    public final ConditionVariable doneSignal;

    public AccDownloadTask(AccHandler owner, int[] resultCode, ConditionVariable doneSignal) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.doneSignal = doneSignal;
    }

    @Override
    public void run() {

        HttpURLConnection conn = null;
        try {
            String accUrl = AccHandler.buildAccPath(owner);
            if (accUrl == null)
                throw new IOException("invalid acc");
            URL url = new URL(accUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();

            int len = conn.getContentLength();

            InputStream is = conn.getInputStream();

            // The initial capacity is capped at 8192 and grows as needed; an unknown length (-1)
            // also starts at 8192.
            ByteArrayOutputStream out = new ByteArrayOutputStream(len > 0 ? Math.min(len, 8192) : 8192);
            byte[] chunk = new byte[8192];
            int read;
            while ((read = is.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            // getContentLength returns -1 when the length is unknown, so the check applies only to
            // an announced length; for example, 10000 announced but 9000 read throws.
            if (len >= 0 && out.size() != len)
                throw new EOFException("acc download ended early");
            owner.data = out.toByteArray();
            is.close();

        } catch (IOException e) {
            Log.e("AcAccHandler", "Tasik, " + e);
            resultCode[0] = owner.context.getResources().getInteger(R.integer.ACC_DOWNLOAD_ERROR);
        } finally {
            if (conn != null)
                conn.disconnect();
            // This runs in finally, so the waiter is released after success and after failure
            // alike.
            doneSignal.open();
        }
    }
}
