/*
 * Ignores its value, calls playController on the player's current session if there is one, and
 * then schedules the audio state release.
 */
package app.session;

import app.taldato.player.VideoSession;

public class StopPlaybackCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand voiceCommand;
    public StopPlaybackCallback(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void onCommand(int value) {
        VideoSession s = voiceCommand.player.session;
        if(s != null)
            s.playController();

        voiceCommand.scheduleAudioRelease();
    }
}
