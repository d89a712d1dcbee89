package app.vr.player;

import java.util.Arrays;

import app.sensor.tap.TapDetector;
import app.sensor.tap.TapListener;
import app.sensor.tap.TapUpdateTask;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

/** Stores the latest frame sample and its timestamp, then posts an update to the renderer's handler. */
public class FrameUpdateListener implements TapListener{
    public final AcVrPlayerActivity activity;

    public FrameUpdateListener(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSample(float[] data, long timestamp) {
        // The values and timestamp are stored before the post, so the posted task reads this
        // sample or a newer one.
        TapDetector renderer = activity.renderer;
        // The copy keeps the stored frame unchanged if the caller reuses its sample array.
        renderer.sampleA = Arrays.copyOf(data, data.length);
        renderer.timestamp = timestamp;
        renderer.handler.post(new TapUpdateTask(renderer));
    }
}
