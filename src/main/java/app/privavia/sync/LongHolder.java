package app.privavia.sync;

/**
 * A mutable long shared between the code that registers a request and the task that runs it;
 * repeated requests bump value, and the running task compares it before and after a run.
 */
public final class LongHolder {
    public long value;
}
