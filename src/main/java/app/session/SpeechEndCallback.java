/*
 * On any result, stops the player's tracking and schedules the audio release; the result value is
 * not used.
 */
package app.session;

public class SpeechEndCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand controller;

    public SpeechEndCallback(VoiceCommand controller) {
        this.controller = controller;
    }

    @Override
    public void onCommand(int result) {
        this.controller.player.stopTracking();
        this.controller.scheduleAudioRelease();
    }
}
