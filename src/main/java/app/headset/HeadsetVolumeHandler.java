/*
 * Caps media volume and stops head tracking when neither a wired nor a Bluetooth headset is
 * attached, and puts the saved volume back on request. The inner HeadsetReceiver turns plug and
 * Bluetooth link broadcasts into the headsetConnected and bluetoothConnected flags, and uses
 * BluetoothConnectTask to wait for an audio profile. Those two flags, needsVolumeLimit and the
 * cached cap decide whether isVolumeChangeAllowed, adjustVolume and applyVolumeChange may raise
 * the volume. limitVolume saves the volume before capping it, and restoreVolumeIfNeeded consumes
 * that saved value.
 */
package app.headset;

import app.taldato.player.VideoSession;
import app.taldato.player.VrPlayer;
import app.session.VoiceCommandController;
import app.vr.render2.PlaybackOptions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.util.Util;

import kr.co.nordalio.taldato.utils.AcUtil;

public class HeadsetVolumeHandler {

    private static final String TAG = "AcHeadsetHandler";

    public Context context;
    public Handler handler;

    public VoiceCommandController uiManager;
    public AudioManager audioManager;

    /**
     * Set in the constructor from the manufacturer check; while it is false, isVolumeChangeAllowed
     * lets every change through.
     */
    public boolean needsVolumeLimit = false;

    /**
     * -1 means no volume is saved; limitVolume fills it and restoreVolumeIfNeeded sets it back to
     * -1.
     */
    public int savedVolume = -1;
    /**
     * -1 until getMaxVolumeLimit first runs; after that the computed cap is reused.
     */
    public int maxVolumeLimit = -1;

    public boolean headsetConnected = false;
    public boolean bluetoothConnected = false;

    public boolean pendingChange = false;

    public HeadsetReceiver receiver;

    public VrPlayer playerController;

    public class HeadsetReceiver extends BroadcastReceiver {
        public static final int STATE_UNPLUGGED = 0;

        public long accumulatedTime = 0;
        public long lastElapsedTime;

        public Runnable pendingConnectTask;

        public HeadsetReceiver() {
            this.pendingConnectTask = null;
        }

        public static void markHeadsetReady(HeadsetReceiver receiver) {
            receiver.getVolumeHandler().uiManager.ready = true;
        }

        /**
         * Adds the time since the previous call to accumulatedTime and reports whether the total
         * has reached 4000 ms. The first poll comes 100 ms after the connect event and later polls
         * every 10 ms, so the wait ends about four seconds after the link comes up.
         */
        public static boolean hasWaitTimedOut(HeadsetReceiver receiver) {
            long currentElapsedTime = SystemClock.elapsedRealtime();
            receiver.accumulatedTime += currentElapsedTime - receiver.lastElapsedTime;
            receiver.lastElapsedTime = currentElapsedTime;

            return receiver.accumulatedTime >= 4000;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The state extra is 1 when plugged and 0 when unplugged. A missing extra gives
                // -1, which sets the flag to not connected and then falls through the switch with
                // no other effect.
                int state = intent.getIntExtra("state", -1);

                HeadsetVolumeHandler.setHeadsetConnected(HeadsetVolumeHandler.this, state == 1);

                switch (state) {
                    case STATE_UNPLUGGED: // headset disconnected
                        // Bluetooth audio still carries the sound, so the cap and tracking are
                        // left alone.
                        if (HeadsetVolumeHandler.this.bluetoothConnected) {
                            return;
                        }

                        stopTrackingAndLimitVolume();
                        return;
                    case 1: // headset connected
                        HeadsetVolumeHandler.this.uiManager.ready = true;
                        return;
                }
                return;
            }

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                this.pendingConnectTask = new BluetoothConnectTask(this);
                // Sets the start time before the first check so the first interval is measured
                // from this connection event, and starts the wait over.
                this.lastElapsedTime = SystemClock.elapsedRealtime();
                this.accumulatedTime = 0;

                // BluetoothConnectTask polls from here until a profile connects or the wait times
                // out.
                HeadsetVolumeHandler.this.handler.postDelayed(this.pendingConnectTask, 100);
                return;
            }

            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Cancels a still-polling connect task so it cannot mark Bluetooth as connected
                // after the link is gone.
                if (this.pendingConnectTask != null) {
                    HeadsetVolumeHandler.this.handler.removeCallbacks(this.pendingConnectTask);
                    this.pendingConnectTask = null;
                }

                HeadsetVolumeHandler.setBluetoothConnected(HeadsetVolumeHandler.this, false);

                // A plugged-in wired headset keeps the volume uncapped.
                if (HeadsetVolumeHandler.this.headsetConnected) {
                    return;
                }

                stopTrackingAndLimitVolume();
            }
        }

        /**
         * Clears the UI ready flag and stops head tracking only if the current session's playback
         * options ask for tracking. It then caps the volume at half the stream maximum. A null
         * controller, session or options object skips the tracking step but still applies the cap.
         */
        public final void stopTrackingAndLimitVolume() {
            boolean tracking = false;

            HeadsetVolumeHandler.this.uiManager.ready = false;

            if (HeadsetVolumeHandler.this.playerController != null) {
                VideoSession currentSession = HeadsetVolumeHandler.this.playerController.session;
                if (currentSession != null) {
                    PlaybackOptions options = currentSession.playbackOptions;
                    tracking = options == null ? false : options.tracking;
                }

                if (tracking) {
                    HeadsetVolumeHandler.this.playerController.stopTracking();
                }
            }

            HeadsetVolumeHandler.this.limitVolume(2);
        }

        HeadsetVolumeHandler getVolumeHandler() {
            return HeadsetVolumeHandler.this;
        }
    }

    public HeadsetVolumeHandler(Context context, Handler handler) {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // new Handler() binds to the calling thread's Looper, so without a passed handler the
        // constructor must run on a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
        this.handler = handler;

        if (Util.MANUFACTURER.equals("LGE") && !AcUtil.isLGV30()) {
            this.needsVolumeLimit = true;
        }
    }

    /**
     * Raises or lowers the music stream by one step and plays a sound. A raise is refused when
     * isVolumeChangeAllowed reports that one more step would reach the cap.
     */
    public final void adjustVolume(boolean increment) {
        if (!isVolumeChangeAllowed(increment, 1)) {
            Log.d(TAG, "Jorin, volume change not allowed");
            return;
        }

        this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, increment ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);

        this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * With source -1 the saved volume is put back unless a headset is on; with source 1 the
     * volume is limited instead; other sources do nothing.
     */
    public final void restoreVolumeIfNeeded(int source, boolean headsetOn) {
        if (source != -1) {
            if (source != 1) {
                return;
            }

            if (headsetOn) {
                return;
            }

            limitVolume(2);
            return;
        }

        if (headsetOn) {
            return;
        }

        // With nothing saved there is nothing to restore.
        if (this.savedVolume == -1) {
            return;
        }

        // If the volume already equals the saved value, only the saved value is dropped.
        if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == this.savedVolume) {
            this.savedVolume = -1;
            return;
        }

        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        this.savedVolume = -1;
    }

    public int getVolume() {
        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the volume to current plus change when allowed, and to the cap otherwise. Example: cap
     * 7, current 6, change 2, limit active and nothing plugged in gives 6 + 2 < 7, which fails, so
     * the volume is set to 7 and false is returned. A zero or negative change is always allowed
     * because it does not count as an increment.
     */
    public final boolean applyVolumeChange(int change) {
        boolean allowed = isVolumeChangeAllowed(change > 0, change);

        int current = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = getMaxVolumeLimit(2);

        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, allowed ? (current + change) : max, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return allowed;
    }

    /**
     * Matches only wired device types.
     */
    public final boolean hasWiredHeadset() {
        AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_ALL);

        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }

        return false;
    }

    /**
     * Allows any change when no limit is needed, when either kind of headset is connected, or when
     * the change lowers the volume. Otherwise it allows the change only while current plus
     * startOffset stays below the cap. Example: cap 7, current 6 and offset 1 gives 7 < 7, so the
     * raise is refused.
     */
    public final boolean isVolumeChangeAllowed(boolean increment, int startOffset) {
        boolean pluggedIn = true;

        if (!this.bluetoothConnected && !this.headsetConnected) {
            pluggedIn = false;
        }

        if (!this.needsVolumeLimit || pluggedIn || !increment) {
            return true;
        }

        int max = getMaxVolumeLimit(2);

        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + startOffset < max;
    }

    /**
     * Saves the volume once until restored, so the first saved volume is kept; the cap applies on
     * every call.
     */
    public final void limitVolume(int limitFactor) {
        if (this.savedVolume == -1) {
            this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        int maxVolume = getMaxVolumeLimit(limitFactor);

        // Only lowers the volume; a volume at or under the cap is left as it is.
        if (getVolume() <= maxVolume) {
            return;
        }

        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    public static boolean setHeadsetConnected(HeadsetVolumeHandler handler, boolean status) {
        handler.headsetConnected = status;
        return status;
    }

    public static boolean setBluetoothConnected(HeadsetVolumeHandler handler, boolean status) {
        handler.bluetoothConnected = status;
        return status;
    }
    /**
     * Computes the cap once as the stream maximum divided by limitFactor, using integer division,
     * and caches it. Later calls return the first result whatever factor they pass. Example: a
     * maximum of 15 with factor 2 gives 7.
     */
    public final int getMaxVolumeLimit(int limitFactor) {
        if (this.maxVolumeLimit != -1) {
            return this.maxVolumeLimit;
        }

        this.maxVolumeLimit = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / limitFactor;
        return this.maxVolumeLimit;
    }

    /**
     * True only when the default adapter is enabled and either the A2DP or the HEADSET profile
     * reports STATE_CONNECTED.
     */
    public final boolean isBluetoothHeadsetConnected() {
        boolean connected = false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        boolean enabled = adapter.isEnabled();

        boolean a2dpConnected = adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        boolean headsetConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;

        if (!enabled) {
            return connected;
        }

        if (!(a2dpConnected || headsetConnected)) {
            return connected;
        }

        return true;
    }
}
