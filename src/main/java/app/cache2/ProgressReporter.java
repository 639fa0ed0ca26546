package app.cache2;

/**
 * Receives progress updates and reports whether work should stop.
 */
public interface ProgressReporter {
    void reportProgress(int percent, String statusText);

    boolean isCancelled();
}
