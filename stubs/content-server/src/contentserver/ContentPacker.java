// Stands in for the app's content server: makes content files (.acc, .acf) as the content server side does.
package contentserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import javax.imageio.ImageIO;

/**
 * Writes {contentId}.acc and {contentId}.acf into a folder. The content id is the .acf name the player
 * reads: key part + region char (e.g. "m101v3_0H", version from the 4 chars before the region), or, for
 * streaming, key part + region + 'S' ("m101v3_0HS"). One 16-char key, derived from the key part as
 * AccHandler.verifyContent derives it, encrypts the .acc payload, the MP4 and the image, and is the
 * .acc title record (the media engine's passphrase).
 */
public class ContentPacker {
    static final byte[] IV = "QmfkqhDkfvkTjzmf".getBytes(StandardCharsets.UTF_8);

    /** Values of the .acc records 2-13 (record 14, the title, is the key). */
    public static class Config {
        public int frameCount = 2;                            // 2: endFrame = frameCount - 1 video tracks
        public int speed = 2;                                 // 3: mesh draw mode
        public int pointCount = 0;                            // 4: stereo layout (1 = side by side)
        public float[] bounds = {1000, 2000};                 // 5: slow-network delay and margin (ms)
        public float[][] vertex = {{180, 360}, {180, 360}};   // 10: image sizes, video sizes (degrees)
        public float[][] normal = {{-90, 0}, {-90, 0}};       // 11: image offset, video offset
        public float[][] uv = {{10, 10}, {10, 10}};           // 12: image steps, video steps
        public float[] weights = {50, 0.1f, 100};             // 13: radius, near, far
        public String[] files = null;                         // 9: one row of file names (null: the .acf alone)
    }

    /** The key AccHandler.verifyContent derives from the id without its region char(s). */
    public static String key(String baseId) {
        if (baseId.length() >= 16)
            return new StringBuilder(baseId.substring(0, 15)).reverse().toString();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16 / baseId.length(); i++)
            key.append(i % 2 == 0 ? new StringBuilder(baseId).reverse() : baseId);
        int remainder = 16 % baseId.length();
        key.append("@c", 0, Math.min(remainder, 2));
        if (remainder > 2)
            key.append(baseId.toLowerCase(), 0, remainder - 2);
        return key.toString();
    }

    /** AES/CTR from the start of the data, as vr.gl.AccDecryptor.cryptAes; the same call decrypts. */
    public static byte[] aes(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    /** Writes {contentId}.acc and {contentId}.acf into dir and returns them in that order. */
    public static File[] pack(File dir, String contentId, Config cfg, byte[] image, byte[] mp4) throws Exception {
        boolean streaming = contentId.endsWith("S");
        String baseId = contentId.substring(0, contentId.length() - (streaming ? 2 : 1));
        String v = contentId.substring(baseId.length() - 4, baseId.length());
        float version = (v.charAt(1) - '0') + (v.charAt(3) - '0') / 10f;
        String key = key(baseId);

        ByteBuffer rec = ByteBuffer.allocate(4096);
        text(rec, 1, contentId);
        floats(rec, 2, cfg.frameCount);
        floats(rec, 3, cfg.speed);
        floats(rec, 4, cfg.pointCount);
        floats(rec, 5, cfg.bounds);
        floats(rec, 6, 0);
        floats(rec, 7, 0);
        floats(rec, 8, 0);
        String[] names = cfg.files != null ? cfg.files : new String[] {contentId + ".acf"};
        head(rec, 9, 1, names.length);
        for (String f : names)
            rec.put((byte) f.length()).put(ascii(f));
        matrix(rec, 10, cfg.vertex);
        matrix(rec, 11, cfg.normal);
        matrix(rec, 12, cfg.uv);
        floats(rec, 13, cfg.weights);
        text(rec, 14, key);
        byte[] payload = new byte[rec.position()];
        rec.flip();
        rec.get(payload);
        payload = aes(payload, key);

        byte[] id = (version >= 3.0 ? contentId : baseId).getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(payload);
        ByteBuffer acc = ByteBuffer.allocate(1 + id.length + 9 + payload.length);
        acc.put((byte) (id.length + 1)).put(id).put((byte) 9).putLong(crc.getValue()).put(payload);

        byte[] video = aes(mp4, key);
        byte[] picture = aes(image, key);
        byte[] title = contentId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer acf = ByteBuffer.allocate(video.length + picture.length + 8 + title.length + 1);
        acf.put(video).put(picture).putLong(picture.length + 1L).put(title).put((byte) (title.length + 1));

        dir.mkdirs();
        File[] files = {new File(dir, contentId + ".acc"), new File(dir, contentId + ".acf")};
        Files.write(files[0].toPath(), acc.array());
        Files.write(files[1].toPath(), acf.array());
        return files;
    }

    static void head(ByteBuffer b, int key, int rows, int cols) {
        b.put((byte) key).put((byte) (rows << 4 | cols));
    }

    static void text(ByteBuffer b, int key, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        head(b, key, 1, 1);
        b.put((byte) t.length).put(t);
    }

    static void floats(ByteBuffer b, int key, float... values) {
        head(b, key, 1, values.length);
        for (float f : values)
            b.putFloat(f);
    }

    static void matrix(ByteBuffer b, int key, float[][] values) {
        head(b, key, values.length, values[0].length);
        for (float[] row : values)
            for (float f : row)
                b.putFloat(f);
    }

    /** A minimal MP4: ftyp, moov with an mvhd of the given duration, and an mdat of the given size. */
    public static byte[] mp4(int durationMs, int mdatBytes) {
        ByteBuffer b = ByteBuffer.allocate(28 + 116 + 8 + mdatBytes);
        b.putInt(28).put(ascii("ftypisom")).putInt(512).put(ascii("isomiso2mp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0);
        b.putInt(1000).putInt(durationMs).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int m : matrix)
            b.putInt(m);
        b.put(new byte[24]).putInt(2);
        b.putInt(8 + mdatBytes).put(ascii("mdat"));
        for (int i = 0; i < mdatBytes; i++)
            b.put((byte) (i * 31 + durationMs));
        return b.array();
    }

    /** A PNG of the given size, shaded from the given colour to black downwards. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int s = 256 - 192 * y / height;
                img.setRGB(x, y, ((rgb >> 16 & 255) * s >> 8) << 16 | ((rgb >> 8 & 255) * s >> 8) << 8 | (rgb & 255) * s >> 8);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** Usage: ContentPacker dir contentId [image.png] [clip.mp4]; without files it makes a small image and a 10 s clip. */
    public static void main(String[] args) throws Exception {
        byte[] image = args.length > 2 ? Files.readAllBytes(new File(args[2]).toPath()) : png(64, 32, 0x3080c0);
        byte[] mp4 = args.length > 3 ? Files.readAllBytes(new File(args[3]).toPath()) : mp4(10000, 4096);
        for (File f : pack(new File(args[0]), args[1], new Config(), image, mp4))
            System.out.println(f + " " + f.length());
    }
}
