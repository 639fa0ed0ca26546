/*
 * Maintains JSON progress reports for outbox deliveries and stores them as snapshot rows scoped by
 * the config's maxSize, currentSize and store values. An operation root saved under "report:state"
 * holds an id and per-status counts. Item reports join an operation through their operationId, and
 * each status change of a joined item moves one count from the old status to the new one.
 * reportOutcome is the main write path after a delivery: it reloads or builds the item, moves it
 * to its new status, refreshes the playback and resume snapshots on success, and saves both item
 * and root. processBatches splits its work into separate database transactions, each inside its
 * own hold of the read lock.
 */
package app.privavia.sync;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.DatabaseLocks;
import app.onboarding.callbacks.LatencyCache;
import app.theme2.DispatchAdapter;
import app.wave.util.WaveUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import stalker.StalkerCallbackHandler;
import tasks.DatabaseTask;
import v4.JsonUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class SyncReporter {
    public final PrivaViaRepository store;
    /**
     * Generated once when the class loads and stamped into every operation from newOperation,
     * identifying operations started in this process run.
     */
    public static final String processId = UUID.randomUUID().toString();

    public SyncReporter(PrivaViaRepository store) {
        this.store = store;
    }

    /**
     * When the root has an id the item does not already carry, tags the item and increments the
     * count of its current status. Repeated calls therefore count an item only once per operation.
     */
    public static void applyOperationId(JSONObject root, JSONObject item) {
        if (!root.optString("id").isEmpty() && !root.optString("id").equals(item.optString("operationId"))) {
            putValue(item, "operationId", root.optString("id"));
            adjustCount(1, item.optString("status"), root);
        }
    }

    /**
     * Creates counts on first use and never lets a count drop below zero. For example, a count of
     * 0 with delta -1 stays 0.
     */
    public static void adjustCount(int delta, String status, JSONObject root) {
        JSONObject counts = root.optJSONObject("counts");
        if (counts == null) {
            counts = new JSONObject();
            putValue(root, "counts", counts);
        }
        putValue(counts, status, Math.max(0, counts.optInt(status) + delta));
    }

    /**
     * The key embeds operation, status and item key, so the same item under a new status gets its
     * own snapshot row.
     */
    public static String itemReportKey(JSONObject item) {
        return "report:item:" + item.optString("operationId") + ":" + item.optString("status") + ":" + item.optString("key");
    }

    /**
     * Each call gets a random local key. Titles are capped at 300 characters, a null title becomes
     * "", and identifier fields are written only when id is non-null. A null season or episode is
     * stored as JSON null.
     */
    public static JSONObject newWatchedReport(String source, String title, MediaId id, String shape, long playlistId, long contentId, Integer season, Integer episode, String status, String reason) {
        JSONObject item = new JSONObject();
        putValue(item, "key", "local:" + UUID.randomUUID());
        putValue(item, "source", source);
        putValue(item, "title", title == null ? "" : title.substring(0, Math.min(300, title.length())));
        putValue(item, "action", "watched");
        putValue(item, "mediaType", shape);
        putValue(item, "playlistId", playlistId);
        putValue(item, "contentId", contentId);
        putValue(item, "season", season);
        putValue(item, "episode", episode);
        if (id != null) {
            putValue(item, "tmdbId", id.tmdbId);
            putValue(item, "imdbId", id.imdbId);
        }
        putStatus(item, status, reason);
        return item;
    }

    /**
     * Operations start as running with empty counts, and items join them later through
     * applyOperationId.
     */
    public static JSONObject newOperation(String kind) {
        JSONObject operation = new JSONObject();
        putValue(operation, "id", UUID.randomUUID().toString());
        putValue(operation, "operation", kind);
        putValue(operation, "startedAt", System.currentTimeMillis());
        putValue(operation, "running", Boolean.TRUE);
        putValue(operation, "process", processId);
        putValue(operation, "counts", new JSONObject());
        return operation;
    }

    /**
     * Any parse failure yields an empty object, so callers read missing fields as defaults.
     */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception exception) {
            return new JSONObject();
        }
    }

    public static String pendingReportKey(long outboxId) {
        return androidx.media3.exoplayer.hls.InflateAndConcat.concat("report:pending:", outboxId);
    }

    /**
     * Null is stored as JSONObject.NULL so the key is still written. org.json's checked
     * JSONException, for example for a NaN double, is rethrown unchecked as invalid_report_value.
     */
    public static void putValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception exception) {
            throw new IllegalArgumentException("invalid_report_value", exception);
        }
    }

    /**
     * Order matters here. The confirmation and media_not_found codes in idempotencyKey take
     * precedence over the Long.MAX_VALUE generation marker, and that marker takes precedence over
     * the attempt count.
     */
    public static String outboxStatus(PrivaViaOutboxEntity entity) {
        if ("action_confirmation_required".equals(entity.idempotencyKey)) return "confirmation_required";
        if ("media_not_found".equals(entity.idempotencyKey)) return "media_not_found";
        if (entity.generation == Long.MAX_VALUE) return "server_rejected";
        return entity.attempts > 0 ? "retry_scheduled" : "queued";
    }

    public static void putErrorInfo(int status, String code, JSONObject item) {
        // Only keep well-formed error codes and real HTTP status values
        String cleanCode = code == null || !ReportState.ERROR_CODE_PATTERN.matcher(code).matches() ? "" : code;
        // For example, 404 is kept while 0 or 600 removes httpStatus, and a null or non-matching
        // code removes errorCode.
        int cleanStatus = status < 100 || status > 599 ? 0 : status;
        if (cleanCode.isEmpty()) item.remove("errorCode");
        else putValue(item, "errorCode", cleanCode);
        if (cleanStatus == 0) item.remove("httpStatus");
        else putValue(item, "httpStatus", cleanStatus);
    }

    public static void putStatus(JSONObject item, String status, String reason) {
        putValue(item, "status", status);
        putValue(item, "reason", reason);
        putValue(item, "updatedAt", System.currentTimeMillis());
    }

    /**
     * Counts move only when the item belongs to this root: pending to confirmed decrements pending
     * and increments confirmed. The item's own status is updated in every case.
     */
    public static void transitionStatus(JSONObject root, JSONObject item, String nextStatus, String reason) {
        if (!item.optString("operationId").isEmpty() && root.optString("id").equals(item.optString("operationId"))) {
            adjustCount(-1, item.optString("status"), root);
            adjustCount(1, nextStatus, root);
        }
        putStatus(item, nextStatus, reason);
    }

    /**
     * A stored report for this outbox version is returned first, pending before done. Only when
     * neither exists is a report built from the outbox row and its binding.
     */
    public final JSONObject buildItemReport(LatencyCache config, PrivaViaOutboxEntity entity, String title) {
        JSONObject report = loadSnapshot(config, pendingReportKey(entity.bindingId));
        if (report.optString("key").isEmpty()) report = loadSnapshot(config, "report:done:" + entity.bindingId);
        if (!report.optString("key").isEmpty()) return report;
        JSONObject body = parseJson(entity.body);
        MediaId id = JsonUtil.readMediaId(body);
        // Without an identifier or a binding, playlistId and contentId fall back to -1.
        PrivaViaBindingEntity binding = id == null ? null : store.getDao().findBinding(config.maxSize, config.currentSize, (String) config.store, id.key());
        long playlistId = binding == null ? -1L : binding.playlistId;
        long contentId = binding == null ? -1L : binding.contentId;
        // An explicit title wins, and otherwise the local film or series title is looked up. When
        // the result is null or empty, the body's name field is used.
        String itemTitle = title != null || binding == null ? title : resolveTitle(config, binding.mediaType, playlistId, contentId);
        // Status is rejected only for a Long.MAX_VALUE generation that is not awaiting
        // confirmation. The reason always comes from outboxStatus.
        report = newWatchedReport("queue", itemTitle == null || itemTitle.isEmpty() ? body.optString("name", "") : itemTitle, id, id == null ? "" : id.mediaType, playlistId, contentId, id == null ? null : id.season, id == null ? null : id.episode, entity.generation == Long.MAX_VALUE && !"action_confirmation_required".equals(entity.idempotencyKey) ? "rejected" : "pending", outboxStatus(entity));
        // The key combines the entry's query with its bindingId version, and createdAt seeds both
        // timestamps.
        putValue(report, "key", entity.query + "@" + entity.bindingId);
        putValue(report, "version", entity.bindingId);
        putValue(report, "createdAt", entity.createdAt);
        putValue(report, "updatedAt", entity.createdAt);
        // The first matching contentType prefix decides the action, defaulting to watched. For
        // example, /watchlist/add gives watchlist with enabled set to true.
        String action = entity.contentType.startsWith("/watchlist/") ? "watchlist" : entity.contentType.startsWith("/scrobble/") ? "playback" : entity.contentType.startsWith("/sync/ratings") ? "rating" : entity.contentType.startsWith("/lists/") ? "list" : entity.contentType.startsWith("/people/") ? "people" : "watched";
        putValue(report, "action", action);
        if ("watchlist".equals(action)) putValue(report, "enabled", entity.contentType.endsWith("/add"));
        // Passing status 0 records only the error code, and only after a failed attempt that is
        // not still marked in flight.
        if (entity.attempts > 0 && !"action_in_flight".equals(entity.idempotencyKey)) putErrorInfo(0, entity.idempotencyKey, report);
        return report;
    }

    /**
     * Returns the value the state task leaves in operationHolder. When that stays "", no outbox
     * batches or advance passes run and "" is returned.
     */
    public final String processBatches(LatencyCache config, String operation) {
        final PrivaViaRepository store = this.store;
        final String[] operationHolder = new String[] { "" };
        androidx.fragment.app.SharedCallbacks writeStateTask = new androidx.fragment.app.SharedCallbacks(17, this, config, operation, operationHolder);
        // Each database step tries the read lock without waiting. If it is unavailable,
        // throwFailure is called with database_busy and no further step runs.
        if (!DatabaseLocks.tryAcquireReadLock()) {
            StalkerCallbackHandler.throwFailure("database_busy");
            return null;
        }
        try {
            // operationHolder is a one-element array so the task running inside the transaction
            // can hand a value back to this method.
            AppDatabase.getInstance(store.context).runInTransaction(new com.google.firebase.firestore.k(this, config, writeStateTask, 7));
        } finally {
            DatabaseLocks.releaseReadLock();
        }
        if (!operationHolder[0].isEmpty()) {
            if (!DatabaseLocks.tryAcquireReadLock()) {
                StalkerCallbackHandler.throwFailure("database_busy");
                return null;
            }
            List list;
            try {
                list = store.getDao().findOutbox(config.maxSize, config.currentSize, (String) config.store);
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            // Entries are processed 25 per transaction, with the lock released between slices. For
            // example, 60 entries give slices 0–25, 25–50 and 50–60.
            for (int offset = 0; offset < list.size(); offset += 25) {
                final int last = Math.min(offset + 25, list.size());
                ReportSyncTask processBatchTask = new ReportSyncTask(this, config, operationHolder, offset, last, list);
                if (!DatabaseLocks.tryAcquireReadLock()) {
                    StalkerCallbackHandler.throwFailure("database_busy");
                    return null;
                }
                try {
                    AppDatabase.getInstance(store.context).runInTransaction(new com.google.firebase.firestore.k(this, config, processBatchTask, 7));
                } finally {
                    DatabaseLocks.releaseReadLock();
                }
            }
            Object handled;
            // Repeat while the last pass handled a full batch of 250
            do {
                // Each advance pass is its own transaction, so the lock is released between
                // passes.
                DispatchAdapter advanceTask = new DispatchAdapter(this, config, 5);
                if (!DatabaseLocks.tryAcquireReadLock()) {
                    StalkerCallbackHandler.throwFailure("database_busy");
                    return null;
                }
                try {
                    handled = AppDatabase.getInstance(store.context).runInTransaction(new com.google.firebase.firestore.k(this, config, advanceTask, 7));
                } finally {
                    DatabaseLocks.releaseReadLock();
                }
            } while (((Integer) handled).intValue() == 250);
        }
        // Listeners are notified even when no operation was started.
        store.notifyChanged(config.maxSize);
        return operationHolder[0];
    }

    /**
     * An empty state is ignored. Otherwise it is written through the repository's database runner
     * and listeners are notified.
     */
    public final void saveState(LatencyCache config, String state) {
        if (state.isEmpty()) return;
        Runnable task = new app.epg3.BackgroundTask4(26, this, config, state);
        store.runInDatabase(config, task);
        store.notifyChanged(config.maxSize);
    }

    public final void refreshItemReport(LatencyCache config, JSONObject root, JSONObject item) {
        // Only items attached to this root operation get a status-keyed item snapshot.
        if (root.optString("id").isEmpty() || !root.optString("id").equals(item.optString("operationId"))) return;
        saveSnapshot(config, itemReportKey(item), item);
    }

    public final String resolveTitle(LatencyCache config, String mediaType, long playlistId, long itemId) {
        // Ids must be positive and the content id must fit an int, because the lookups take an
        // int. Anything else yields an empty title.
        if (itemId <= 0L || itemId > Integer.MAX_VALUE || playlistId <= 0L) return "";
        // Any media type other than movie is looked up as a series.
        if ("movie".equals(mediaType)) {
            FilmEntity item = AppDatabase.getInstance(store.context).filmDao().findFilm((int) itemId, config.maxSize, playlistId);
            return item == null ? "" : item.title;
        }
        SerieEntity item = AppDatabase.getInstance(store.context).serieDao().findSerie((int) itemId, config.maxSize, playlistId);
        return item == null ? "" : item.title;
    }

    /**
     * Records the result of delivering an outbox entry. Non-terminal results apply only while the
     * entry is still the current version for its query.
     */
    public final void reportOutcome(LatencyCache configSnapshot, PrivaViaOutboxEntity entry, String status, String reason, boolean terminal, String errorCode, int httpStatus) {
        JSONObject state = loadSnapshot(configSnapshot, "report:state");
        JSONObject item = buildItemReport(configSnapshot, entry, null);
        PrivaViaRepository repository = this.store;
        SharedPreferences preferences = repository.prefs;
        PrivaViaOutboxEntity current = repository.getDao().findOutboxEntry(configSnapshot.maxSize, configSnapshot.currentSize, (String) configSnapshot.store, entry.query);
        // A row with a different bindingId, or no row at all, makes this result stale unless it is
        // terminal.
        if (!terminal && (current == null || current.bindingId != entry.bindingId)) return;
        // Called with the item key built from the status it had before the transition below.
        repository.getDao().updateBindingField(configSnapshot.maxSize, configSnapshot.currentSize, (String) configSnapshot.store, itemReportKey(item));
        // Only the current version joins the running operation, so a stale terminal result updates
        // the item without counting it.
        if (current != null && current.bindingId == entry.bindingId) applyOperationId(state, item);
        transitionStatus(state, item, status, reason);
        if (errorCode != null || httpStatus != 0) putErrorInfo(httpStatus, errorCode, item);
        // Success clears the error fields and stamps the delivered revision read from preferences,
        // which defaults to 0.
        if ("confirmed".equals(status) || "already_present".equals(status)) {
            item.remove("errorCode");
            item.remove("httpStatus");
            putValue(item, "deliveredRevision", preferences.getLong(configSnapshot.describe().concat(":delivered"), 0L));
            PendingChange change = WaveUtils.buildScrobbleEvent(entry.contentType, WaveUtils.parseJsonOrEmpty(entry.body), entry.createdAt, entry.bindingId);
            if (change != null) {
                long intentAt = change.intentAt;
                MediaId media = change.media;
                String key = "presentation:playback:".concat(media.key());
                PrivaViaDao dao = repository.getDao();
                PrivaViaSnapshotEntity currentPlayback = dao.findSnapshotEntry(configSnapshot.maxSize, configSnapshot.currentSize, (String) configSnapshot.store, key);
                JSONObject current2 = currentPlayback == null ? new JSONObject() : WaveUtils.parseJsonOrEmpty(currentPlayback.payload);
                long currentIntent = current2.optLong("intentAt");
                // Only overwrite the playback presentation with a newer or equal intent
                if (currentIntent <= intentAt && (currentIntent != intentAt || current2.optLong("version") <= change.version)) {
                    JSONObject value = new JSONObject();
                    putValue(value, "mediaType", media.mediaType);
                    putValue(value, "tmdbId", media.tmdbId);
                    putValue(value, "imdbId", media.imdbId);
                    putValue(value, "season", media.season);
                    putValue(value, "episode", media.episode);
                    putValue(value, "progress", change.progress);
                    putValue(value, "remove", change.remove);
                    putValue(value, "intentAt", intentAt);
                    putValue(value, "version", entry.bindingId);
                    putValue(value, "deliveredRevision", preferences.getLong(configSnapshot.describe().concat(":delivered"), 0L));
                    PrivaViaSnapshotEntity snapshot = new PrivaViaSnapshotEntity();
                    snapshot.id = configSnapshot.maxSize;
                    snapshot.type = (String) configSnapshot.store;
                    snapshot.userId = configSnapshot.currentSize;
                    snapshot.key = key;
                    snapshot.generation = System.currentTimeMillis();
                    snapshot.payload = value.toString();
                    repository.getDao().upsertSnapshot(snapshot);
                    // Reconciliation is called only when the playback snapshot was replaced.
                    WaveUtils.reconcilePlaybackSync(repository, configSnapshot);
                }
            }
            if ("watchlist".equals(item.optString("action"))) saveSnapshot(configSnapshot, "report:watchlist:" + entry.query, item);
            // For clears and watched syncs, the resume snapshot keeps the report with the latest
            // intentAt, and an equal intentAt overwrites.
            if (entry.contentType.equals("/scrobble/clear") || entry.contentType.startsWith("/sync/watched")) {
                MediaId id = JsonUtil.readMediaId(parseJson(entry.body));
                JSONObject body = parseJson(entry.body);
                putValue(item, "intentAt", PrivaViaOutboxWorker.findWatchedAt(entry.createdAt, body));
                if (id != null) {
                    String key = "report:resume:".concat(id.key());
                    JSONObject current2 = loadSnapshot(configSnapshot, key);
                    if (current2.optLong("intentAt") <= item.optLong("intentAt")) saveSnapshot(configSnapshot, key, item);
                }
            }
        }
        refreshItemReport(configSnapshot, state, item);
        // Terminal results are saved under the done key and the pending key is passed to
        // updateBindingField. Other results refresh the pending key.
        saveSnapshot(configSnapshot, terminal ? androidx.media3.exoplayer.hls.InflateAndConcat.concat("report:done:", entry.bindingId) : pendingReportKey(entry.bindingId), item);
        if (terminal) repository.getDao().updateBindingField(configSnapshot.maxSize, configSnapshot.currentSize, (String) configSnapshot.store, pendingReportKey(entry.bindingId));
        // The root is saved after the item, carrying this item's count changes.
        saveSnapshot(configSnapshot, "report:state", state);
        repository.getDao().deleteBindings(configSnapshot.maxSize, configSnapshot.currentSize, (String) configSnapshot.store);
    }

    public final JSONObject loadSnapshot(LatencyCache config, String key) {
        // The same key under another config's maxSize, currentSize or store is a separate row. A
        // missing row reads as an empty object.
        PrivaViaSnapshotEntity entry = store.getDao().findSnapshotEntry(config.maxSize, config.currentSize, (String) config.store, key);
        return entry == null ? new JSONObject() : parseJson(entry.payload);
    }

    public final void saveSnapshot(LatencyCache config, String key, JSONObject value) {
        PrivaViaSnapshotEntity item = new PrivaViaSnapshotEntity();
        item.id = config.maxSize;
        item.type = (String) config.store;
        item.userId = config.currentSize;
        item.key = key;
        // The caller's object is modified: its updatedAt gets the same timestamp as the row's
        // generation.
        long generation = System.currentTimeMillis();
        item.generation = generation;
        putValue(value, "updatedAt", generation);
        item.payload = value.toString();
        store.getDao().upsertSnapshot(item);
    }
}
