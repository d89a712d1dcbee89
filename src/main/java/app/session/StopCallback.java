/*
 * Pauses the player whatever its value is, then schedules the audio state release 500 ms later.
 */
package app.session;

public class StopCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand voiceCommand;
    public StopCallback(VoiceCommand voiceCommand) {
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void onCommand(int value) {
        voiceCommand.player.pause();
        voiceCommand.scheduleAudioRelease();
    }
}
