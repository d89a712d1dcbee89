/*
 * Downloads an encrypted image with three HTTP requests on one reused connection field: a plain
 * request for the content length, a range request for the last 50 bytes holding the trailer, and a
 * range request whose first bytes are the payload, which the owning ImageDecoder then decrypts and
 * decodes. When a listener is set it is told once, with false after any I/O failure.
 */
package app.taldato.message;

import app.taldato.player.TextureListener;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.nordalio.taldato.utils.AcUtil;

public class ImageDownloadTask implements Runnable {

    public final ImageDecoder owner;
    public final Uri uri;
    public final String key;
    public final int[] resultCode;
    public HttpURLConnection conn;

    public ImageDownloadTask(ImageDecoder owner, Uri uri, String key, int[] resultCode) {
        this.owner = owner;
        this.uri = uri;
        this.key = key;
        this.resultCode = resultCode;
        this.conn = null;
    }

    @Override
    public void run() {
        boolean loaded = false;
        try {
            URL url = new URL(this.uri.toString());
            this.openConnection(url, null);
            // -1 when the Content-Length header is missing, which readTrailer rejects.
            long contentLength = this.conn.getContentLengthLong();
            this.disconnect();
            byte[] data = this.readRange(url, this.readTrailer(url, contentLength), contentLength);
            loaded = this.owner.decode(data, this.key);
        } catch (IOException e) {
            // a failed download is reported to the listener as not loaded
            Log.e("AcImageLoader", "Rowan, error in reading v0 from network: " + e);
        } finally {
            // The field is still set only when a step failed between opening and disconnecting,
            // because disconnect nulls it; this closes that leftover connection.
            if (this.conn != null) {
                this.conn.disconnect();
            }

            if (this.owner.listener != null) {
                ((TextureListener) this.owner.listener).onImageReady(loaded);
            }

        }

    }

    /**
     * Returns (bytes from the payload start to the end of the file, payload size). E.g. with
     * contentLength 1000 and a last byte of 10, the size field is trailer[32..39], file bytes
     * 982-989; if it converts to 101 the payload size is 100 and the result is (118, 100).
     */
    public final Pair<Long, Long> readTrailer(URL url, long contentLength) throws IOException {
        if (contentLength < 50L) {
            throw new IOException("Invalid content length: " + contentLength);
        }
        this.openConnection(url, "bytes=" + (contentLength - 50) + "-" + (contentLength - 1L));
        InputStream input = this.conn.getInputStream();
        byte[] trailer = new byte[50];

        for (int offset = 0; offset != 50; ) {
            int read = input.read(trailer, offset, 50 - offset);
            if (read < 0) {
                input.close();
                throw new EOFException("Unexpected end of stream");
            }
            offset += read;
        }

        // the last byte holds the length of the block that follows the 8-byte payload size
        byte blockLength = trailer[49];
        // The byte is signed, so values above 127 arrive negative and are rejected; the upper
        // bound keeps the 8-byte size field inside the 50-byte trailer.
        if (blockLength < 0 || blockLength > 50 - 8) {
            input.close();
            throw new IOException("Invalid trailer block length: " + blockLength);
        }
        byte[] sizeBytes = new byte[8];
        System.arraycopy(trailer, 50 - blockLength - 8, sizeBytes, 0, 8);
        long payloadSize = AcUtil.bytesToLong(sizeBytes) - 1L;
        // The int cap lets readRange allocate the array, and the last bound stops the payload from
        // reaching back past the start of the file.
        if (payloadSize < 0L || payloadSize > Integer.MAX_VALUE || payloadSize > contentLength - blockLength - 8L) {
            input.close();
            throw new IOException("Invalid payload size: " + payloadSize);
        }
        Pair<Long, Long> result = Pair.create(blockLength + 8 + payloadSize, payloadSize);
        input.close();
        this.disconnect();
        return result;
    }

    /**
     * Requests from contentLength - fromEnd to the last byte but reads only the first size bytes,
     * the payload; with (118, 100) and 1000 bytes it asks for bytes=882-999 and keeps 882-981.
     */
    public final byte[] readRange(URL url, Pair<Long, Long> range, long contentLength) throws IOException {
        long fromEnd = range.first;
        long size = range.second;
        if (size < 0L || size > Integer.MAX_VALUE || fromEnd < size || fromEnd > contentLength) {
            throw new IOException("Invalid range: " + fromEnd + ", " + size);
        }
        this.openConnection(url, "bytes=" + (contentLength - fromEnd) + "-" + (contentLength - 1L));
        InputStream input = this.conn.getInputStream();
        int length = (int) size;
        byte[] data = new byte[length];

        for (int offset = 0; offset != size; ) {
            int read = input.read(data, offset, length - offset);
            if (read < 0) {
                input.close();
                throw new EOFException("Unexpected end of stream");
            }
            offset += read;
        }

        input.close();
        this.disconnect();
        return data;
    }

    public final void disconnect() {
        this.conn.disconnect();
        this.conn = null;
    }

    /**
     * Replaces conn with a new connection, so callers disconnect the previous one first; a null
     * range makes a plain request, and the five-second timeout covers connecting.
     */
    public final void openConnection(URL url, String range) throws IOException {
        this.conn = (HttpURLConnection) url.openConnection();
        this.conn.setConnectTimeout(5000);
        if (range != null) {
            this.conn.setRequestProperty("Range", range);
        }

        this.conn.connect();
    }
}
