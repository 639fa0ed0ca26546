package trakt.sync;

/**
 * Outcome of a Trakt sync run (TraktSyncRunner.syncUser/syncAllUsers): value is the error text or
 * null, count the users synced, succeeded true when the run succeeded, retryable true when
 * a failed run may be retried.
 */
public final class SyncResult {
    public final String value;
    public final int count;
    public final boolean succeeded;
    public final boolean retryable;

    public SyncResult(String value, int count, boolean succeeded, boolean retryable) {
        this.value = value;
        this.count = count;
        this.succeeded = succeeded;
        this.retryable = retryable;
    }
}
