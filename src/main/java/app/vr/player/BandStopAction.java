/*
 * Tap listener that, when run, sends event 0 with false to the activity's uiManager, or logs an
 * error instead while that manager is still null.
 */
package app.vr.player;

import android.util.Log;

import app.session.VoiceCommandController;
import app.sensor.tap.TapListener;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

public class BandStopAction implements TapListener {

    public final AcVrPlayerActivity activity;

    public BandStopAction(AcVrPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        VoiceCommandController m = activity.uiManager;
        if (m != null) {
            m.onEvent(0, false);
        } else {
            Log.e("AcVrPlayerActivity", "Tasik, no function band and player");
        }
    }
}
