package androidx.work;

import androidx.work.impl.utils.futures.SettableFuture;

/**
 * Reaches CoroutineWorker's internal result future for the library copy in
 * app.timeshift.TaskSuspendLambda (its default kind, the worker's startWork body), which is Kotlin
 * and lives outside this module.
 */
public final class CoroutineWorkerAccess {
    private CoroutineWorkerAccess() {
    }

    /** The future that startWork returns; it receives doWork's result or failure. */
    public static SettableFuture<ListenableWorker.Result> future(CoroutineWorker worker) {
        return worker.getFuture$work_runtime_release();
    }
}
