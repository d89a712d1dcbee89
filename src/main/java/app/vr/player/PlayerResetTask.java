/*
 * Runnable that, when run, finishes the activity with RESULT_OK through the given
 * ActivityFinisher; the constructor does not keep its activity argument.
 */
package app.vr.player;

import android.app.Activity;

import app.taldato.player.ActivityFinisher;
import kr.co.nordalio.taldato.AcVrPlayerActivity;

public class PlayerResetTask implements Runnable {
    public final ActivityFinisher controller;

    public PlayerResetTask(AcVrPlayerActivity activity, ActivityFinisher controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.finishWithResult(Activity.RESULT_OK);
    }
}
