package app.process;

/**
 * The serial executor that a queued task hands control back to once it has run: release() starts
 * the next queued task. Called in a finally block, so it runs whether or not the task threw.
 */
public interface ResourceGuard {
    void release();
}
