/*
 * Runs one manual refresh of a Stalker playlist on the refresher's worker thread and settles the
 * caller's future with the outcome. It first secures the manual-update run state: it either takes
 * that state itself or requires that the caller already holds it. It then holds the database read
 * lock while it re-checks that the playlist is still this user's Stalker playlist. For each
 * content kind in the scope it resets that kind in the playlist store, invalidates the cached
 * group menus, commits and sends local broadcasts. Any thrown error becomes an exceptional
 * completion, and the finally block undoes only the states that were actually entered.
 */
package stalker;

import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.CompletableFuture;

import app.epg3.EpgCache;

import app.groupmenu.GroupMenuCache;
import app.core.AppUtils;
import app.core.DatabaseLocks;
import app.core.OperationType;
import app.core.UpdateSourceTracker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * One instance is built per queued refresh, and its result future is already registered in
 * StalkerRefresher.pending under playlistId before run starts.
 */
public final class RefreshTask implements Runnable {

    public final Context context;
    public final long userId;
    public final long playlistId;
    public final RefreshScope scope;
    public final ProgressListener progress;
    /**
     * When true, the task acquires the manual run state and releases it at the end. When false,
     * the caller must already hold it, and the task only checks it and never releases it.
     */
    public final boolean tryLock;
    public final CompletableFuture<RefreshResult> result;

    public RefreshTask(
            Context context,
            long userId,
            long playlistId,
            RefreshScope scope,
            ProgressListener progress,
            boolean tryLock,
            CompletableFuture<RefreshResult> result
    ) {
        this.context = context;
        this.userId = userId;
        this.playlistId = playlistId;
        this.scope = scope;
        this.progress = progress;
        this.tryLock = tryLock;
        this.result = result;
    }

    @Override
    public void run() {

        // These flags record which states were entered, so finally releases exactly those; a
        // failure before the first acquire leaves all three false and releases nothing.
        boolean runLockAcquired = false;
        boolean readLockHeld = false;
        boolean epgStateStarted = false;
        try {
            if (tryLock) {
                runLockAcquired = UpdateSourceTracker.acquire(OperationType.MANUAL);
                if (!runLockAcquired)
                    throw new IllegalStateException("Another update owns the run lock");
            } else if (UpdateSourceTracker.getState() != OperationType.MANUAL) {
                throw new IllegalStateException("Manual update lock is not held");
            }
            // Progress steps are 1 start, 2 VOD, 3 series, 4 live reset, 5 live commit and 6 EPG;
            // a scope with only series and EPG reports 1, 3, 6.
            reportProgress(1);
            DatabaseLocks.acquireReadLock();
            readLockHeld = true;
            PlaylistEntity playlist =
                    AppDatabase.getDatabase(context)
                            .playlistDao()
                            .findByKey(playlistId);
            // The playlist is re-read under the read lock because it may have been deleted,
            // reassigned or turned into another kind of playlist between queuing and running.
            if (playlist == null
                    || playlist.getUserOwnerId() != userId
                    || !AppUtils.isStalkerPlaylist(playlist)
            ) {
                throw new IllegalStateException("Stalker refresh scope changed");
            }
            PlaylistStore store = CatalogRegistry.getOrCreate(context, playlistId);
            boolean groupOrderChanged = false;
            if (scope.vod) {
                reportProgress(2);
                store.resetContent("VOD");
                groupOrderChanged = true;
                GroupMenuCache.getInstance(context).invalidateGroups(1, "VOD", userId);
            }
            if (scope.series) {
                reportProgress(3);
                store.resetContent("SERIE");
                groupOrderChanged = true;
                GroupMenuCache.getInstance(context).invalidateGroups(1, "SERIE", userId);
            }
            if (scope.live) {
                reportProgress(4);
                store.resetContent("LIVE");
                groupOrderChanged = true;
                GroupMenuCache.getInstance(context).invalidateGroups(1, "LIVE", userId);
                reportProgress(5);
                // Live commits at once so the channel-metadata broadcast follows persisted data;
                // this commit also persists any VOD or series reset done above.
                store.commit();
                Intent channelRefresh =
                        new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED")
                                .putExtra("extra_user_id", userId)
                                .putExtra("extra_playlist_id", playlistId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(channelRefresh);
            }
            if (groupOrderChanged) {
                // When live already committed, the store is not committed a second time before the
                // group-order broadcast.
                if (!scope.live)
                    store.commit();
                Intent orderChanged =
                        new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED")
                                .putExtra("extra_user_id", userId)
                                .putExtra("extra_playlist_id", playlistId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(orderChanged);
            }
            // The EPG mark is committed before the EPG cache refresh and the EPG-updated
            // broadcast, and epgStateStarted makes finally clear the in-progress state even if a
            // later step throws.
            if (scope.epg) {
                reportProgress(6);
                StalkerRefresher.broadcastEpgProgress(playlistId, context, true);
                epgStateStarted = true;
                store.markEpgUpdated();
                store.commit();
                EpgCache.refreshChannel(playlistId);
                Intent epgUpdated =
                        new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED")
                                .putExtra("extra_epg_playlist_id", playlistId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(epgUpdated);
            }
            // Reached only when every selected step succeeded; the time is stored per playlist, so
            // playlist 42 writes key "last_success_42".
            long successfulUpdateTime = System.currentTimeMillis();
            context.getSharedPreferences("stalker_refresh_state", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_success_" + playlistId, successfulUpdateTime)
                    .apply();
            result.complete(new RefreshResult());
        } catch (Throwable error) {
            result.completeExceptionally(error);
        } finally {
            if (epgStateStarted)
                StalkerRefresher.broadcastEpgProgress(playlistId, context, false);
            if (readLockHeld)
                DatabaseLocks.releaseReadLock();
            if (runLockAcquired)
                UpdateSourceTracker.release(OperationType.MANUAL);
            // The two-argument remove deletes the entry only while it still maps to this result,
            // so a newer future queued for the same playlist is not dropped.
            StalkerRefresher.pending.remove(playlistId, result);
        }
    }

    // A listener that throws a RuntimeException does not abort the refresh.
    private void reportProgress(int step) {
        try {
            progress.report(step);
        } catch (RuntimeException ignored) {
        }
    }
}
