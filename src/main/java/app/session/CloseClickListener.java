/*
 * On click, closes the screen with RESULT_OK. A click while the buttons are dimmed only restores
 * them. Pending handler work, such as the dim timer, is cancelled before finishing.
 */
package app.session;

import android.app.Activity;
import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final VrViewController vrController;

    public CloseClickListener(VrViewController vrController) {
        this.vrController = vrController;
    }

    @Override
    public void onClick(View v) {
        if (!VrViewController.isIdleAndReset(this.vrController)) {
            return;
        }

        this.vrController.handler.removeCallbacksAndMessages(null);
        vrController.finisher.finishWithResult(Activity.RESULT_OK);
    }
}
