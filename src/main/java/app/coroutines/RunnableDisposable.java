/*
 * Disposable handle that cancels a scheduled task by removing it from the dispatcher's handler
 * queue.
 */
package app.coroutines;

import kotlinx.coroutines.DisposableHandle;
import app.concurrent.ScheduledTask;

public final class RunnableDisposable implements DisposableHandle {
    public final IoDispatcher target;
    public final ScheduledTask task;

    public RunnableDisposable(IoDispatcher target, ScheduledTask task){
        super();
        this.target = target;
        this.task = task;
    }

    @Override
    public final void dispose() {
        ScheduledTask task = this.task;
        // Removes every pending post of this task object. A task that is already running or
        // finished is unaffected.
        this.target.handler.removeCallbacks(task);
    }
}
