/*
 * Shows a message with the warning icon in the holder's view and, one second later, disables that
 * view through the holder's handler, the same enabled flag PlayerListener clears after a seek.
 */
package app.taldato.message;

import kr.co.nordalio.taldato.R;

public class WarningDisplayTask implements Runnable {
    public final MessageViewHolder owner;
    public final String message;

    public WarningDisplayTask(MessageViewHolder owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.view.setImageDrawable(this.owner.context.getDrawable(R.drawable.ac_warning));
        this.owner.view.setText(this.message);
        this.owner.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WarningDisplayTask.this.owner.view.setEnabled(false);
            }
        }, 1000L);
    }
}
