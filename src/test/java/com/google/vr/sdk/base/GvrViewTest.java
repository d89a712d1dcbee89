package com.google.vr.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.vr.ndk.base.GvrLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GvrViewTest {
    @Test
    public void rendersBothEyesOffTheMainThreadUntilShutdown() throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final Thread[] surfaceThread = new Thread[1];
        final CountDownLatch twoFrames = new CountDownLatch(2);
        GvrView view = new GvrView(RuntimeEnvironment.getApplication());
        assertTrue(view.getChildAt(0) instanceof GvrLayout);
        view.setRenderer(new GvrView.StereoRenderer() {
            public void onSurfaceCreated(EGLConfig config) {
                surfaceThread[0] = Thread.currentThread();
                calls.add("created");
            }

            public void onSurfaceChanged(int width, int height) {
                calls.add("changed");
            }

            public void onNewFrame(HeadTransform headTransform) {
                calls.add("frame");
            }

            public void onDrawEye(Eye eye) {
                calls.add(eye.getType() == Eye.Type.LEFT ? "left" : eye.getType() == Eye.Type.RIGHT ? "right" : "mono");
            }

            public void onFinishFrame(Viewport viewport) {
                calls.add("finish");
                twoFrames.countDown();
            }

            public void onRendererShutdown() {
                calls.add("shutdown");
            }
        });
        view.onResume();
        assertTrue(twoFrames.await(5, TimeUnit.SECONDS));
        view.shutdown();

        assertNotSame(Looper.getMainLooper().getThread(), surfaceThread[0]);
        assertNotSame(Thread.currentThread(), surfaceThread[0]);
        assertEquals(Arrays.asList("created", "changed", "frame", "left", "right", "finish", "frame", "left", "right", "finish"),
                new ArrayList<String>(calls.subList(0, 10)));
        assertEquals("shutdown", calls.get(calls.size() - 1));
    }
}
