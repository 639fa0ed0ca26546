/*
 * Carries one sync run's identity (session id, auth token, revocation version), plus counters and
 * a rate-limit flag that the push code updates. ensureCurrent stops work once the thread is
 * interrupted or the token store no longer matches that identity. open performs the same check and
 * then runs a callback only while the session is still current.
 */
package trakt.sync;

public final class SyncSession {
    public final WatchHistorySync historySync;
    public final String authToken;
    public final long revocationVersion;
    public final long sessionId;
    public int tvWatchedCount;
    public int itemCount;
    public int movieWatchedCount;
    /**
     * Set by WatchHistorySync.pushBatches when a batch gets a 420 response.
     */
    public boolean rateLimited;

    public SyncSession(WatchHistorySync context, long id, String token, long version) {
        this.historySync = context;
        this.sessionId = id;
        this.authToken = token;
        this.revocationVersion = version;
    }

    public static SyncFlags open(SyncSession session) {
        session.ensureCurrent();
        // auth is captured before the callback runs, while the second SyncFlags argument reads
        // rateLimited after runIfCurrent returns.
        boolean auth = !session.rateLimited;
        TraktSyncManager manager = session.historySync.context;
        long id = session.sessionId;
        long version = session.revocationVersion;
        String token = session.authToken;
        androidx.media3.exoplayer.audio.TargetFlagRunnable callback = new androidx.media3.exoplayer.audio.TargetFlagRunnable(
                14, session, auth);
        if (manager.tokenStore.runIfCurrent(id, version, token, callback)) {
            return new SyncFlags(auth, session.rateLimited);
        }
        com.google.protobuf.ThrowHelper.throwIomError("session_changed");
        return null;
    }

    /**
     * The interrupt test comes first, so an interrupted thread reports sync_interrupted even when
     * the session is still current.
     */
    public final void ensureCurrent() {
        if (Thread.currentThread().isInterrupted()) {
            com.google.protobuf.ThrowHelper.throwIomError("sync_interrupted");
        } else {
            TraktSyncManager manager = this.historySync.context;
            String token = this.authToken;
            if (!manager.tokenStore.isCurrentSession(this.sessionId, this.revocationVersion, token)) {
                com.google.protobuf.ThrowHelper.throwIomError("session_changed");
            }
        }
    }
}
