/*
 * Tracks the image and video textures for one VideoSession and starts playback once both paths
 * finish. The image path needs onImageTexture and onImageReady to succeed, in either order, before
 * an ImageUploadRunnable is posted to the session handler. The video path hands a surface to the
 * player; after both setVideoReady(Uri) and ReadyRunnable run, it reaches scheduleCheck.
 * notifyIfReady acts only when imageUploaded and checkDone are both true. Any failure callback
 * logs and finishes the activity with the media error result.
 */
package app.taldato.player;

import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import app.taldato.message.ControllerHolder;
import app.taldato.message.SurfaceSetter;
import app.taldato.message.VideoPlayer;
import app.vr.render.VideoRenderer;

import kr.co.nordalio.taldato.R;
import kr.co.nordalio.taldato.utils.AcUtil;

public class TextureListener implements RenderCallback {

    public final VideoSession session;

    // booleans to represent texture and upload states
    public boolean imageReady;
    public boolean imageTextureReady;
    public boolean imageUploaded;
    public boolean videoLoaded;
    public boolean videoReady;
    public boolean checkDone;

    public TextureListener(VideoSession session) {
        this.session = session;
        this.imageReady = false;
        this.imageTextureReady = false;
        this.imageUploaded = false;
        this.videoLoaded = false;
        this.videoReady = false;
        this.checkDone = false;
    }

    public boolean isVideoReady() {
        // videoLoaded comes from setVideoReady(Uri) and videoReady from ReadyRunnable; either may
        // arrive first.
        return videoLoaded && videoReady;
    }

    public boolean setVideoReady(boolean ready) {
        return videoReady = ready;
    }

    @Override
    public PlayerCallback getPlayerCallback() {
        return session.callback;
    }

    @Override
    public void setVideoReady(Uri videoUri) {
        videoLoaded = true;
        if (isVideoReady()) {
            scheduleCheck();
        }
    }

    public boolean setImageUploaded(boolean uploaded) {
        return imageUploaded = uploaded;
    }

    public void onVideoTexture(boolean succeed) {
        if (succeed) {
            VideoRenderer renderer = session.videoRenderer;
            ReadyRunnable readyRunnable = new ReadyRunnable(this);
            ControllerHolder controller = renderer.player;
            // A Surface is made and stored on the renderer only when a surface texture exists;
            // otherwise it stays null and the error branch logs.
            Surface videoSurface = renderer.surfaceTexture == null ? null : (renderer.surface = new Surface(renderer.surfaceTexture));
            VideoPlayer player = controller.controller;
            if (player == null || videoSurface == null) {
                Log.e("AcVideoLoader", "no video surface given");
            } else {
                // The surface and readyRunnable go through the player's own handler; nothing is
                // posted when the inner player is null.
                if (player.player != null)
                    player.handler.post(new SurfaceSetter(player, videoSurface, readyRunnable));
            }
        } else {
            logFailure("Video texture fail");
        }
    }

    public void onImageTexture(boolean succeed) {
        if (succeed) {
            imageTextureReady = true;
            // Whichever of the texture and image callbacks arrives second posts the upload.
            if (imageReady) {
                session.handler.post(new ImageUploadRunnable(this));
            }
        } else {
            logFailure("Image texture fail");
        }
    }

    public void onImageReady(boolean succeed) {
        if (succeed) {
            imageReady = true;
            if (imageTextureReady) {
                session.handler.post(new ImageUploadRunnable(this));
            }
        } else {
            logFailure("Image fails ready");
        }
    }

    public final void scheduleCheck() {
        // Runs the check inline on the main thread; from any other thread it posts a CheckRunnable
        // to the session handler.
        if (AcUtil.isAtMainThread()) {
            checkDone = true;
            notifyIfReady();
        } else {
            session.handler.post(new CheckRunnable(this));
        }
    }

    public final void notifyIfReady() {
        if (imageUploaded && checkDone) {
            PlayerCallback listener = session.callback;
            if (listener != null) {
                // session.callback must be a VrPlayer.VrListener for this cast.
                VrPlayer.VrListener vrListener = (VrPlayer.VrListener) listener;
                vrListener.surfaceReady = true;
                // Playback starts only if the listener's ready and textureReady flags are also
                // set; otherwise surfaceReady stays set for a later check.
                if (vrListener.isReadyToStart()) {
                    vrListener.startPlayback();
                }
            }
        }
    }

    /**
     * With no callback the failure is dropped. Otherwise VR is marked inactive and the activity
     * finishes with the MEDIA_ERROR integer resource; session.uri must be set for the log line.
     */
    public final void logFailure(String errorMsg) {
        PlayerCallback listener = session.callback;
        if (listener != null) {
            VrPlayer.VrListener vrListener = (VrPlayer.VrListener) listener;
            Log.e("AcVrPlayer", "Tasik, " + session.uri.getLastPathSegment() + ", " + errorMsg);
            VrPlayer.setVrActive(vrListener.getPlayer(), false);
            VrPlayer player = vrListener.getPlayer();
            player.finisher.finishWithResult(player.context.getResources().getInteger(R.integer.MEDIA_ERROR));
        }
    }
}
