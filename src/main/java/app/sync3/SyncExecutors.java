package app.sync3;

import app.recording.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SyncExecutors {
    /**
     * Shared two-thread pool for chained sync continuations.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(2, new NamedThreadFactory(12));
}
