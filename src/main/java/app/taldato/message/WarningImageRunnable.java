/*
 * Shows the warning drawable with the given text and blocks later text updates; the view's enabled
 * state is left as it is.
 */
package app.taldato.message;

import kr.co.nordalio.taldato.R;

public class WarningImageRunnable implements Runnable {
    public final MessageViewHolder owner;
    public final String text;

    public WarningImageRunnable(MessageViewHolder owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.view.setImageDrawable(owner.context.getDrawable(R.drawable.ac_warning2));
        owner.view.setText(text);
        owner.view.setTextUpdateNotAllowed(true);
    }
}
