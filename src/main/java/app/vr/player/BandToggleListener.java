package app.vr.player;

import app.sensor.tap.TapListener;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

/**
 * Disarms the tap detector while held and forwards the hold state
 * to the activity's UI manager.
 */
public class BandToggleListener implements TapListener {

    public final AcVrPlayerActivity activity;

    public BandToggleListener(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeldChanged(boolean held) {

        // The tap detector stays disarmed for as long as the band is held and is re-armed on release.
        activity.tapDetector.armed = ! held;
        // Event 1 carries the hold state unchanged, so the UI sees true on press and false on
        // release.
        // uiManager may still be null here, as in BandStopAction.
        if (activity.uiManager != null) {
            activity.uiManager.onEvent(1, held);
        }
    }
}
