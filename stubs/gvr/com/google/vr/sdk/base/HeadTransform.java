// Stand-in for the Google VR SDK (com.google.vr.sdk.base.HeadTransform).
package com.google.vr.sdk.base;

public class HeadTransform {
    final float[] forward = {0f, 0f, -1f};

    public void getForwardVector(float[] forward, int offset) {
        System.arraycopy(this.forward, 0, forward, offset, 3);
    }
}
