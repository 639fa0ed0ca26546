package app.privavia.sync;

/** Work that returns a value and may fail with any exception. */
public interface ThrowingTask {
    Object run() throws Exception;
}
