/*
 * Sets the owner's player's video surface, then runs the optional callback, so a caller posting
 * this to the player's handler learns when the surface has been handed over.
 */
package app.taldato.message;

import android.view.Surface;

public class SurfaceSetter implements Runnable {
    public final VideoPlayer owner;
    public final Surface surface;
    public final Runnable callback;

    public SurfaceSetter(VideoPlayer owner, Surface surface, Runnable callback) {
        this.owner = owner;
        this.surface = surface;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.owner.player.setVideoSurface(this.surface);
        if (callback != null) {
            callback.run();
        }

    }
}
