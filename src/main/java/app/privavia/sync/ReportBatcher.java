/*
 * Collects report items of one sync operation and writes them to the report store in batches of up
 * to 100. add counts unrecognized items on every call but buffers items only when an operation id
 * is set, and it flushes once 100 are buffered. flush saves the buffer inside a database
 * transaction under the shared read lock and then calls notifyChanged.
 */
package app.privavia.sync;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;

import app.onboarding.callbacks.LatencyCache;

import app.sync.SyncImporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import stalker.StalkerCallbackHandler;

import app.core.DatabaseLocks;

public final class ReportBatcher {
    public int unrecognizedCount;
    public final SyncImporter importer;
    public final LinkedHashMap entries;
    public final ArrayList<JSONObject> pending;
    public final LatencyCache latencyCache;
    public final String operationId;

    public ReportBatcher(SyncImporter syncImporter, LatencyCache latencyCache, String operationId) {
        this.importer = syncImporter;
        this.entries = new LinkedHashMap<>();
        this.pending = new ArrayList<>();
        this.latencyCache = latencyCache;
        this.operationId = operationId;
    }

    public final void add(JSONObject jSONObject) {
        if ("unrecognized".equals(jSONObject.optString("status"))) {
            this.unrecognizedCount = this.unrecognizedCount + 1;
        }
        // Items are only batched for storage when an operation id is present
        if (this.operationId != null) {
            ArrayList<JSONObject> pending = this.pending;
            pending.add(jSONObject);
            if (pending.size() >= 100) {
                flush();
            }
        }
    }

    /**
     * Reports an import of the ref's item, taking type, playlist, content, season and episode from
     * its MediaId and the title from the ref's slug.
     */
    public final void addImport(PrivaViaRef privaViaRef, String str, String str2) {
        String title = privaViaRef.slug;
        MediaId mediaId = privaViaRef.item;
        add(SyncReporter.newWatchedReport("import", title, mediaId, mediaId.mediaType, mediaId.playlistId, mediaId.contentId, mediaId.season, mediaId.episode, str, str2));
    }

    public final void flush() {
        SyncReporter reporter = ((PrivaViaRepository) this.importer.delegate).queueRecorder;
        PrivaViaRepository repository = reporter.store;
        ArrayList<JSONObject> pending = this.pending;
        if (!pending.isEmpty()) {
            LatencyCache cache;
            // The buffer itself, not a copy, is handed to the save task; it is cleared only after
            // runInTransaction has returned.
            androidx.fragment.app.SharedCallbacks saveTask = new androidx.fragment.app.SharedCallbacks(18, reporter, cache = this.latencyCache, this.operationId, pending);
            // Keep the batch for a later flush when the database is busy
            if (!DatabaseLocks.tryAcquireReadLock()) {
                StalkerCallbackHandler.throwFailure("database_busy");
                return;
            }
            try {
                AppDatabase.getInstance(repository.context).runInTransaction(new com.google.firebase.firestore.k(reporter, cache, saveTask, 7));
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            repository.notifyChanged(cache.maxSize);
        }
        // With an empty buffer, flush does nothing but this clear.
        pending.clear();
    }
}
