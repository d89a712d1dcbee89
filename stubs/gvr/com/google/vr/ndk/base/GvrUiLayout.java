// Stand-in for the Google VR SDK (com.google.vr.ndk.base.GvrUiLayout).
package com.google.vr.ndk.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Empty here; the real layout draws the close and settings buttons.
 */
public class GvrUiLayout extends FrameLayout {
    public GvrUiLayout(Context context) {
        super(context);
    }
}
