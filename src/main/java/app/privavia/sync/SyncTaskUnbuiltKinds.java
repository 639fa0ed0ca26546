// Kind 1 of SyncTask (the PrivaVia watched sync), which cannot compile here: it reads the account's
// remote watched list through a UserProgressDaoImpl(repository, session, JSONObject) index, a
// WatchedSyncState/WatchedEntry/WatchedSyncResult state and SyncImporter.apply, all of which exist
// nowhere (the tree's UserProgressDaoImpl is the Room DAO of local progress). Its one builder,
// PrivaViaSettingsAction kind 0, is set apart with it (PrivaViaSettingsActionUnbuiltKinds.kt). Set apart
// as it is, with the availability checks it runs, out of the build.
package app.privavia.sync;

import app.database.dao.MultiCallback;
import app.database.dao.UserProgressDaoImpl;
import app.onboarding.callbacks.LatencyCache;
import app.sync.SyncImporter;

import java.util.Collection;

import org.json.JSONObject;

import paging.PageLoader;

final class SyncTaskUnbuiltKinds {
    public final int kind = 1;
    public PrivaViaRepository database;

    Object perform(LatencyCache item) throws Exception {
        switch (this.kind) {
            case 1: {
                PrivaViaRepository repo = this.database;
                SyncImporter importer = new SyncImporter(repo);
                repo.ensureInitialized();
                int applied = 0;
                repo.checkAvailable(false);
                JSONObject object = new PageLoader(repo).load(item, "/sync/watched");
                UserProgressDaoImpl progress = new UserProgressDaoImpl(repo, item, object);
                // The sync state is built under runLocked; the counting below runs outside it.
                WatchedSyncState state = (WatchedSyncState) PrivaViaRepository.runLocked(new MultiCallback(importer, item, null, 28));
                SyncImporter.apply(state, progress);
                int removed = 0;
                int unchanged = 0;
                // Classify every watched entry: already in sync, not applicable (failed), removal or applied.
                for (WatchedEntry entry : (Collection<WatchedEntry>) state.entries.values()) {
                    // Up-to-date is checked first, so failed, removed and applied only count
                    // entries still out of date.
                    if (progress.isUpToDate(entry.item)) {
                        unchanged++;
                        continue;
                    }
                    if (!progress.canApply(entry.item)) {
                        // Adds to any failures already recorded in state.
                        state.failed++;
                        continue;
                    }
                    if (entry.item.isRemoval()) {
                        removed++;
                        continue;
                    }
                    applied++;
                }
                return new WatchedSyncResult(applied, removed, state.failed, unchanged);
            }
        }
        return null;
    }
}
