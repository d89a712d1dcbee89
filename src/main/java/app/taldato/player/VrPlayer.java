/*
 * Front end for playback control in VR. Position, duration, pause and seek reach the VideoPlayer
 * through session, video renderer and ControllerHolder, returning -1 or doing nothing when a link
 * is missing. Tracking toggles flags on the session's PlaybackOptions. The inner VrListener
 * collects the ready, surface and texture flags and, once all hold, starts playback. It plays
 * directly when VR is already active; otherwise it hands the scheduler a start action that
 * recenters head tracking, marks VR active, plays and runs pendingActions.
 */
package app.taldato.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import vr.boundary.ShaderProgram;
import app.taldato.message.ControllerHolder;
import app.taldato.message.VideoPlayer;
import app.vr.render2.PlaybackOptions;
import app.session.VoiceCommandController;

import com.google.vr.sdk.base.GvrView;

import java.util.List;

/**
 * The VR player
 */
public class VrPlayer {
    public Context context;
    public ActivityFinisher finisher;
    public GvrView gvrView;
    /**
     * Each entry runs once, after VR first becomes active, and the list is then cleared.
     */
    public List<Runnable> pendingActions;
    public ShaderProgram zoneTracker;
    public VoiceCommandController scheduler;
    public String renderThreadName;
    public VrListener vrListener;
    public Handler handler;
    public VideoSession session;

    /**
     * -1 until a SetIdRunnable assigns a track id.
     */
    public int currentId = -1;
    public boolean switchingTrack;
    public boolean paused;
    /**
     * Set true by the start action and false by TextureListener.logFailure; startPlayback checks
     * it to choose whether to play at once.
     */
    public boolean vrActive = false;

    /**
     * Returns the value written, like an assignment expression.
     */
    public static boolean setSwitchingTrack(VrPlayer player, boolean switchingTrack) {
        return player.switchingTrack = switchingTrack;
    }

    public static boolean setVrActive(VrPlayer player, boolean vrActive) {
        return player.vrActive = vrActive;
    }

    public VrPlayer(ActivityFinisher listener, Handler loaderHandler) {
        this.switchingTrack = false;
        this.paused = false;
        this.finisher = listener;
        this.handler = loaderHandler;
    }

    public long getPosition() {
        if (session == null)
            return -1;
        // -1 also results when no renderer, holder or controller exists, so callers cannot tell a
        // missing player from an unknown position.
        long playTime = -1;
        ControllerHolder source = session.videoRenderer == null ? null : session.videoRenderer.player;
        if (source != null) {
            VideoPlayer player = source.controller;
            if (player != null) {
                playTime = player.getPosition();
            }
        }
        return playTime;
    }

    public long getDuration() {
        if (session == null)
            return -1;
        long playTime = -1;
        ControllerHolder source = session.videoRenderer == null ? null : session.videoRenderer.player;
        if (source != null) {
            VideoPlayer player = source.controller;
            if (player != null) {
                playTime = player.getDuration();
            }
        }
        return playTime;
    }

    public void pause() {
        if (session == null)
            return;
        ControllerHolder source = session.videoRenderer == null ? null : session.videoRenderer.player;
        if (source != null) {
            VideoPlayer player = source.controller;
            if (player != null) {
                player.pause();
            }
        }
    }

    public void startTracking() {
        if (session == null)
            return;
        PlaybackOptions options = session.playbackOptions;
        if (options != null) {
            // Restarting tracking resets zoomState only on a change from stopped to started.
            if (!options.tracking) {
                options.tracking = true;
                options.zoomState = 0;
            }
        }
    }

    public void stopTracking() {
        if (session == null)
            return;
        PlaybackOptions options = session.playbackOptions;
        if (options != null) {
            if (options.tracking) {
                options.tracking = false;
            }
        }
    }

    public void seek(long offset) {
        if (session == null)
            return;
        ControllerHolder holder = session.videoRenderer == null ? null : session.videoRenderer.player;
        if (holder != null) {
            VideoPlayer controller = holder.controller;
            // Both links are needed, since the seek goes straight to the inner player.
            if (controller == null || controller.player == null)
                return;
            Log.d("AcExoplayer", "Tasik, seek increment: " + offset + "(ms)");
            // Example: position 10000 ms with offset -5000 seeks to 5000; the sum is passed on
            // without clamping.
            long curPos = controller.getPosition();
            // Offset the current playback position.
            controller.player.seekTo(curPos + offset);
        }
    }

    /**
     * An inner class, so it reads and writes the enclosing player's session, vrActive,
     * switchingTrack and other fields.
     */
    public class VrListener implements PlayerCallback {

        public boolean ready = false;
        public boolean surfaceReady = false;
        public boolean textureReady = false;

        public final boolean isReadyToStart() {
            // A null session blocks the start even when all three flags are set.
            return session != null && surfaceReady && ready && textureReady;
        }

        public final void startPlayback() {
            // When VR is already active, playback resumes at once without the scheduler.
            if (vrActive) {
                Log.d("AcVrPlayer", "Tasik, vr re-start, current Id: " + currentId);
                session.playController();
            } else {
                Runnable startAction = new Runnable() {
                    @Override
                    public void run() {
                        if (gvrView != null)
                            gvrView.recenterHeadTracker();
                        // Marked active before playing, so a later startPlayback takes the direct
                        // branch.
                        setVrActive(getPlayer(), true);
                        // Start playing the controller.
                        session.playController();
                        // Run pending actions.
                        if (pendingActions != null && pendingActions.size() > 0) {
                            // Actions run in list order and null entries are skipped; the list is
                            // cleared only after all have run.
                            for (Runnable action : pendingActions) {
                                if (action != null)
                                    action.run();
                            }
                            pendingActions.clear();
                        }
                    }
                };
                // The scheduler's busy flag and lastChangeTime are reset under its lock;
                // pendingAction is assigned after the lock is released.
                synchronized (scheduler) {
                    scheduler.busy = false;
                    scheduler.lastChangeTime = -1L;
                }
                // The action is only stored here; nothing in this method runs it.
                scheduler.pendingAction = startAction;
            }
        }

        @Override
        public void onSwitchCancelled(int trackIndex) {
            // A cancelled switch lets the next one start.
            switchingTrack = false;
        }

        /**
         * Sets the last of the start flags from this side and starts playback if the others
         * already hold.
         */
        public void onReady() {
            ready = true;
            if (isReadyToStart()) {
                startPlayback();
            }
        }

        /**
         * Package-private access to the outer player, used by TextureListener and the start
         * action.
         */
        final VrPlayer getPlayer() {
            return VrPlayer.this;
        }
    }
}
