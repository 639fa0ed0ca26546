package trakt.sync;

/**
 * Outcome of a Trakt sync run (TraktSyncRunner.syncUser/syncAllUsers): value is the error text or
 * null, count the users synced, hasLaterMatch true when the run succeeded, fallbackAllowed true when
 * a failed run may be retried.
 */
public final class SyncResult {
    public final String value;
    public final int count;
    public final boolean hasLaterMatch;
    public final boolean fallbackAllowed;

    public SyncResult(String value, int count, boolean hasLaterMatch, boolean fallbackAllowed) {
        this.value = value;
        this.count = count;
        this.hasLaterMatch = hasLaterMatch;
        this.fallbackAllowed = fallbackAllowed;
    }
}
