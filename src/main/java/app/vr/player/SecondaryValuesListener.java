package app.vr.player;

import java.util.Arrays;

import app.sensor.tap.TapDetector;
import app.sensor.tap.TapListener;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

/**
 * Keeps the newest secondary sample on the tap detector without posting an update.
 */
public class SecondaryValuesListener implements TapListener {
    public final AcVrPlayerActivity activity;

    public SecondaryValuesListener(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSample(float[] data, long timestamp) {
        TapDetector tapDetector = activity.tapDetector;
        // The copy keeps the stored values unchanged if the caller reuses its array for later
        // samples.
        tapDetector.sampleB = Arrays.copyOf(data, data.length);
    }
}
