/*
 * The finisher's context must be an Activity, or the cast throws ClassCastException at run time;
 * the result code is set before finish.
 */
package app.taldato.player;

import android.app.Activity;

public class FinishRunnable implements Runnable {
    public final ActivityFinisher owner;
    public final int resultCode;

    public FinishRunnable(ActivityFinisher owner, int result) {
        this.owner = owner;
        this.resultCode = result;
    }

    @Override
    public void run() {
        Activity activity = (Activity) owner.context;
        activity.setResult(resultCode);
        activity.finish();
    }
}
