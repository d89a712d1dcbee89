/*
 * Polls, after a Bluetooth link comes up, whether an audio profile connects within the receiver's
 * 4000 ms wait window. Each run first advances the receiver's shared timer. On timeout it clears
 * the Bluetooth flag and caps the volume unless a wired headset is plugged in. Otherwise it
 * reposts itself every 10 ms until a profile connects, then sets the Bluetooth flag and marks the
 * UI ready.
 */
package app.headset;

import android.util.Log;

public class BluetoothConnectTask implements Runnable {
    public final HeadsetVolumeHandler.HeadsetReceiver receiver;

    public BluetoothConnectTask(HeadsetVolumeHandler.HeadsetReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (HeadsetVolumeHandler.HeadsetReceiver.hasWaitTimedOut(this.receiver)) {
            // no bluetooth audio profile connected within the wait time
            this.receiver.accumulatedTime = 0;

            HeadsetVolumeHandler.setBluetoothConnected(this.receiver.getVolumeHandler(), false);

            // A wired headset still carries the sound, so the volume cap and tracking stop are
            // skipped.
            if (this.receiver.getVolumeHandler().headsetConnected) {
                return;
            }

            this.receiver.stopTrackingAndLimitVolume();

        } else {
            if (!this.receiver.getVolumeHandler().isBluetoothHeadsetConnected()) {
                this.receiver.getVolumeHandler().handler.postDelayed(this, 10);
                return;
            }

            Log.d("AcHeadsetHandler", "Jorin, bt head set connected");

            this.receiver.accumulatedTime = 0;

            HeadsetVolumeHandler.setBluetoothConnected(this.receiver.getVolumeHandler(), true);

            HeadsetVolumeHandler.HeadsetReceiver.markHeadsetReady(this.receiver);
        }
    }
}
