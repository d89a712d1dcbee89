/*
 * Holds the shared state and tuning values for a tilt-hold and double-tap detector whose
 * per-sample logic runs in TapUpdateTask. Samples and their timestamp are stored in the public
 * sampleA, sampleB, sampleC and timestamp fields. Results go out through doubleTapListener and
 * holdListener. A dedicated HandlerThread started in the constructor backs handler, and
 * unlockRunnable uses it to set armed after a delay; gesture detection stays off until then.
 */
package app.sensor.tap;

import android.os.Handler;
import android.os.HandlerThread;

import app.vr.core.ArrayTarget;
import app.vr.core.TimedTarget;
import app.vr.core.VectorTarget;
import vr.gl.AccDecryptor;

public class TapDetector {
    /**
     * 60 degrees in radians, about 1.047, compared against the absolute tilt sample.
     */
    public static final float tiltThreshold = (float) Math.toRadians(60.0D);
    public static final float[] firstTapTarget = {1.5F, 1.5F, 1.5F};
    public static final float[] secondTapTarget = {1.5F, 1.5F, 1.5F};
    public static final float[] defaultTarget = {0.6F, 0.6F};
    public static final float[] restingTarget = {0.3F, 0.3F, 0.3F};
    public Handler handler;
    public TimedTarget timedValue;
    public TimedTarget holdTimer;
    public TapListener doubleTapListener;
    public TapListener holdListener;
    public int tapCount = 0;
    public long lastTimestamp = -1L;
    public int state = -1;
    public int gestureState = -1;
    public int phase = 0;
    public float[] sampleA = null;
    public float[] sampleB = null;
    public float[] sampleC = null;
    public long timestamp;
    public float[] targetVector;
    public float[] restTarget;
    public VectorTarget vectorTarget;
    public ArrayTarget arrayTarget;
    public boolean armed = false;
    public boolean held = false;
    public long delayMs = -1L;
    public HandlerThread thread;
    /**
     * When run, sets delayMs to 1000 ms if it is still unset (-1), then arms the detector on the
     * tap thread after that delay. Running it twice posts two arming runnables.
     */
    public Runnable unlockRunnable = new Runnable() {
        public void run() {
            if (TapDetector.this.delayMs == -1) TapDetector.this.delayMs = 1000L;

            TapDetector.this.handler.postDelayed(new Runnable() {
                public void run() {
                    TapDetector.this.armed = true;
                }
            }, TapDetector.this.delayMs);
        }
    };

    public TapDetector(float[] extractedVector, float[] extractedRest) {
        this.timestamp = -1L;
        this.timedValue = new TimedTarget();
        this.holdTimer = new TimedTarget();
        this.targetVector = defaultTarget;
        this.restTarget = restingTarget;
        this.vectorTarget = new VectorTarget();
        this.arrayTarget = new ArrayTarget();
        this.thread = new HandlerThread("TapThread");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    /**
     * True only when every entry of the greaterThan comparison between measured and the processed
     * source is true. An empty result array also gives true.
     */
    public final boolean matchesTarget(float[] measured, float[] source) {
        float[] normalized = AccDecryptor.absoluteValues(source);
        boolean[] results = AccDecryptor.greaterThan(measured, normalized);
        for (boolean b : results) {
            if (!b) return false;
        }
        return true;
    }

    /**
     * Clears only the tap-gesture state; state, phase, holdTimer and armed are left as they are.
     */
    public final void reset() {
        this.timedValue.lastTimeNs = 0L;
        this.timedValue.intervalSeconds = 0.0F;
        this.tapCount = 0;
        this.gestureState = -1;
    }
}
