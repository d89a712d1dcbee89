/*
 * Controls the VR view's on-screen buttons and its stereo mode. Two seconds after
 * scheduleDimButtons, the buttons dim to 0.3 alpha and uiState becomes 1. isIdleAndReset lets
 * click handlers treat a click on dimmed buttons as a wake-up that restores full alpha and
 * restarts the timer. applyStereoMode switches the GvrView and ties voice command availability to
 * stereo mode.
 */
package app.session;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.vr.ndk.base.GvrUiLayout;
import com.google.vr.sdk.base.GvrView;

import java.util.ArrayList;

import app.taldato.player.ActivityFinisher;
import app.taldato.player.VrPlayer;

public class VrViewController {
    public Context context;
    public GvrView gvrView;
    public int pageIndex = -1;
    public Handler handler;
    public ArrayList<Button> buttons;
    public boolean stereoEnabled = false;
    public int uiState = 0;
    public ActivityFinisher finisher;
    public VoiceCommandController voiceController;

    public VrViewController(GvrView gvrView, Context context, VoiceCommandController controller,
                            ActivityFinisher finisher, int pageIndex) {
        this.gvrView = gvrView;
        this.context = context;
        this.voiceController = controller;
        this.finisher = finisher;
        this.handler = new Handler();
        this.pageIndex = pageIndex;
    }

    public static boolean setStereoEnabled(VrViewController controller, boolean stereoEnabled) {
        controller.stereoEnabled = stereoEnabled;
        return controller.stereoEnabled;
    }

    public static boolean isIdleAndReset(VrViewController controller) {
        // Returns true only when the buttons are already fully shown; otherwise the caller should
        // ignore the click.
        if (controller.uiState == 0) {
            return true;
        }
        for (Button button : controller.buttons) {
            button.setAlpha(1.0F);
        }
        controller.uiState = 0;
        controller.scheduleDimButtons();
        return false;
    }

    public final void applyStereoMode(View uiButton, boolean isStereo, GvrUiLayout uiLayout) {
        this.gvrView.setStereoModeEnabled(isStereo);
        if (uiButton != null) {
            ((Button) uiButton).setText(isStereo ? "3D" : "2D");
        }
        // onEvent type 0 is ignored while this is false, so voice and tracking start only in
        // stereo.
        this.voiceController.enabled = isStereo;

        VrPlayer vrPlayer = this.voiceController.player;
        if (vrPlayer != null && !isStereo) {
            vrPlayer.stopTracking();
        }

        uiLayout.setEnabled(false);
    }

    public final int dpToPx(int dp) {
        float density = this.context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds: 10 dp at density 2.625 gives 26.75, so 26 px.
        return (int) (dp * density + 0.5F);
    }

    public final void scheduleDimButtons() {
        // Each call posts a separate 2000 ms runnable without cancelling earlier ones.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                for (Button button : VrViewController.this.buttons) {
                    button.setAlpha(0.3F);
                }
                VrViewController.this.uiState = 1;
            }
        }, 2000L);
    }
}
