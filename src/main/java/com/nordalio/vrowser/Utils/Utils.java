package com.nordalio.vrowser.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the screens and the downloader. Content folders are
 * <storage>/<app_name>/Contents_<media id>, where INTERNAL storage is the app's folder on the
 * primary storage and EXTERNAL the app's folder on a removable SD card.
 */
public class Utils implements MvConfig {

    public static void getVersion(Context context, TextView textView) {
        try {
            textView.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the version is missing, the text is left unchanged.
            Logging.e("getVersion: %s", e.getMessage());
        }
    }

    public static float convertDpToPixel(Context context, float dp) {
        // For example, 10 dp at density 2.0 gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Seconds as HH:MM:SS, e.g. 215 gives "00:03:35".
     */
    public static String switchSToM(Integer seconds) {
        // A null argument throws on unboxing. Hours are not capped: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Bytes with a binary unit, e.g. 1536 gives "1.5 KB".
     */
    public static String switchBToUnit(Long bytes) {
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // For example, 1048576 gives "1.0 MB". TB is the largest unit, however big the value.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024; unit++;
        }
        // Below 1024 the exact integer is printed, for example "512 B".
        return (unit == 0) ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * The server's "yyyy-MM-dd'T'HH:mm:ss" date as "yyyy-MM-dd"; text that is not such a date is
     * returned as it is.
     */
    public static String switchTypeFromString(String date) {
        try {
            // New formatters on each call, because SimpleDateFormat is not thread-safe. parse
            // ignores trailing text, so "2020-01-02T03:04:05.000Z" also gives "2020-01-02".
            Date parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getCurrentDateString() {
        // Local time with milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) GlobalApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a removable SD card is mounted, so the user may choose where to store a download.
     */
    public static boolean isDownloadContentsSDCard() {
        File[] dirs = GlobalApplication.getInstance().getExternalFilesDirs(null);
        // Index 0 is the primary storage and later entries are secondary storages. An entry is
        // null when that storage is unavailable.
        return dirs.length > 1 && dirs[1] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]));
    }

    private static File getStorageRoot(CONTENTS_DOWNLOAD_TYPE type) {
        // EXTERNAL assumes a second storage, so callers check isDownloadContentsSDCard first.
        if (type == CONTENTS_DOWNLOAD_TYPE.EXTERNAL) return GlobalApplication.getInstance().getExternalFilesDirs(null)[1];
        return GlobalApplication.getInstance().getExternalFilesDir(null);
    }

    public static String downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE type, Integer id) {
        // For example, id 12 gives "<files>/<app_name>/Contents_12". The path depends on the
        // app_name string, so changing that string hides existing downloads.
        return getStorageRoot(type).getPath() + "/" + GlobalApplication.getInstance().getString(R.string.app_name) + "/Contents_" + id;
    }

    /**
     * Free bytes on the storage a download of that type goes to.
     */
    public static long getFreeInternalBytes(CONTENTS_DOWNLOAD_TYPE type) {
        return getStorageRoot(type).getUsableSpace();
    }

    /**
     * The content folder of the media on internal storage or, failing that, on the SD card; null
     * when neither exists.
     */
    public static String checkAllStorageContents(Integer id) {
        String path = downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, id);
        // Internal storage is checked first, so a copy on both storages resolves to the internal
        // one.
        if (new File(path).isDirectory()) return path;
        if (isDownloadContentsSDCard()) {
            path = downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.EXTERNAL, id);
            if (new File(path).isDirectory()) return path;
        }
        return null;
    }

    /**
     * Deletes the media's content folder, with everything in it, on every storage.
     */
    public static void deleteDir(Integer id) {
        // Both storages are cleared, so a folder left on either one is removed.
        deleteFile(new File(downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.INTERNAL, id)));
        if (isDownloadContentsSDCard()) deleteFile(new File(downloadContentsRoot(CONTENTS_DOWNLOAD_TYPE.EXTERNAL, id)));
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain file or a missing path, so the same method deletes files
        // and directories. Children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }
}
