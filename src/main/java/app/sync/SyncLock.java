package app.sync;

/**
 * The one monitor that serializes reads and writes of the stored sync sessions.
 */
public final class SyncLock {
    public static final Object LOCK = new Object();

    private SyncLock() {
    }
}
