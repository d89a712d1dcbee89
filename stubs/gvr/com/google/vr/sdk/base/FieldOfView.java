// Stand-in for the Google VR SDK (com.google.vr.sdk.base.FieldOfView).
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class FieldOfView {
    private float left;
    private float right;
    private float bottom;
    private float top;

    public FieldOfView() {
    }

    public FieldOfView(float left, float right, float bottom, float top) {
        setAngles(left, right, bottom, top);
    }

    public void setAngles(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getTop() {
        return top;
    }

    public void toPerspectiveMatrix(float near, float far, float[] perspective, int offset) {
        float l = (float) -Math.tan(Math.toRadians(left)) * near;
        float r = (float) Math.tan(Math.toRadians(right)) * near;
        float b = (float) -Math.tan(Math.toRadians(bottom)) * near;
        float t = (float) Math.tan(Math.toRadians(top)) * near;
        Matrix.frustumM(perspective, offset, l, r, b, t, near, far);
    }
}
