package app.dispatch2;

import android.util.Log;

/**
 * Runs a task on PlaylistUpdater's scheduler and logs any exception it throws before passing it
 * on, so a failure of a scheduled ping step is not lost.
 */
public final class ChannelFragmentTask implements Runnable {
    public final Runnable task;

    public ChannelFragmentTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (RuntimeException | Error e) {
            Log.e("PlaylistUpdater", "Exception while executing runnable " + this.task, e);
            throw e;
        }
    }

    @Override
    public String toString() {
        return "ChannelFragmentTask(" + this.task + ")";
    }
}
