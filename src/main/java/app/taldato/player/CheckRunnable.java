/*
 * Posted form of the check step: marks the check done, then lets the listener start playback once
 * the image is uploaded.
 */
package app.taldato.player;

public class CheckRunnable implements Runnable {
    public final TextureListener listener;

    public CheckRunnable(TextureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.checkDone = true;
        listener.notifyIfReady();
    }
}
