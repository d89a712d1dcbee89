/*
 * Marks the video ready, then schedules the check only if setVideoReady(Uri) has already marked it
 * loaded.
 */
package app.taldato.player;

public class ReadyRunnable implements Runnable {
    public final TextureListener listener;

    public ReadyRunnable(TextureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.setVideoReady(true);
        if (listener.isVideoReady()) {
            listener.scheduleCheck();
        }
    }
}
