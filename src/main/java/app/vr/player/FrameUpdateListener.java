package app.vr.player;

import java.util.Arrays;

import app.sensor.tap.TapDetector;
import app.sensor.tap.TapListener;
import app.sensor.tap.TapUpdateTask;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

/** Stores the latest frame sample and its timestamp, then posts an update to the tap detector's handler. */
public class FrameUpdateListener implements TapListener{
    public final AcVrPlayerActivity activity;

    public FrameUpdateListener(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSample(float[] data, long timestamp) {
        // The values and timestamp are stored before the post, so the posted task reads this
        // sample or a newer one.
        TapDetector tapDetector = activity.tapDetector;
        // The copy keeps the stored frame unchanged if the caller reuses its sample array.
        tapDetector.sampleA = Arrays.copyOf(data, data.length);
        tapDetector.timestamp = timestamp;
        tapDetector.handler.post(new TapUpdateTask(tapDetector));
    }
}
