package app.wave.util;

import java.util.concurrent.Future;

/**
 * A running worker and the future of its result. app.core.DispatchTask kind 6 cancels the
 * worker's own work when this future has been cancelled.
 */
public final class WorkerTask {
    public final Future future;

    public WorkerTask(Future future) {
        this.future = future;
    }
}
