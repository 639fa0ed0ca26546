package trakt.sync;

/**
 * Work with no result that may fail with any throwable; the runner catches it and reports it as
 * the task's error.
 */
public interface ThrowingRunnable {
    void run() throws Throwable;
}
