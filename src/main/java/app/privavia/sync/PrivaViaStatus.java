package app.privavia.sync;

/**
 * What PrivaViaRepository.getStatus reports for one user: whether the account is linked, being
 * disconnected or auto-synced, its user name, profile slug and list version (the session's
 * generation), the last sync time, the last error code and error count, the items still queued and
 * the snapshot revision.
 */
public final class PrivaViaStatus {
    public final boolean linked;
    public final boolean disconnecting;
    public final boolean autoSync;
    public final String username;
    public final String profileSlug;
    public final long listVersion;
    public final long lastSynced;
    public final String error;
    public final int errorCount;
    public final int pendingCount;
    public final long revision;

    public PrivaViaStatus(boolean linked, boolean disconnecting, boolean autoSync, String username,
            String profileSlug, long listVersion, long lastSynced, String error, int errorCount,
            int pendingCount, long revision) {
        this.linked = linked;
        this.disconnecting = disconnecting;
        this.autoSync = autoSync;
        this.username = username;
        this.profileSlug = profileSlug;
        this.listVersion = listVersion;
        this.lastSynced = lastSynced;
        this.error = error;
        this.errorCount = errorCount;
        this.pendingCount = pendingCount;
        this.revision = revision;
    }
}
