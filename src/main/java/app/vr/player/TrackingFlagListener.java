/*
 * Tap listener that truncates the first sample value to an int and stores whether it equals 0 in
 * the activity's frameReady flag.
 */
package app.vr.player;

import app.sensor.tap.TapListener;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

/**
 * Sets the activity's frame-ready flag from the first sample value (0 means ready).
 */
public class TrackingFlagListener implements TapListener {
    public final AcVrPlayerActivity activity;

    public TrackingFlagListener(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSample(float[] data, long timestamp) {
        // The cast truncates toward zero, so 0.9 and -0.5 both count as 0 and mark the frame
        // ready.
        int flag = (int)data[0];
        boolean updateFrame = (flag == 0);
        if(updateFrame != activity.frameReady.get()) {
            activity.frameReady.set(updateFrame);

        }
    }
}
