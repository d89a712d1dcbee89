/*
 * Same steps as MessageEnableRunnable: sets the view's text and enables the view when disabled, so
 * it must also run on the UI thread.
 */
package app.taldato.message;

public class MessageTextRunnable implements Runnable {
    public final MessageViewHolder owner;
    public final String text;

    public MessageTextRunnable(MessageViewHolder owner, String text) {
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
