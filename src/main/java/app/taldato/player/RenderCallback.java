package app.taldato.player;

import android.net.Uri;

/**
 * Render callbacks; TextureListener answers them.
 */
public interface RenderCallback {
    PlayerCallback getPlayerCallback();

    void logFailure(String errorMsg);

    void setVideoReady(Uri videoUri);
}
