/*
 * Runs the wrapped runnable; the player passed to the constructor is not kept.
 */
package app.taldato.player;

public class ForwardingRunnable implements Runnable {
    public final Runnable delegate;

    public ForwardingRunnable(VrPlayer owner, Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.run();
    }
}
