/*
 * Seeks the owner's player to a fixed position in milliseconds, so callers off the player's looper
 * can post the seek to its handler.
 */
package app.taldato.message;

public class SeekTask implements Runnable {
    public final VideoPlayer owner;
    public final long position;

    public SeekTask(VideoPlayer owner, long position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        this.owner.player.seekTo(this.position);
    }
}
