// Two lines of TraktActionTask's queueing (the Trakt action queue of a watched/favourite change) whose recovered text
// cannot compile here: they read TraktSyncCache.isPaused and isLiveSyncEnabled, per-profile settings that TraktSyncCache
// has under no name and that no class of the tree stores (the disconnect cleanup lists every per-user Trakt key: none
// of them is a pause or live-sync flag). Set apart as they are (only the lines that moved), out of the build. What
// stays takes "paused" from TraktSyncCache.isSetupPending (the test SessionRefresher makes before an auto sync) and
// pushes with auto sync alone.
package trakt.sync;

final class TraktActionTaskUnbuiltKinds {
    static boolean autoPush(TraktSyncCache traktSyncCache, long accountId) {
                        boolean paused = traktSyncCache.isPaused(accountId);
                        // Pushing needs the account not paused and either auto or live sync
                        // enabled.
                        boolean autoPush = !paused && (traktSyncCache.isAutoSyncEnabled(accountId) || traktSyncCache.isLiveSyncEnabled(accountId));
                        return autoPush;
    }
}
