// The recovered body of StalkerPlaylistParser.run() (delegate a TraktSyncManager; built by TraktSyncManager2's sync
// after each run): it prunes entries of a history table through AppDatabase.historyDao().deleteOlderThan(cutoff), and
// AppDatabase, its DAOs and its schema have no such DAO, table or member (watch_history's WatchHistoryDao has no
// deleteOlderThan, and no Trakt history table exists). Set apart as it is, out of the build; run() stays and returns
// null.
package stalker;

import trakt.sync.TraktSyncManager;

public final class StalkerPlaylistParserUnbuiltKinds {
    public final Object delegate;

    public StalkerPlaylistParserUnbuiltKinds(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * 2592000000 ms is 30 × 24 × 3600 × 1000. The cutoff is taken from the current wall-clock
     * time, and the task always returns null.
     */
    public Object run() {
        // Drops entries older than 30 days
        ((TraktSyncManager) delegate)
                .database
                .historyDao()
                .deleteOlderThan(System.currentTimeMillis() - 2592000000L);

        return null;
    }
}
