/*
 * Raises the volume by one spoken step on top of the level saved before recognition. It shows a
 * status message when applyVolumeChange reports the limit, then releases audio 500 ms later.
 */
package app.session;

import android.util.Log;

public class VolumeUpCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand controller;

    public VolumeUpCallback(VoiceCommand controller) {
        this.controller = controller;
    }

    @Override
    public void onCommand(int result) {
        // Result 0 leaves savedVolume and the audio untouched.
        if (result == 0) return;

        int currentVolume = this.controller.volumeHandler.getVolume();
        int delta = 0;
        // Example: saved 8, current 6 and result 2 give delta 2 + 2 = 4, so the expected level is
        // 10.
        if (this.controller.savedVolume != -1)
            delta = this.controller.savedVolume - currentVolume;

        if (result <= 0) result = 1;

        delta += result;
        Log.d("AcVoiceCommand", "Dorrin, volume up: cur vol: " + currentVolume + ", expected level: " + (currentVolume + delta));

        if (delta != 0 && !this.controller.volumeHandler.applyVolumeChange(delta)) {
            Log.d("AcVoiceCommand", "Dorrin, the max volume is limited");
            this.controller.showStatus("VR 센서 동작을 위해 최대 음량을 제한했습니다");
        }

        this.controller.savedVolume = -1;
        this.controller.handler.postDelayed(new ReleaseAudioTask(this.controller), 500L);
    }
}
