package app.cache2;

/**
 * Receives progress updates and reports whether work may go on.
 */
public interface ProgressReporter {
    void reportProgress(int percent, String statusText);

    boolean isActive();
}
