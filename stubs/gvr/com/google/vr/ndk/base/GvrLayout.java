// Stand-in for the Google VR SDK (com.google.vr.ndk.base.GvrLayout).
package com.google.vr.ndk.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This stub holds only the UI layer; the real layout also hosts rendering.
 */
public class GvrLayout extends FrameLayout {
    private final GvrUiLayout uiLayout;

    public GvrLayout(Context context) {
        super(context);
        uiLayout = new GvrUiLayout(context);
        addView(uiLayout);
    }

    public GvrUiLayout getUiLayout() {
        return uiLayout;
    }
}
