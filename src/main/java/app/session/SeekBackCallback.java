/*
 * Seeks the video backward from the position captured when speech began, then schedules the audio
 * state release; with no current session only the seek is skipped.
 */
package app.session;

import app.taldato.player.VideoSession;
import kr.co.nordalio.taldato.utils.AcUtil;

public class SeekBackCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand voiceCommand;
    public SeekBackCallback(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void onCommand(int value) {
        if (value == 0) return;

        // Negative values, such as the -1 sent when no number was spoken, fall back to 5000 ms.
        long duration = value > 0 ? AcUtil.secToMs(value) : 5 * 1000;

        long seekTime = voiceCommand.positionMs - duration;

        VideoSession s = voiceCommand.player.session;
        if(s != null)
            s.seekController(seekTime);

        voiceCommand.scheduleAudioRelease();
    }
}
