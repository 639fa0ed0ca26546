/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread that
 * NamedThreadFactory creates.
 */
package app.core;

import app.recording.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(7));

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
