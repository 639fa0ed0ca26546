/*
 * Clears the Trakt sync state kept for one user: a pending scheduled job and its handler, matching
 * active subscriptions, the per-user preference keys, that user's rows in three Trakt tables, the
 * manual sync, the watched cache entry, the section cache and a session refresher entry, and then
 * sets the user's display mode. Kind 0 runs the whole sequence. Any other kind only deletes the
 * table rows. Kind 0 gets those deletes by running a kind-1 task inside a database transaction.
 * Shared static maps are changed only while holding their own monitors.
 */
package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;

import app.mywave.MyWaveUtils;
import entitlement.ValueMatcher;
import app.ui3.PrivaViaSyncClient;

import com.albevo.wave_iptv.AppDatabase;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public final class AccountCleanupTask implements Runnable {
    /**
     * Selects the branch in run: 0 runs the full cleanup, and any other value runs only the table
     * deletes.
     */
    public final int kind;
    public final TraktSyncManager account;
    public final long userId;

    public AccountCleanupTask(TraktSyncManager manager, long userId, int kind) {
        this.kind = kind;
        this.account = manager;
        this.userId = userId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TraktSyncManager manager = this.account;
                long userId = this.userId;
                ConcurrentHashMap pendingJobs = TraktSyncScheduler.pendingJobs;
                // Holding the map's monitor makes removal, cancellation and handler close a single
                // step for any other code synchronized on pendingJobs. A user with no pending
                // entry skips all of it.
                synchronized (pendingJobs) {
                    PendingSyncJob pendingSyncJob = (PendingSyncJob) pendingJobs.remove(Long.valueOf(userId));
                    if (pendingSyncJob != null) {
                        Future scheduledFuture = pendingSyncJob.scheduledFuture;
                        if (scheduledFuture != null && !scheduledFuture.isDone()) {
                            // cancel(false) lets a run that has already started finish instead of
                            // interrupting it.
                            pendingSyncJob.scheduledFuture.cancel(false);
                        }
                        pendingSyncJob.scheduledFuture = null;
                        Subscription subscription = pendingSyncJob.handler;
                        if (subscription != null) {
                            subscription.close();
                            pendingSyncJob.handler = null;
                        }
                    }
                }
                synchronized (ActiveSubscriptions.class) {
                    // The version is bumped only when at least one entry was removed.
                    if (ActiveSubscriptions.subscriptions.values().removeIf(new ValueMatcher(userId, 6))) {
                        // version += 1L evaluates to the new value, so observers receive the
                        // incremented version, and postValue delivers it asynchronously.
                        ActiveSubscriptions.versionLiveData.postValue(ActiveSubscriptions.version += 1L);
                    }
                }
                TraktSyncCache cache = manager.syncSettings;
                SharedPreferences.Editor editor = ((SharedPreferences)cache.prefs).edit();
                // All sixteen per-user keys are removed in one editor. apply() changes the
                // in-memory preferences at once and writes to disk in the background.
                editor.remove(TraktSyncCache.userKey(userId, "auto_sync")).remove(TraktSyncCache.userKey(userId, "mirror_favorites")).remove(TraktSyncCache.userKey(userId, "mirror_watched")).remove(TraktSyncCache.userKey(userId, "mirror_history_deletion")).remove(TraktSyncCache.userKey(userId, "tutorial_seen")).remove(TraktSyncCache.userKey(userId, "initial_import_completed")).remove(TraktSyncCache.userKey(userId, "last_sync_at")).remove(TraktSyncCache.userKey(userId, "presentation_revision")).remove(TraktSyncCache.userKey(userId, "last_discovery_sync_at")).remove(TraktSyncCache.userKey(userId, "last_error")).remove(TraktSyncCache.userKey(userId, "tutorial_pending")).remove(TraktSyncCache.userKey(userId, "import_skipped")).remove(TraktSyncCache.userKey(userId, "favorite_missing_movie")).remove(TraktSyncCache.userKey(userId, "favorite_missing_tv")).remove(TraktSyncCache.userKey(userId, "favorite_baseline_movie")).remove(TraktSyncCache.userKey(userId, "favorite_baseline_tv")).apply();
                AppDatabase database = manager.database;
                AccountCleanupTask accountCleanupTask = new AccountCleanupTask(manager, userId, 1);
                // Running the kind-1 task through runInTransaction makes the three table deletes
                // commit or roll back together.
                database.runInTransaction(accountCleanupTask);
                TraktSyncUtils.cancelManualSync(manager.context, userId);
                manager.context.getApplicationContext().getSharedPreferences("trakt_watched_cache_v1", Context.MODE_PRIVATE).edit().remove("user_" + userId).apply();
                TraktSectionBuilder.clearCacheFor(userId);
                Context context = manager.context;
                PrivaViaSyncClient injectionUtil = (PrivaViaSyncClient) SessionRefresher.lock.getInstance(context).cache;
                // The entry is removed under the cache's monitor because the underlying HashMap is
                // not synchronized.
                synchronized (injectionUtil) {
                    ((HashMap) injectionUtil.delegate).remove(Long.valueOf(userId));
                }
                MyWaveUtils.setDisplayMode(manager.context, userId, 2);
                break;
            }
            // Kind 0 reaches this branch through runInTransaction. It deletes the user's queued
            // actions, local bindings and section snapshots.
            default: {
                TraktSyncManager traktSyncManager = this.account;
                long userId = this.userId;
                AppDatabase appDatabase = traktSyncManager.database;
                appDatabase.traktActionQueueDao().deleteByUser(userId);
                appDatabase.traktLocalBindingDao().deleteByUser(userId);
                appDatabase.traktSectionSnapshotDao().deleteByUser(userId);
            }
        }
    }
}
