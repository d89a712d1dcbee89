/*
 * Sets the holder's view text, then enables the view if it is disabled; because it touches a view,
 * it must run on the UI thread.
 */
package app.taldato.message;

public class MessageEnableRunnable implements Runnable {
    public final MessageViewHolder owner;
    public final String text;

    public MessageEnableRunnable(MessageViewHolder owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.view.setText(text);
        if (!owner.view.isEnabled())
            owner.view.setEnabled(true);
    }
}
