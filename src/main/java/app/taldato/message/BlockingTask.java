/*
 * Runs a wrapped action and only then opens the condition, so a thread blocked on it, as
 * getDuration is, reads a result the action has already written.
 */
package app.taldato.message;

import com.google.android.exoplayer2.util.ConditionVariable;

public class BlockingTask implements Runnable {
    public final Runnable action;
    public final ConditionVariable condition;

    public BlockingTask(VideoPlayer player, Runnable action, ConditionVariable condition) {
        this.action = action;
        this.condition = condition;
    }

    @Override
    public void run() {
        this.action.run();
        this.condition.open();
    }
}
