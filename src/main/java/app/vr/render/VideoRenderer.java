/*
 * Adds video playback to TextureRenderer. playerListener relays player events to the
 * RenderCallback and its PlayerCallback, or to finisher on error, and records the time at which a
 * track switch completes. updateFrame latches one pending video frame into the texture and runs
 * pendingTask once the texture timestamp reaches that recorded time.
 */
package app.vr.render;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.vr.player.acc.AccState;
import app.taldato.message.ControllerHolder;
import app.taldato.mesh.RingMesh;
import app.taldato.player.ActivityFinisher;
import app.taldato.player.PlaybackListener;
import app.taldato.player.PlayerCallback;
import app.taldato.player.RenderCallback;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class VideoRenderer extends TextureRenderer {
    public ControllerHolder player;
    public RingMesh ringMesh;

    /**
     * -1 means no switch time is waiting.
     */
    public long pendingTimestamp = -1;

    public RenderCallback callback;
    public Context context;
    public Runnable pendingTask;
    public PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onSwitchStarted(long timestamp, int trackIndex, long timeUs) {
        }

        @Override
        public synchronized void onSwitchDone(long timestamp, long timeUs, int trackIndex) {
            // Locks the listener object, not the renderer.
            pendingTimestamp = timeUs;
        }

        @Override
        public void onSwitchCancelled(long timestamp, int trackIndex) {
            if (callback != null) {
                PlayerCallback playerCallback = callback.getPlayerCallback();
                if (playerCallback != null) {
                    playerCallback.onSwitchCancelled(trackIndex);
                }
            }
        }

        @Override
        public void onError(long timestamp, int requestCode) {
            Log.d("AcVideoRenderer", "Robin, error from av player, " + requestCode);
            // The player's request code is passed on as the finish result.
            finisher.finishWithResult(requestCode);
        }

        @Override
        public void onSourceReady(long timestamp, final boolean playable, final Uri videoUri) {
            if (callback != null) {
                if (playable) {
                    callback.setVideoReady(videoUri);
                } else {
                    callback.logFailure("Video fails ready");
                }
            }
        }

        @Override
        public void onPlaybackEnded(long timestamp, Uri videoUri, boolean repeat) {
            if (callback != null) {
                PlayerCallback playerCallback = callback.getPlayerCallback();
                if (playerCallback != null) {
                    playerCallback.onPlaybackEnded(repeat);
                }
            }
        }
    };

    public VideoRenderer(AccState renderContext, RenderCallback callback,
                         ActivityFinisher finisher, Context context) {
        super(renderContext, finisher);

        this.callback = callback;
        // A non-null list makes the frame callback walk it, though the list starts empty.
        frameListeners = new ArrayList<>();
        this.context = context;
    }

    public void updateFrame() {
        // Only one queued frame is latched per call, so frames that arrive together are consumed
        // over several calls; surfaceTexture must exist once frameCount is non-zero.
        if (frameCount != 0) {
            surfaceTexture.updateTexImage();
            frameCount--;
        }

        // pendingTask runs once, and it and the time are cleared only after it returns; with
        // pendingTimestamp 5000 and a texture timestamp of 5000, it runs on this call.
        if (pendingTask != null && pendingTimestamp != -1
                && surfaceTexture.getTimestamp() >= pendingTimestamp) {
            pendingTask.run();

            pendingTask = null;
            pendingTimestamp = -1;
        }
    }

    @Override
    public void releaseTexture() {
        super.releaseTexture();
    }

}
