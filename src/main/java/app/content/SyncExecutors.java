/*
 * One process-wide single-thread executor, so submitted tasks run one at a time in submission
 * order.
 */
package app.content;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SyncExecutors {
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
}
