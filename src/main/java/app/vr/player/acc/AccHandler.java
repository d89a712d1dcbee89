/*
 * Turns a content id into an acc file path, checks a downloaded cfg block against that id and its
 * CRC32, and builds a key from the base id. It then decrypts the payload and parses it into the
 * static AccState. The call order matters: version must be set first, for example from
 * parseVersion's result. Then buildAccPath runs, which also fills baseContentId and regionCode,
 * and then verifyContent, which calls parseAccData. Every instance writes to one shared static
 * accState.
 */
package app.vr.player.acc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import vr.gl.AccDecryptor;
import kr.co.nordalio.taldato.utils.AcUtil;

/**
 * Locates, verifies and decrypts the acc file of a content id.
 */
public class AccHandler {
    /**
     * This starts at 0, so the pre-1.0 path rules and v2Suffixes apply until a caller assigns it.
     */
    public float version;
    public String contentId;
    public String baseContentId;
    public String rootPath;
    public Context context;
    /**
     * Every constructor call replaces this static, so all instances read and write the state of
     * the handler constructed most recently.
     */
    public static AccState accState;
    public byte[] data = null;

    /**
     * These suffixes are accepted from version 3.0 on; below that only v2Suffixes apply.
     */
    public static char[] v3Suffixes = {'U', 'H', 'M', 'X'};
    public static char[] v2Suffixes = {'U', 'H'};

    public AccHandler(String rootPath, String contentId, Context context) {

        this.rootPath = rootPath;
        this.context = context;
        this.contentId = contentId;
        accState = new AccState(this.rootPath);
    }

    /**
     * Builds the acc path from the content id's suffix, or returns null
     * if the suffix is not supported. From version 1.0 on the id must end
     * with 'S' preceded by a supported suffix and the full id names the file;
     * before that the suffix is stripped from the file name.
     */
    public static String buildAccPath(AccHandler handler) {
        String accPath;
        // Example with version 3.0 and id ab12HS: the last char is S and the one before it is H,
        // which is supported. So baseContentId becomes ab12 and the file is rootPath/ab12HS.acc.
        // With version 0.5 and id ab12H, baseContentId is ab12 and the file is rootPath/ab12.acc.
        int lastCharIdx = handler.contentId.length() - 1;
        char region = handler.contentId.charAt(lastCharIdx);
        if (handler.version >= 1.0) {
            if (Character.toUpperCase(region) == 'S') {
                region = handler.contentId.charAt(lastCharIdx - 1);
                if (handler.isSupportedSuffix(region)) {
                    handler.baseContentId = handler.contentId.substring(0, lastCharIdx - 1);
                    accPath = handler.contentId;
                    Log.d("AcAccHandler", "Tasik, base cid " + handler.baseContentId);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else if (handler.isSupportedSuffix(region)) {
            handler.baseContentId = handler.contentId.substring(0, lastCharIdx);
            accPath = handler.baseContentId;
        } else {
            return null;
        }

        accPath = handler.rootPath + File.separator + accPath + ".acc";


        return accPath;
    }

    /**
     * Expects cfg laid out as an id-length byte, the id, a CRC-length byte, the CRC bytes, then
     * the encrypted payload. Example: [5,a,b,1,2,5,c0..c3,...] yields id ab12, a 4-byte CRC and a
     * payload from index 10. It needs baseContentId from buildAccPath. It returns false on a bad
     * layout, id or CRC, and otherwise returns parseAccData's result.
     */
    public final boolean verifyContent(byte[] cfg) {

        // each length byte counts itself
        int cursor = 0;
        if (cfg == null || cfg.length < 1) {
            Log.e("AcAccHandler", "Tasik, error: empty cfg");
            return false;
        }
        int idLen = (int) cfg[cursor];
        // Length bytes are signed, so values above 127 read as negative and fail here; >= also
        // requires the CRC-length byte to follow the id.
        if (idLen < 1 || cursor + idLen >= cfg.length) {
            Log.e("AcAccHandler", "Tasik, error: invalid content Id length " + idLen);
            return false;
        }

        String id = new String(
                Arrays.copyOfRange(cfg, cursor + 1, cursor + idLen));
        cursor += idLen;
        // From version 3.0 the embedded id must equal the full content id; below that it must
        // equal the id without its suffix.
        if (!id.equals(version >= 3.0 ? contentId : baseContentId)) {
            Log.e("AcAccHandler", "Tasik, cfg has wrong content Id inside itself: " + id);
            return false;
        }

        int crcLen = cfg[cursor];
        // Here > lets the CRC end exactly at the array end, which leaves an empty payload.
        if (crcLen < 1 || cursor + crcLen > cfg.length) {
            Log.e("AcAccHandler", "Tasik, error: invalid CRC length " + crcLen);
            return false;
        }

        long crcVal = AcUtil.bytesToLong(
                Arrays.copyOfRange(cfg, cursor + 1, cursor + crcLen));
        cursor += crcLen;

        byte[] payload = Arrays.copyOfRange(cfg, cursor, cfg.length);
        CRC32 crc32 = new CRC32();
        crc32.update(payload);
        if (crcVal != crc32.getValue()) {
            Log.e("AcAccHandler", "Tasik, error: Wrong CRC");
            return false;
        }

        final int keyLen = 16;
        StringBuilder key = new StringBuilder("");



            // The key comes from baseContentId alone. An id of 16 or more characters contributes
            // its first 15 through AcUtil.reverse. A shorter id is repeated 16 / length times,
            // alternating reversed and plain forms and starting reversed, then padded with
            // remainder characters. For example, length 4 gives 4 copies and no padding, and
            // length 5 gives 3 copies plus @. Length 6 gives 2 copies, then @c and the id's first
            // 2 characters in lowercase.
            if (baseContentId.length() >= keyLen) {
                key.append(AcUtil.reverse(baseContentId.substring(0, keyLen - 1)));
            } else {

                int numRepeat = keyLen / baseContentId.length();
                int remainder = keyLen % baseContentId.length();

                for (int idx = 0; idx < numRepeat; idx++) {
                    key.append((idx % 2 == 0 ? AcUtil.reverse(baseContentId) : baseContentId));
                }

                if (remainder <= 2) {
                    key.append("@c".substring(0, remainder));
                } else {
                    key.append("@c");
                    key.append(baseContentId.toLowerCase().substring(0, remainder - 2));
                }
            }

        return parseAccData(payload, key.toString());
    }

    /**
     * Decrypts the payload with the given key and reads its records
     * into the shared AccState.
     *
     * @param buf encrypted payload
     * @param key decryption key
     */
    public final boolean parseAccData(byte[] buf, String key) {
        if (null == buf || null == key) {
            return false;
        }

        byte[][] outputHolder = new byte[1][];
        // outputHolder[0] receives the decrypted bytes, read as records. Each record is a key
        // byte, then a byte that AcUtil.split2Bytes turns into rows and cols, then a body shaped
        // by the key.
        AccDecryptor.decryptDefault(buf, key, outputHolder);
        ByteBuffer byteBuf = ByteBuffer.wrap(outputHolder[0]);

        // Keys 0 and above 14 stop parsing with false; records already read stay in accState.
        byte keyRangeHigh = 14;
        try {
        while (byteBuf.hasRemaining()) {
            byte recordKey = byteBuf.get();

            if (recordKey == 0 || recordKey > keyRangeHigh) {
                Log.e("AcAccFile", "Tasik, invalid key values in acc, key : " + recordKey);
                return false;
            }

            // the second byte holds the row and column counts
            byte[] splitbits = AcUtil.split2Bytes(byteBuf.get());
            int rows = splitbits[0];
            int cols = splitbits[1];

            // The shape is checked before the body is read, so values[0], values[1] and the first
            // two matrix rows exist for the keys that use them.
            if (!hasRequiredShape(recordKey, rows, cols)) {
                Log.e("AcAccFile", "Tasik, invalid record size in acc, key : " + recordKey);
                return false;
            }

            if (recordKey == 1 || recordKey == 9 || recordKey == keyRangeHigh) {
                if (recordKey == 9) {
                    // Only the first name ending in "acf" in each row sets filePath. The rest of
                    // that row is still read, so the next record starts at its key.
                    for (int row = 0; row < rows; row++) {
                        boolean found = false;
                        for (int col = 0; col < cols; col++) {
                            int nameLen = byteBuf.get();
                            if (nameLen < 0 || nameLen > byteBuf.remaining()) {
                                Log.e("AcAccFile", "Tasik, invalid name length in acc: " + nameLen);
                                return false;
                            }
                            byte[] b = new byte[nameLen];
                            byteBuf.get(b);
                            String entity = new String(b);
                            if (found || !entity.endsWith("acf"))
                                continue;
                            // onNetwork is recomputed for each matching name; when it is true, the
                            // path uses networkFileName instead of the name read from the file.
                            accState.onNetwork = AcUtil.isOnNetwork(accState.rootDir);
                            accState.filePath = accState.rootDir + File.separator + (accState.onNetwork ? accState.networkFileName : entity);
                            Log.d("AcAccFile", "Tasik, acf: " + recordKey + ", " + accState.filePath);
                            found = true;
                        }
                    }
                    continue;
                }
                int textLen = byteBuf.get();
                if (textLen < 0 || textLen > byteBuf.remaining()) {
                    Log.e("AcAccFile", "Tasik, invalid text length in acc: " + textLen);
                    return false;
                }
                byte[] b = new byte[textLen];
                byteBuf.get(b);
                String text = new String(b);
                // key 1 is read and skipped
                if (recordKey != 1) {
                    accState.title = text;
                }
            } else if (recordKey == 2) {
                // Keys 2 to 4 read cols floats and keep only the first, truncated to int; for
                // example, a frame count of 300 gives endFrame 299.
                float[] values = new float[cols];
                accState.readFloats(values, cols, byteBuf);
                accState.frameCount = (int) values[0];
                accState.endFrame = accState.frameCount - 1;
            } else if (recordKey == 3) {
                float[] values = new float[cols];
                accState.readFloats(values, cols, byteBuf);
                accState.speed = (int) values[0];
            } else if (recordKey == 4) {
                float[] values = new float[cols];
                accState.readFloats(values, cols, byteBuf);
                accState.pointCount = (int) values[0];
            } else if (recordKey == 5) {
                float[] values = new float[cols];
                accState.readFloats(values, cols, byteBuf);
                // bounds is the same array the branch below may rewrite, so the -1 values show up
                // in accState.bounds.
                accState.bounds = values;

                // clipped is set when both of the first two values are at least 1000, or when they
                // are exactly 3 and 10, in which case both become -1. Any other pair clears it.
                if (values[0] >= 1000 && values[1] >= 1000) {
                    accState.clipped = true;
                } else if (values[0] == 3.0f && values[1] == 10.0f) {
                    accState.clipped = true;
                    values[1] = -1.0f;
                    values[0] = -1.0f;
                } else {
                    accState.clipped = false;
                }

            } else if (recordKey == 6) {
                // read and discarded
                accState.readFloats(new float[cols], cols, byteBuf);
            } else if (recordKey == 7) {
                accState.readFloats(new float[cols], cols, byteBuf);
            } else if (recordKey == 8) {
                accState.readFloats(new float[cols], cols, byteBuf);
            } else if (recordKey == 10) {
                // Keys 10 to 12 read a rows x cols matrix but keep only rows 0 and 1; further rows
                // are consumed and dropped.
                float[][] values = new float[rows][cols];
                accState.readFloatMatrix(values, rows, cols, byteBuf);
                accState.vertexX = values[0];
                accState.vertexY = values[1];
            } else if (recordKey == 11) {
                float[][] values = new float[rows][cols];
                accState.readFloatMatrix(values, rows, cols, byteBuf);
                accState.normalX = values[0];
                accState.normalY = values[1];
            } else if (recordKey == 12) {
                float[][] values = new float[rows][cols];
                accState.readFloatMatrix(values, rows, cols, byteBuf);
                accState.uvU = values[0];
                accState.uvV = values[1];
            } else if (recordKey == 13) {
                float[] values = new float[cols];
                accState.readFloats(values, cols, byteBuf);
                accState.weights = values;
            } else {
                Log.e("AcAccFile", "Tasik, unsupported key: " + recordKey);
            }
        }
        } catch (BufferUnderflowException e) {
            Log.e("AcAccFile", "Tasik, truncated acc data: " + e);
            return false;
        }
        // An empty decrypted buffer also returns true, leaving accState unchanged.
        return true;
    }

    /**
     * Negative counts fail for every key; keys 1, 6 to 9, 13 and 14 accept any non-negative shape.
     */
    private static boolean hasRequiredShape(byte recordKey, int rows, int cols) {
        if (rows < 0 || cols < 0)
            return false;
        if (recordKey >= 2 && recordKey <= 4)
            return cols >= 1;
        if (recordKey == 5)
            return cols >= 2;
        if (recordKey >= 10 && recordKey <= 12)
            return rows >= 2;
        return true;
    }

    /**
     * Reads the version digits from the id's tail, skipping the suffix
     * and, when present, the trailing 'S'.
     */
    public final float parseVersion(String contentId) {
        // Takes four characters ending before the suffix, or before the suffix and S, and reads
        // the 2nd as units and the 4th as tenths. Example: ab0305H and ab0305HS both give
        // substring 0305 and version 3.5. Ids shorter than 5 characters, or 6 with a trailing S,
        // throw StringIndexOutOfBoundsException.
        final char lastChar = contentId.charAt(contentId.length() - 1);

        int exceptRegionRight = contentId.length() - 1;
        int exceptRegionLeft = contentId.length() - 5;
        if (Character.toUpperCase(lastChar) == 'S') {
            exceptRegionLeft = contentId.length() - 6;
            exceptRegionRight = contentId.length() - 2;
        }

        String version = contentId.substring(exceptRegionLeft, exceptRegionRight);

        return (version.charAt(1) - '0') + ((version.charAt(3) - '0') / 10f);
    }

    /*
     * Checks the suffix against the list for the current version and
     * records it as the region code when supported.
     */
    public final boolean isSupportedSuffix(char c) {
        // The result depends on version, so H passes and M fails below 3.0. A match also
        // overwrites the static accState.regionCode.
        c = Character.toUpperCase(c);

        char[] supportedRegions;

        if (version >= 3.0)
            supportedRegions = v3Suffixes;
        else
            supportedRegions = v2Suffixes;

        int len = supportedRegions.length;

        for (int index = 0; index < len; index++)
            if (supportedRegions[index] == c) {
                accState.regionCode = c;
                return true;
            }
        return false;
    }
}
