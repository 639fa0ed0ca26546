/*
 * Finishes a sync by optionally replaying one queued action, clearing favorites and VOD count
 * caches, and recording the sync time. It also clears the last error, cancels the manual sync,
 * broadcasts completion and may request one more sync. Any exception stops the sequence at that
 * step and is stored in errors[0] instead of propagating.
 */
package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import app.epg3.FavoritesManager;
import app.sports.WatchSyncHelper;
import app.epg3.VodSerieCountCache;

public final class SyncFinishTask implements Runnable {
    public final TraktActionQueue sync;
    public final boolean skipRemote;
    public final TraktSyncManager owner;
    public final TraktActionQueueEntity action;
    public final long id;
    public final long syncedAt;
    public final boolean retry;
    public final boolean force;
    public final Exception[] errors;

    @Override
    public void run() {
        Context context = this.sync.context;
        try {
            // skipRemote skips only the replay; local cleanup and bookkeeping still run.
            if (!this.skipRemote) {
                new WatchSyncHelper(this.owner).replayQueuedAction(this.action);
            }

            FavoritesManager.getOrCreate(context).reset();
            VodSerieCountCache.invalidateCounts();
            this.owner.setSyncStatus(this.id, null);
            ((SharedPreferences)this.owner.syncSettings.prefs).edit().putLong(TraktSyncCache.userKey(this.id, "last_sync_at"), this.syncedAt).remove(TraktSyncCache.userKey(this.id, "last_error")).apply();
            TraktSyncUtils.cancelManualSync(context, this.id);
            TraktSyncUtils.broadcastSyncCompleted(this.sync.context, this.id, false, this.syncedAt);
            // The follow-up request passes add as false while keeping force.
            if (!this.retry) return;
            this.sync.queueWorker.requestSync(this.id, false, this.force);
        } catch (Exception e) {
            // Later steps are skipped, so e.g. a failed replay leaves last_sync_at unchanged.
            this.errors[0] = e;
        }
    }

    public SyncFinishTask(TraktActionQueue traktActionQueue, boolean flag, TraktSyncManager traktSyncManager, TraktActionQueueEntity traktActionQueueEntity, long id, long syncedAt, boolean retry, boolean force, Exception[] exceptions) {
        this.sync = traktActionQueue;
        this.skipRemote = flag;
        this.owner = traktSyncManager;
        this.action = traktActionQueueEntity;
        this.id = id;
        this.syncedAt = syncedAt;
        this.retry = retry;
        this.force = force;
        this.errors = exceptions;
    }
}
