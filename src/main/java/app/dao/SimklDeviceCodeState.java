package app.dao;

/**
 * The Simkl account state of one profile, as SyncManager.loadSyncState reads it: whether the
 * account is linked and whether a disconnect is running, the auto-sync switch, a pro or vip tier,
 * the account's user name, the last error code, the session generation, the last sync time, the
 * number of queued actions and the state revision (raised by SyncManager.bumpRevision). The state
 * is stale while the last sync of a linked account left an error: what the app holds may be behind
 * the account (SimklSyncWorker then pulls every 15 minutes, due or not).
 */
public final class SimklDeviceCodeState {
    public final boolean connected;
    public final boolean disconnecting;
    public final boolean autoSync;
    public final boolean pro;
    public final String username;
    public final String errorMessage;
    public final long generation;
    public final long lastSyncMillis;
    public final int pendingCount;
    public final long revision;
    public final boolean stale;
    /**
     * A forced sync asked for while another ran refreshes the pinned lists afterwards
     * (SyncActionTask mode 0) only for an account still connected and not being disconnected.
     */
    public final boolean needsRefresh;

    public SimklDeviceCodeState(boolean connected, boolean disconnecting, boolean autoSync, boolean pro,
            String username, String errorMessage, long generation, long lastSyncMillis, int pendingCount,
            long revision) {
        this.connected = connected;
        this.disconnecting = disconnecting;
        this.autoSync = autoSync;
        this.pro = pro;
        this.username = username;
        this.errorMessage = errorMessage;
        this.generation = generation;
        this.lastSyncMillis = lastSyncMillis;
        this.pendingCount = pendingCount;
        this.revision = revision;
        this.stale = connected && errorMessage != null && !errorMessage.isEmpty();
        this.needsRefresh = connected && !disconnecting;
    }
}
