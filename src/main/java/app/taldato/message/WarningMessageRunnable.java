/*
 * Shows the warning drawable with the given text and blocks later text updates, like
 * WarningImageRunnable; it also enables the view when it is disabled.
 */
package app.taldato.message;

import kr.co.nordalio.taldato.R;

public class WarningMessageRunnable implements Runnable {
    public final MessageViewHolder owner;
    public final String text;

    public WarningMessageRunnable(MessageViewHolder owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.view.setImageDrawable(owner.context.getDrawable(R.drawable.ac_warning2));
        owner.view.setText(text);
        owner.view.setTextUpdateNotAllowed(true);
        if (!owner.view.isEnabled())
            owner.view.setEnabled(true);
    }
}
