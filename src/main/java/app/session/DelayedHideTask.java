/*
 * Runs on voiceController's handler the same steps onEvent takes on the main thread for a tapped
 * voice view. If the view's onTap returns false, speech is shut down and the selection is cleared.
 */
package app.session;

import app.vr.geometry.BaseControlView;

public class DelayedHideTask implements Runnable {
    public final VoiceCommandController voiceController;
    public final BaseControlView view;

    public DelayedHideTask(VoiceCommandController voiceController, BaseControlView view) {
        this.voiceController = voiceController;
        this.view = view;
    }

    @Override
    public void run() {
        if (view != null && !view.onTap()) {
            VoiceCommand speechController = voiceController.speechController;
            if (speechController != null) {
                speechController.shutdown();
            }
            voiceController.deselect();
        }
    }
}
