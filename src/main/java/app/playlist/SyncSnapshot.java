package app.playlist;

/**
 * The account state CloudSyncViewModel publishes in accountLiveData. Its callers build it with no
 * arguments and read nothing from it: the cloud sync screen only checks that a value arrived
 * (a null value leaves the screen as it is).
 */
public final class SyncSnapshot {
    public SyncSnapshot() {
    }
}
