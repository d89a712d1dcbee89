/*
 * Bundles a message view with its context and a Handler, and runs actions for that view on the UI
 * thread.
 */
package app.taldato.message;

import android.content.Context;
import android.os.Handler;

import kr.co.nordalio.taldato.quadview.AcInfoMessageView;
import kr.co.nordalio.taldato.utils.AcUtil;

public class MessageViewHolder {
    public Context context;
    public Handler handler;
    public AcInfoMessageView view;

    /**
     * Instantiates a new message view holder.
     */
    public MessageViewHolder(AcInfoMessageView v, Context c) {
        view = v;
        context = c;
        // A no-argument Handler binds to the constructing thread's Looper, so posts reach the UI
        // thread only if the holder is built there.
        handler = new Handler();
    }

    /**
     * Runs the action inline on the main thread; otherwise it posts it, so the caller does not
     * wait.
     */
    public final void runOnUiThread(Runnable action) {
        if (AcUtil.isAtMainThread()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
