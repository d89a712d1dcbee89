/*
 * Lowers the volume by one spoken step from the level saved before recognition, then releases
 * audio 500 ms later.
 */
package app.session;

import android.util.Log;

public class VolumeDownCallback implements VoiceCommand.Callback2 {
    public final VoiceCommand controller;

    public VolumeDownCallback(VoiceCommand controller) {
        this.controller = controller;
    }

    @Override
    public void onCommand(int result) {
        if (result == 0) return;

        int currentVolume = this.controller.volumeHandler.getVolume();
        int delta = 0;
        // Example: saved 8, current 8 and result 2 give delta -2 and a target of 6. With no saved
        // level, delta is just -result.
        if (this.controller.savedVolume != -1)
            delta = this.controller.savedVolume - currentVolume;

        // Result 0 already returned above, so only negative values become a step of 1.
        if (result <= 0) result = 1;

        delta -= result;
        Log.d("AcVoiceCommand", "Dorrin, volume down: cur vol: " + currentVolume + ", expected level: " + (currentVolume + delta));

        if (delta != 0) this.controller.volumeHandler.applyVolumeChange(delta);

        this.controller.savedVolume = -1;
        this.controller.handler.postDelayed(new ReleaseAudioTask(this.controller), 500L);
    }
}
