/*
 * Hands tasks to the main thread: each method builds a task over this dispatcher, the model and
 * the adapter, runs it at once when already on the main looper, and otherwise posts it to the
 * overlay root.
 */
package app.grid;

import android.os.Looper;

import app.jalmevan.TaskRunner;
import app.sports.DeferredActionRunnable;

import java.util.List;

public final class ResultDispatcher {

    public final app.grid.RowGridOverlay host;

    public final app.grid.RowGridModel state;

    public final app.grid.CardAdapter adapter;

    public ResultDispatcher(app.grid.RowGridOverlay host, app.grid.RowGridModel state, app.grid.CardAdapter adapter) {
        this.host = host;
        this.state = state;
        this.adapter = adapter;
    }

    public final void postOrRun() {
        java.lang.Runnable task = new TaskRunner(this, this.state, this.adapter, 11);
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (onMainThread) {
            task.run();
            return;
        }
        // Off the main thread the task waits in the root view's message queue behind anything
        // already queued there.
        host.root.post(task);
    }

    public final void dispatchResults(int currentPage, List results, boolean firstPage) {
        java.lang.Runnable task;
        app.grid.RowGridModel state = this.state;
        // The two branches differ only in the firstPage flag passed to the task.
        if (firstPage) {
            task = new DeferredActionRunnable(this, state, this.adapter, results, true, currentPage);
        } else {
            task = new DeferredActionRunnable(this, state, this.adapter, results, false, currentPage);
        }
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (onMainThread) {
            task.run();
            return;
        }
        host.root.post(task);
    }
}
