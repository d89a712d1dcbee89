/*
 * Ignores its value, calls player.startTracking, then schedules the audio state release 500 ms
 * later.
 */
package app.session;

public class SeekCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand voiceCommand;
    public SeekCallback(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void onCommand(int value) {
        voiceCommand.player.startTracking();

        voiceCommand.scheduleAudioRelease();
    }
}
