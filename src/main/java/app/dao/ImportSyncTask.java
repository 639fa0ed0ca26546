/*
 * Resolves the binding for the key's media, saves it, and adds one entry to a new SimklSyncQueue
 * with the given source, timestamp and force flag. It then schedules sync work for the key's
 * owner. The store must be ready and the session checked before the binding is resolved, and the
 * queue entry is written before the worker is scheduled.
 */
package app.dao;

import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wave_iptv.simkl.SimklSyncWorker;

import app.ui.StreamKey;

import org.json.JSONException;

public final class ImportSyncTask implements SyncJob {
    public final SyncManager store;
    public final StreamKey key;
    public final MediaRef media;
    public final String source;
    public final long timestamp;
    public final boolean force;

    public ImportSyncTask(SyncManager store, StreamKey key, MediaRef media, String source, long timestamp, boolean force) {
        this.store = store;
        this.key = key;
        this.media = media;
        this.source = source;
        this.timestamp = timestamp;
        this.force = force;
    }

    @Override
    public final Object run() throws JSONException {
        store.ensureReady();
        store.checkSession(key);
        // The resolved ref, not the media passed in, is what gets saved and queued, so both steps
        // use the same binding.
        MediaRef resolved = GeneralHelpers.Companion.resolveBinding(store, key, media);
        GeneralHelpers.Companion.saveBinding(store, key, resolved);
        new SimklSyncQueue(store).enqueue(
                key,
                resolved,
                source,
                0.0D,
                timestamp,
                force,
                false,
                null);
        // The work is scheduled with ExistingWorkPolicy.KEEP and a delay of 0L for the key's
        // owner, using the store's context.
        SimklSyncWorker.enqueueSync(androidx.work.ExistingWorkPolicy.KEEP, key.ownerId, 0L, store.context);
        return null;
    }
}
