/*
 * Finishes the activity with a result code by posting a FinishRunnable, so finishing happens later
 * on the handler's thread.
 */
package app.taldato.player;

import android.content.Context;
import android.os.Handler;

public class ActivityFinisher {
    public Handler handler;
    public Context context;

    public ActivityFinisher(Context c, Handler h) {
        this.context = c;
        this.handler = h;
    }

    public void finishWithResult(int result) {
        handler.post(new FinishRunnable(this, result));
    }
}
