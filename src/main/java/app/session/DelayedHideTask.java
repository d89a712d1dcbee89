package app.session;

import app.vr.geometry.BaseControlView;

/**
 * Does the main-thread part of a close: shuts down speech and deselects only if the view is no
 * longer active.
 */
public class DelayedHideTask implements Runnable {
    public final VoiceCommandController voiceController;
    public final BaseControlView session;

    public DelayedHideTask(VoiceCommandController voiceController, BaseControlView session) {
        this.voiceController = voiceController;
        this.session = session;
    }

    @Override
    public void run() {
        if (session != null && !session.onTap()) {
            VoiceCommand speechController = voiceController.speechController;
            if (speechController != null) {
                speechController.shutdown();
            }
            voiceController.deselect();
        }
    }
}
