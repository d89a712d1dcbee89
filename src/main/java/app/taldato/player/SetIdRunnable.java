/*
 * The ring mesh segment follows the id only when a video renderer exists; currentId and
 * switchingTrack are updated either way.
 */
package app.taldato.player;

/**
 * Switches the current id and ends the track switch.
 */
public class SetIdRunnable implements Runnable {
    public final VrPlayer owner;
    public final int id;

    public SetIdRunnable(VrPlayer player, int id) {
        this.owner = player;
        this.id = id;
    }

    @Override
    public void run() {
        owner.currentId = id;
        if (owner.session.videoRenderer != null)
            owner.session.videoRenderer.ringMesh.segment = id;
        owner.switchingTrack = false;
    }
}
