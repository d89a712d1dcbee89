// Stand-in for the Google VR SDK (com.google.vr.ndk.base.AndroidCompat).
package com.google.vr.ndk.base;

import android.app.Activity;

public class AndroidCompat {
    public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
        // This stub has no API-level check; the real call checks it first.
        activity.getWindow().setSustainedPerformanceMode(enabled);
    }
}
