// Stand-in for the Google VR SDK (com.google.vr.sdk.base.Eye).
package com.google.vr.sdk.base;

public class Eye {
    public static abstract class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final FieldOfView fov = new FieldOfView();
    final float[] eyeView = new float[16];

    public Eye(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public FieldOfView getFov() {
        return fov;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        // A new matrix is allocated on each call here, where the SDK's Eye reuses a cached one.
        float[] perspective = new float[16];
        fov.toPerspectiveMatrix(zNear, zFar, perspective, 0);
        return perspective;
    }
}
