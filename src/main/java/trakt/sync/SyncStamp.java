/*
 * Immutable snapshot of a user's last sync time, last manual sync request time and enabled flag.
 */
package trakt.sync;

public final class SyncStamp {
    public final boolean enabled;
    public final long version;
    public final long timestamp;

    /**
     * Fields map by position: lastSyncAt becomes version and lastManualSyncRequestAt becomes
     * timestamp.
     */
    public SyncStamp(long lastSyncAt, long lastManualSyncRequestAt, boolean traktEnabled) {
        this.enabled = traktEnabled;
        this.version = lastSyncAt;
        this.timestamp = lastManualSyncRequestAt;
    }
}
