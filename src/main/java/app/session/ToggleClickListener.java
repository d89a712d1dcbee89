/*
 * On click, flips between stereo and mono view, unless the click only restores dimmed buttons. It
 * cancels pending handler work, including the dim timer, and flips stereoEnabled. It then applies
 * the mode with the clicked view as the label button and restarts the two-second dim.
 */
package app.session;

import android.view.View;
import android.widget.Button;

import com.google.vr.ndk.base.GvrLayout;

public class ToggleClickListener implements View.OnClickListener {
    public final VrViewController controller;
    public final Button toggleButton;
    public final GvrLayout gvrLayout;

    public ToggleClickListener(VrViewController controller, Button toggleButton, GvrLayout gvrLayout) {
        this.controller = controller;
        this.toggleButton = toggleButton;
        this.gvrLayout = gvrLayout;
    }

    @Override
    public void onClick(View v) {
        if (!VrViewController.isIdleAndReset(this.controller)) return;
        this.controller.handler.removeCallbacksAndMessages(null);
        VrViewController.setStereoEnabled(this.controller, !this.controller.stereoEnabled);
        this.toggleButton.setVisibility(View.VISIBLE);
        this.controller.applyStereoMode(v, this.controller.stereoEnabled, this.gvrLayout.getUiLayout());
        this.controller.scheduleDimButtons();
    }
}
