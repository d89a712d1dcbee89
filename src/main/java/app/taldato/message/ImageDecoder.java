/*
 * Reads the size trailer of an encrypted image file and turns decrypted bytes into a bitmap held
 * in a field; the config and listener are only stored here, for ImageDownloadTask to report
 * through.
 */
package app.taldato.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.vr.player.acc.AccState;
import vr.gl.AccDecryptor;
import app.taldato.player.RenderCallback;
import kr.co.nordalio.taldato.utils.AcUtil;

public class ImageDecoder {

    public Bitmap bitmap;
    public AccState config;
    public RenderCallback listener;

    public ImageDecoder(AccState config, RenderCallback listener) {
        this.config = config;
        this.listener = listener;
    }

    /**
     * The last byte gives the length of a block that follows an 8-byte size field. E.g. a
     * 1000-byte file ending in 10, whose bytes 982-989 convert to 101, yields (100, 882): the
     * payload size and the offset where those 100 bytes start.
     */
    public final Pair<Long, Long> readTrailer(File file, FileInputStream stream) throws IOException {
        long position = file.length() - 1L;
        stream.getChannel().position(position);
        long blockLength = stream.read();
        position = file.length();

        stream.getChannel().position(position - blockLength - 8L);
        byte[] sizeBytes = new byte[8];
        stream.read(sizeBytes, 0, sizeBytes.length);
        long payloadSize = AcUtil.bytesToLong(sizeBytes);
        long fileLength = file.length();
        return Pair.create(payloadSize - 1L, fileLength - blockLength - 8L - payloadSize + 1L);
    }

    /**
     * Returns true only when BitmapFactory could decode the decrypted bytes; otherwise the bitmap
     * field is left null.
     */
    public final boolean decode(byte[] data, String key) {
        byte[][] output = new byte[1][];
        AccDecryptor.decryptDefault(data, key, output);
        byte[] decrypted = output[0];
        this.bitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
        return this.bitmap != null;
    }
}
