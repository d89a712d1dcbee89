/*
 * Manages two selectable control slots, voice command at index 0 and tracking at index 1. Each
 * slot is tied to a ViewGroup, enter and leave flags and a pitch range, all registered through
 * assignGroup. onEvent type 0 acts as a toggle. With nothing selected, it starts the active slot
 * (voice recognition with a volume cap, or player tracking) and selects it. Pressed again on the
 * selected slot, it stops that action and deselects. Selection changes enable or disable the
 * slot's group, posting to handler when called off the main thread.
 */
package app.session;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.headset.HeadsetVolumeHandler;
import app.taldato.player.VideoSession;
import app.taldato.player.VrPlayer;
import app.vr.geometry.BaseControlView;
import kr.co.nordalio.taldato.utils.AcUtil;

public class VoiceCommandController {
    public float[][] pitchRanges;
    public ArrayList<float[]> rangeList;

    public int activeIndex;
    public int selectedIndex;
    public long lastChangeTime;
    public boolean busy;

    public Runnable pendingAction;

    public VrPlayer player;
    public VoiceCommand speechController;
    public Handler handler;
    public ViewGroup[] groups;
    public int[] enterFlags;
    public int[] leaveFlags;
    public boolean listening;
    public int voiceTrackId;
    public int pendingState;
    public boolean enabled;
    public boolean ready;

    public VoiceCommandController(Handler handler) {
        // Three ranges with exclusive ends, leaving gaps: values from -21 to -20 and from 10 to 20
        // fall in none of them.
        this.pitchRanges = new float[][]{
                { -60.0F, -21.0F },
                { -20.0F,  10.0F },
                {  20.0F,  60.0F }
        };
        this.activeIndex = -1;
        this.selectedIndex = -1;
        this.lastChangeTime = -1L;
        this.busy = false;
        this.pendingAction = null;
        this.listening = false;
        this.voiceTrackId = -1;
        this.pendingState = -1;
        this.enabled = true;
        this.ready = true;
        this.rangeList = new ArrayList<>();

        // Fills two null slots so that assignGroup can call ArrayList.set, which rejects an index
        // at or past the list size.
        for (int i = 0; i < 2; i++) {
            this.rangeList.add(i, null);
        }

        this.groups = new ViewGroup[2];
        this.enterFlags = new int[2];
        this.leaveFlags = new int[2];
        // A no-argument Handler binds to the looper of the thread running this constructor.
        this.handler = (handler != null) ? handler : new Handler();
    }

    public void onEvent(int eventType, boolean flag) {
        if (eventType == 0 && this.enabled) {
            // A pending action, or ready being false, blocks every type-0 event, including
            // stopping a selected slot.
            if (this.pendingState != -1 || !this.ready) return;

            if (this.selectedIndex == -1) {
                // The active slot needs bit 0 of its enter flags to start. With activeIndex -1 the
                // check passes, but neither case below matches.
                if (this.activeIndex != -1 && (this.enterFlags[this.activeIndex] & 0x1) == 0) return;

                switch (this.activeIndex) {
                    case 0:
                        if (this.listening) {
                            selectIndex(this.activeIndex);
                            if (this.speechController != null) {
                                this.voiceTrackId = this.player.currentId;
                                Log.d("AcVoiceCommand", "Dorrin, req voice listen");
                                HeadsetVolumeHandler volumeHandler = speechController.volumeHandler;
                                // Either a wired or a Bluetooth headset counts here, so the cap
                                // below applies only when neither is connected.
                                boolean btConnected = volumeHandler.hasWiredHeadset()
                                        || volumeHandler.isBluetoothHeadsetConnected();
                                int cappedVolume = -1;
                                // Without Bluetooth audio, music volume is capped during
                                // recognition; the capped level is saved in savedVolume so the
                                // volume callbacks can restore it.
                                if (!btConnected) {
                                    volumeHandler.pendingChange = true;
                                    int max = volumeHandler.getMaxVolumeLimit(2);
                                    if (volumeHandler.getVolume() > max) {
                                        volumeHandler.audioManager.setStreamVolume(
                                                AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
                                    }
                                    cappedVolume = volumeHandler.getVolume();
                                }
                                // -1 tells the volume callbacks there is no saved level to return
                                // to.
                                speechController.savedVolume = cappedVolume;
                                Log.d("AcVoiceCommand", "Dorrin, audio volume down: cur level: "
                                        + speechController.volumeHandler.getVolume()
                                        + ", sav level: " + speechController.savedVolume);
                                if (AcUtil.isInMainThread()) {
                                    speechController.startRecognizer();
                                } else {
                                    speechController.handler.post(
                                            new StartRecognitionTask(speechController));
                                }
                            }
                        }
                        break;
                    case 1:
                        if (this.player != null && this.busy) {
                            this.player.startTracking();
                            selectIndex(this.activeIndex);
                        }
                        break;
                }
                return;
            }

            // A second press counts only on the slot that is currently selected.
            if (this.activeIndex != this.selectedIndex || this.pendingState != -1) return;

            switch (this.activeIndex) {
                case 0:
                    BaseControlView view = (BaseControlView) ((this.groups != null) ? this.groups[this.activeIndex] : null);
                    if (view != null) {
                        if (AcUtil.isAtMainThread()) {
                            if (!view.onTap()) {
                                if (this.speechController != null) {
                                    this.speechController.shutdown();
                                }
                                deselect();
                            }
                        } else {
                            handler.post(new DelayedHideTask(this, view));
                        }
                    }
                    return;
                case 1:
                    this.player.stopTracking();
                    deselect();
                    return;
            }
        } else if (eventType == 1) {
            VideoSession session = this.player.session;
            if (session != null) {
                // prepared is set to the inverse of flag. A true flag also disables the voice
                // slot's group while leaving the slot selected.
                session.prepared.set(!flag);
            }
            if (this.selectedIndex == 0 && flag) {
                setGroupEnabled(this.selectedIndex, false);
            }
        }
    }

    public final void selectIndex(int index) {
        // Re-selecting the same index does nothing, and the previous group is not disabled here.
        if (index == this.selectedIndex) return;
        this.selectedIndex = index;
        if (this.selectedIndex != -1) setGroupEnabled(this.selectedIndex, true);
    }

    public final void assignGroup(ViewGroup group, int enterFlags, int leaveFlags, int index, int rangeIndex) {
        // index must be 0 or 1 to fit the two-slot arrays, and rangeIndex must be 0 to 2 to pick a
        // row of pitchRanges.
        this.rangeList.set(index, this.pitchRanges[rangeIndex]);
        if (this.groups != null) this.groups[index] = group;

        if (this.enterFlags != null) this.enterFlags[index] = enterFlags;

        if (this.leaveFlags != null) this.leaveFlags[index] = leaveFlags;
    }

    public final boolean cancelPending() {
        // Returns false when nothing is pending. It also returns false when pendingState is 0 and
        // no speechController exists, and in that case the pending state is kept. Any other
        // pending value is simply cleared.
        if (this.pendingState == -1) return false;

        if (this.pendingState == 0) {
            if (this.speechController == null) return false;

            this.speechController.shutdown();
            deselect();
        }
        this.pendingState = -1;
        return true;
    }

    public final boolean inRange(float[] range, float value) {
        // Both ends are exclusive: for {-20, 10}, 10 gives false and 9.9 gives true.
        return (value > range[0] && value < range[1]);
    }

    public final void deselect() {
        // Runs before selectedIndex is cleared, because setGroupEnabled looks up the group by that
        // index.
        setGroupEnabled(this.selectedIndex, false);
        this.selectedIndex = -1;
    }

    public final void setGroupEnabled(int index, boolean enabled) {
        // Does nothing when groups or the slot is null. Off the main thread, the change is posted
        // to handler.
        ViewGroup group = (this.groups != null) ? this.groups[index] : null;
        if (group != null)
            if (AcUtil.isInMainThread()) {
                group.setEnabled(enabled);
            } else {
                this.handler.post(new Runnable() {
                    public void run() {
                        group.setEnabled(enabled);
                    }
                });
            }
    }
}
