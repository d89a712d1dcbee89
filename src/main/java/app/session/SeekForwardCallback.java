/*
 * Seeks the video forward from the position captured when speech began, then schedules the audio
 * state release; with no current session only the seek is skipped.
 */
package app.session;

import app.taldato.player.VideoSession;
import kr.co.nordalio.taldato.utils.AcUtil;

public class SeekForwardCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand voiceCommand;
    public SeekForwardCallback(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void onCommand(int value) {
        if (value == 0) return;

        // Example: value 3 seeks to positionMs plus secToMs(3); value -1 adds the 5000 ms default.
        long duration = value > 0 ? AcUtil.secToMs(value) : 5 * 1000;

        long seekTime = voiceCommand.positionMs + duration;

        VideoSession s = voiceCommand.player.session;
        if(s != null)
            s.seekController(seekTime);

        voiceCommand.scheduleAudioRelease();
    }
}
