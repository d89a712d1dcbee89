// Stand-in for the Google VR SDK (com.google.vr.sdk.base.GvrView): a view whose render thread calls a StereoRenderer.
package com.google.vr.sdk.base;

import android.content.Context;
import android.opengl.Matrix;
import android.widget.FrameLayout;

import com.google.vr.ndk.base.GvrLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private static final long FRAME_MILLIS = 16L;
    private static final float HALF_IPD = 0.032f;

    private final HeadTransform headTransform = new HeadTransform();
    private final Eye monocularEye = new Eye(Eye.Type.MONOCULAR);
    private final Eye leftEye = new Eye(Eye.Type.LEFT);
    private final Eye rightEye = new Eye(Eye.Type.RIGHT);
    private final Viewport viewport = new Viewport();
    private final float[] headView = new float[16];
    private volatile float[] headForward = {0f, 0f, -1f};
    private volatile GvrViewerParams viewerParams = new GvrViewerParams();
    private volatile boolean stereoMode = true;
    private StereoRenderer renderer;
    private Runnable closeButtonListener;
    private Thread renderThread;
    private boolean resumed;
    private boolean stopped;

    public GvrView(Context context) {
        super(context);
        addView(new GvrLayout(context));
    }

    /**
     * The body is empty here, so the sizes are ignored, where the SDK's GvrView uses them to
     * choose its EGL configuration.
     */
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }

    /**
     * This always returns false here, where the SDK enables async reprojection when the device
     * supports it.
     */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public void setOnCloseButtonListener(Runnable listener) {
        // The listener is stored but never called here, where the SDK runs it when its close
        // button is tapped.
        closeButtonListener = listener;
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setStereoModeEnabled(boolean enabled) {
        stereoMode = enabled;
    }

    public GvrViewerParams getGvrViewerParams() {
        return viewerParams;
    }

    public void updateGvrViewerParams(GvrViewerParams params) {
        viewerParams = params;
    }

    /** The stand-in's own: turns the head so that it looks along (x, y, z). */
    public void setHeadForward(float x, float y, float z) {
        headForward = new float[]{x, y, z};
    }

    /** Keeps the pitch and makes the current heading straight ahead. */
    public void recenterHeadTracker() {
        float[] f = headForward;
        headForward = new float[]{0f, f[1], (float) -Math.hypot(f[0], f[2])};
    }

    public void onResume() {
        synchronized (this) {
            resumed = true;
            if (renderThread == null && renderer != null && !stopped) {
                renderThread = new Thread(new Runnable() {
                    public void run() {
                        render();
                    }
                }, "GvrRenderThread");
                renderThread.start();
            }
            notifyAll();
        }
    }

    public synchronized void onPause() {
        resumed = false;
    }

    public void shutdown() {
        Thread thread;
        synchronized (this) {
            stopped = true;
            notifyAll();
            thread = renderThread;
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized boolean nextFrame() {
        try {
            wait(FRAME_MILLIS);
            while (!resumed && !stopped) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return !stopped;
    }

    private void render() {
        // No GL context exists on this thread and the config is null here, where the SDK renders
        // on a GL thread with a real surface and EGLConfig.
        renderer.onSurfaceCreated(null);
        viewport.setViewport(0, 0, getWidth(), getHeight());
        renderer.onSurfaceChanged(viewport.width, viewport.height);
        while (nextFrame()) {
            float[] f = headForward;
            System.arraycopy(f, 0, headTransform.forward, 0, 3);
            float yaw = (float) Math.toDegrees(Math.atan2(-f[0], -f[2]));
            float pitch = (float) Math.toDegrees(Math.atan2(f[1], Math.hypot(f[0], f[2])));
            Matrix.setRotateM(headView, 0, -pitch, 1f, 0f, 0f);
            Matrix.rotateM(headView, 0, -yaw, 0f, 1f, 0f);
            renderer.onNewFrame(headTransform);
            if (stereoMode) {
                drawEye(leftEye, HALF_IPD);
                drawEye(rightEye, -HALF_IPD);
            } else {
                drawEye(monocularEye, 0f);
            }
            renderer.onFinishFrame(viewport);
        }
        renderer.onRendererShutdown();
    }

    private void drawEye(Eye eye, float shift) {
        FieldOfView max = viewerParams.getLeftEyeMaxFov();
        if (eye.getType() == Eye.Type.RIGHT) {
            eye.getFov().setAngles(max.getRight(), max.getLeft(), max.getBottom(), max.getTop());
        } else {
            eye.getFov().setAngles(max.getLeft(), max.getRight(), max.getBottom(), max.getTop());
        }
        System.arraycopy(headView, 0, eye.eyeView, 0, 16);
        eye.eyeView[12] = shift;
        renderer.onDrawEye(eye);
    }
}
