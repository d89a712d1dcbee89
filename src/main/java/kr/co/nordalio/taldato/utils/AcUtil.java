/*
 * Static helpers with no shared state. getConfigFileName relies on findAlphaClip to pick a file in
 * a directory, then reads a title from that file's tail to build a name. The other helpers stand
 * alone: byte and stream conversion, time formatting, main-thread checks, device model matching,
 * and eye-type tests for head-tracked rendering.
 */
package kr.co.nordalio.taldato.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.util.Util;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.HeadTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Util class. Many methods for others in this lib!
 */

public class AcUtil {
    /**
     * When no file matches, the read is short, or an IOException occurs, title stays null and the
     * result is "null.acc".
     */
    public static String getConfigFileName(String rootPath){
        String acfExt = "acf";
        String accExt = "acc";

        String title = null;
        File inputVideo = findAlphaClip(rootPath, acfExt);
        if(inputVideo == null){
            Log.e("AcAccHandler", "Kerrin, input Video is null");
            return title + "." + accExt;
        }
        try (FileInputStream inputStream = new FileInputStream(inputVideo)) {

            // The offset places a 30-byte window that ends exactly at the end of the file.
            long offset = inputVideo.length() - 30;
            inputStream.getChannel().position(offset); // move 30 bytes before the end

            byte[] tempBuf = new byte[30];
            int readLength = inputStream.read(tempBuf, 0, tempBuf.length);
            // A single read may return fewer bytes than requested, and any short read is returned
            // as a failure without a retry.
            if (readLength != tempBuf.length) {
                Log.e("AcAccHandler", "Kerrin, cid could not be read all.");
                return title + "." + accExt;
            }

            // the last byte holds the length of the title stored right before it
            byte titleLength = tempBuf[tempBuf.length-1];

            // The copy stops just before the length byte and starts at 30 minus that byte. A last
            // byte of 5 copies indexes 25 through 28, which is four bytes. The bytes are decoded
            // with the platform default charset.
            byte[] titleByte = Arrays.copyOfRange(tempBuf, tempBuf.length-1-(titleLength-1), tempBuf.length-1);
            title = new String(titleByte);
        } catch (IOException e) {
            Log.e("AcAccHandler", "Kerrin, io exception: " + e);
        }

        return title + "." + accExt;
    }
    /**
     * flip resets the position to zero so getLong reads the eight bytes from the start in
     * big-endian order. An input longer than eight bytes overflows the buffer, and a shorter one
     * leaves getLong without enough bytes.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        buffer.flip();//need flip
        return buffer.getLong();
    }
    /**
     * Returns the first regular file, in listFiles order, whose name ends with the extension. The
     * match is only a suffix, so no dot is required. Returns null when the path cannot be listed
     * or nothing matches.
     */
    public static File findAlphaClip(String directoryPath, String extension){
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        if (files == null) {
            Log.e("AcUtil", "Kerrin, no files exist at " + directoryPath);
            return null;
        }

        File alphaClip = null;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(extension)) {
                alphaClip = file;
                break;
            }
        }

        return alphaClip;
    }
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of zero means the label is kept as plain text in nonLocalizedLabel rather
        // than as a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    public static float[] getForward(HeadTransform headTransform) {
        float[] forward = new float[3];
        headTransform.getForwardVector(forward, 0);
        return forward;
    }
    /**
     * Minutes and seconds are remainders of the larger unit. 3,725,000 ms gives 1 h, 62 - 60 = 2
     * min and 3725 - 3720 = 5 s, so "01:02:05". 125,000 ms has no hours and gives "02:05".
     */
    public static String getHMS(long timeInMillis) {
        long hrs = TimeUnit.MILLISECONDS.toHours(timeInMillis);
        long min = TimeUnit.MILLISECONDS.toMinutes(timeInMillis) -
                TimeUnit.HOURS.toMinutes(hrs);
        long sec = TimeUnit.MILLISECONDS.toSeconds(timeInMillis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis));
        if (hrs > 0)
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, min, sec);
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }
    public static String getNameWithoutExtension(String fileNameWithExtension){
        // Keeps only the text before the first dot, so "a.b.mp4" becomes "a" and ".mp4" becomes an
        // empty string.
        return fileNameWithExtension.split(Pattern.quote("."))[0];
    }
    public static long getTimeMs() {
        return SystemClock.elapsedRealtime();
    }
    public static boolean isAtMainThread() {
        // A thread without a Looper gets null here and so returns false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
    public static boolean isInMainThread() {
        // Compares thread objects, so it works on threads that have no Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    public static boolean isLGV30(){
        String[] lgV30PhneList = {
                "H930DS",
                "H930K",
                "H933",
                "H930",
                "V300S",
                "V300L",
                "V300K",
                "LS998",
                "VS996",
                "H930G",
                "H931",
                "H932",
                "US998"};
        boolean isV30 = false;
        for (String model: lgV30PhneList) {
            if (Util.MODEL.contains(model)) {
                isV30 = true;
                break;
            }
        }
        // A model matches when any listed code appears anywhere inside it, for example "H930DS"
        // also contains "H930".
        return (Util.MANUFACTURER.equals("LGE") && isV30);
    }
    public static boolean isLeftEye (Eye eye) {
        return eye.getType() == Eye.Type.LEFT;
    }
    public static boolean isMonocularEye (Eye eye) {
        return eye.getType() == Eye.Type.MONOCULAR;
    }
    public static boolean isOnNetwork(String str){
        if(str == null) return false;
        // Only lowercase scheme prefixes are recognised.
        return (str.startsWith("http://") || str.startsWith("https://"));
    }
    public static boolean isRightEye (Eye eye) {
        return eye.getType() == Eye.Type.RIGHT;
    }
    public static String reverse(String str) {
        return new StringBuilder(str).reverse().toString();
    }
    public static int secToMs(float sec){
        // The cast truncates toward zero, so 1.9999 s becomes 1999 ms.
        return (int)(sec * 1000);
    }
    public static byte[] split2Bytes(byte input){
        // Masking after the shift drops sign-extended bits, so 0xA7 yields {10, 7} and both halves
        // stay within 0 to 15.
        byte dataHead = (byte)((input >> 4)&0x0F);
        byte dataTail = (byte)(input&0x0F);
        byte[] output = new byte[2];
        output[0] = dataHead;
        output[1] = dataTail;
        return output;
    }
    public static byte[] toByteArray(InputStream input) throws IOException
    {

        // Copies 4096-byte chunks until read returns -1. The stream is not closed, so the caller
        // still owns it.
        byte[] buf = new byte[4096]; 
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
      
        int bytesRead;  
        while ((bytesRead = input.read(buf)) != -1)   
        {   
            output.write(buf, 0, bytesRead);  
        }   
        return output.toByteArray();
    }
}
