/*
 * Helpers for Google VR: one checks through the application's PackageManager whether the VR
 * services package is installed, and the other hands off to the Cardboard library's UiUtils to
 * open or install the viewer setup.
 */
package com.nordalio.vrowser.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.nordalio.vrowser.GlobalApplication;
import com.google.vr.cardboard.UiUtils;

public class VRSEUtil {

    //Google VR 서비스 설치 여부
    public static boolean hasGoogleVrServices() {
        PackageManager pm = GlobalApplication.getInstance().getPackageManager();
        try {
            // Only whether the lookup succeeds matters; the returned PackageInfo is discarded, and
            // NameNotFoundException means not installed.
            pm.getPackageInfo("com.google.vr.vrcore",
                    PackageManager.GET_META_DATA);
        } // try
        catch (PackageManager.NameNotFoundException e) {
            return false;
        } // catch
        return true;
    }

    public static void launchGoogleVrViewerSettings(Activity context) {
        UiUtils.launchOrInstallCardboard(context);
    } // launchGoogleVrViewerSettings
}
