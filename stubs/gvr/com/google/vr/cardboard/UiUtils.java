// Stand-in for the Google VR SDK (com.google.vr.cardboard.UiUtils).
package com.google.vr.cardboard;

import android.app.Activity;
import android.content.Intent;

public class UiUtils {
    public static void launchOrInstallCardboard(Activity context) {
        Intent intent = new Intent("com.google.vrtoolkit.cardboard.CONFIGURE");
        // Nothing happens here when no activity resolves, where the SDK offers to install
        // Cardboard.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }
}
