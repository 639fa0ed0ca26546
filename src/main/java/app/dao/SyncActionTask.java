/*
 * Runs one of two jobs, chosen by the constructor used. Mode 0 refreshes pins when the stored sync
 * state asks for it and returns the state reloaded afterwards. Mode 1 reads the key's due actions
 * under a read lock, then walks them once. For each action it may skip it, mark it synced, move it
 * to another status, or send it through SimklSyncQueue, with at most 12 sends per run. Failures
 * are sorted into short retry, backoff, auth or configuration stop (rethrown), or rejection. If
 * the loop finishes, the pending count and revision are updated and the reloaded state is
 * returned.
 */
package app.dao;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.epg3.ThrowHelper;

import app.core.DatabaseLocks;

import app.sync.SyncImporter;

import app.ui.StreamKey;

import app.util.ArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncActionTask implements SyncJob {
    public final int mode;
    public final SyncManager store;
    public final long rowId;
    public final StreamKey syncKey;

    /**
     * Taking rowId before syncKey selects mode 0. The other constructor takes the same types in
     * the opposite order and selects mode 1.
     */
    public SyncActionTask(SyncManager store, long rowId, StreamKey syncKey) {
        this.mode = 0;
        this.store = store;
        this.rowId = rowId;
        this.syncKey = syncKey;
    }

    public SyncActionTask(SyncManager store, StreamKey syncKey, long rowId) {
        this.mode = 1;
        this.store = store;
        this.syncKey = syncKey;
        this.rowId = rowId;
    }

    @Override
    public Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        if (mode == 0) {
            // The state is loaded a second time for the return value, after the refresh and the
            // session check, so the caller sees the refreshed row.
            if (store.loadSyncState(rowId).needsRefresh) {
                store.refreshPins(syncKey, true);
            }
            store.checkSession(syncKey);
            return store.loadSyncState(rowId);
        }
        SimklSyncQueue queue = new SimklSyncQueue(store);
        store.ensureReady();
        store.checkSession(syncKey);
        SyncImporter importer = (SyncImporter) store.generation;
        if (!DatabaseLocks.tryAcquireReadLock()) {
            // fails the run while the database is held elsewhere
            ThrowHelper.throwFailure("database_busy");
            return null;
        }
        ArrayList<SimklAction> actions;
        try {
            // The read lock covers only this query and is released in finally even if the query
            // throws, so the network sends below run without holding it.
            SimklDao dao = AppDatabase.getInstance(((SyncManager) importer.delegate).context).simklDao();
            actions = dao.queryActions(syncKey.ownerId, syncKey.position, System.currentTimeMillis(), syncKey.source);
        } finally {
            DatabaseLocks.releaseReadLock();
        }
        // imported limits the full sync for imported payloads to once per run. refreshed is
        // cleared after each successful send, so the next add, removal or verifying action syncs
        // again and sees the new remote state.
        boolean imported = false;
        boolean refreshed = false;
        int attempted = 0;
        for (SimklAction action : actions) {
            store.checkSession(syncKey);
            // at most 12 actions are sent per run
            if (attempted >= 12 || action.scheduledAt > System.currentTimeMillis()
                    || "rejected".equals(action.status) || "confirmation".equals(action.status) || "uncertain".equals(action.status)
                    || !queue.isDuplicatePause(syncKey, action)) {
                // Actions are skipped once 12 sends have been counted, when scheduled in the
                // future, when in rejected, confirmation or uncertain status, or when
                // isDuplicatePause returns false. Skipped actions don't use up the budget.
                continue;
            }
            JSONObject payload = new JSONObject(action.payloadJson);
            MediaRef ref = MediaRef.fromJson(payload.getJSONObject("media"));
            Integer season = ref.season;
            try {
                // The suffix is the text after the last underscore, for example "playback_start"
                // gives "start". A title with no underscore gives the whole title, because
                // lastIndexOf returns -1 and -1 + 1 is 0.
                String suffix = action.title.substring(action.title.lastIndexOf('_') + 1);
                long now = System.currentTimeMillis();
                // A start action created more than 30000 ms ago, or with createdAt later than now,
                // is passed to ActionUpdateTask mode 0 through runInDatabase and not sent. For
                // example, an action created 45000 ms ago goes this way because 45000 > 30000.
                if ("start".equals(suffix) && (now < action.createdAt
                        || now - action.createdAt > 30000L)) {
                    importer.runInDatabase(
                            syncKey,
                            new ActionUpdateTask(syncKey, action, 0));
                    continue;
                }
                boolean removalAction = "watchlist_remove".equals(action.title) || "unwatched".equals(action.title);
                boolean verifying = "verifying".equals(action.status);
                // The first imported payload sets both flags, so a later add or removal in the
                // same run reuses that full sync.
                if (payload.optBoolean("imported") && !imported) {
                    store.runFullSync(syncKey);
                    refreshed = imported = true;
                }
                if ((removalAction || verifying || "watchlist_add".equals(action.title)) && !refreshed) {
                    store.runFullSync(syncKey);
                    refreshed = true;
                }
                JSONObject exact = ArrayUtils.findEntry(store, syncKey, ref);
                // An imported action whose media already counts as watched in the found entry is
                // marked synced without a send.
                if (payload.optBoolean("imported") && ArrayUtils.isWatched(exact, ref)) {
                    queue.markActionSynced(syncKey, action);
                    continue;
                }
                if (exact != null) {
                    MediaRef resolved = ArrayUtils.toMediaRef(exact);
                    // An anime entry whose ref has an empty simklId but a season throws here, and
                    // the catch below decides the action's status.
                    if ("anime".equals(resolved.type) && ref.simklId.isEmpty() && season != null)
                        throw new SyncApiException("anime_episode_mapping_required");
                }
                // A verifying action is never sent again here. It is either confirmed by the
                // checks below and marked synced, or moved to uncertain with
                // verification_required, which the skip filter then excludes on later runs.
                if (verifying) {
                    if (SimklSyncQueue.validateProgress(action.title, ref, exact) || queue.hasSamePausedTime(syncKey, action, ref, payload)) {
                        queue.markActionSynced(syncKey, action);
                        continue;
                    }
                    // A playback_remove counts as done when no playback entry matches the ref.
                    if ("playback_remove".equals(action.title)) {
                        boolean playbackPresent = false;
                        for (Object item : importer.listEntries(syncKey, "playback")) {
                            if (ArrayUtils.matchesMedia((JSONObject) item, ref)) {
                                playbackPresent = true;
                                break;
                            }
                        }
                        if (!playbackPresent) {
                            queue.markActionSynced(syncKey, action);
                            continue;
                        }
                    }
                    if ("playback_stop".equals(action.title)
                            && SimklSyncQueue.isCompleted(payload)
                            && ArrayUtils.isWatched(exact, ref)) {
                        queue.markActionSynced(syncKey, action);
                        continue;
                    }
                    queue.isValidTimestamp(
                            syncKey,
                            action,
                            "uncertain",
                            "verification_required",
                            0);
                    continue;
                }
                boolean movieRemoval = season == null
                        && ("watchlist_remove".equals(action.title) || "unwatched".equals(action.title));
                // An add, or a movie removal (no season), that the payload hasn't confirmed is
                // held in confirmation with history_protected if the entry has history. A movie
                // removal is also held if the media is still in playback.
                if ((movieRemoval || "watchlist_add".equals(action.title))
                        && !payload.optBoolean("confirmed")
                        && (ArrayUtils.hasHistory(exact)
                        || (movieRemoval
                        && ArrayUtils.containsMedia(importer
                                        .listEntries(syncKey, "playback"),
                                ref)))) {
                    queue.isValidTimestamp(syncKey,
                            action,
                            "confirmation",
                            "history_protected",
                            0);
                    continue;
                }
                // This is checked again because the full syncs above may have changed the result
                // since the filter at the top of the loop.
                if (!queue.isDuplicatePause(syncKey, action)) {
                    continue;
                }
                // A playback_start for which removeAction returns true is requeued with
                // previous_playback_pending and a 30000 ms delay.
                if ("playback_start".equals(action.title) && queue.removeAction(syncKey, action)) {
                    queue.isValidTimestamp(syncKey,
                            action,
                            "queued",
                            "previous_playback_pending",
                            30000L);
                    continue;
                }
                if (!queue.isValidTimestamp(syncKey, action, "verifying", "", 0)) {
                    continue;
                }
                // The count goes up before the send, so failed sends also count toward the limit
                // of 12.
                attempted++;
                // On success the action is marked synced and refreshed is cleared. On failure it
                // stays verifying with verification_required, so the next run takes the verifying
                // branch and doesn't resend it. Both paths bump the pull revision.
                if (queue.sync(syncKey, action, ref, payload)) {
                    queue.markActionSynced(syncKey, action);
                    store.bumpPullRevision(syncKey);
                    refreshed = false;
                } else {
                    queue.isValidTimestamp(syncKey, action, "verifying", "verification_required", 0);
                    store.bumpPullRevision(syncKey);
                }
            } catch (Exception error) {
                // Errors raised after the store stops being current for this key propagate
                // unchanged and end the run.
                if (!store.isCurrent(syncKey)) {
                    throw error;
                }
                SyncApiException api = error instanceof SyncApiException ? (SyncApiException) error : null;
                String code = SyncApiException.errorCodeOf(error);
                // A retryable error or a 409 is set to verifying with a 1000 ms delay, so it is
                // checked again rather than resent.
                if (api != null && (api.retryable || api.statusCode == 409)) {
                    queue.isValidTimestamp(syncKey,
                            action,
                            "verifying",
                            code,
                            1000L);
                    store.bumpPullRevision(syncKey);
                } else if (api != null
                        && (!"feature_disabled".equals(api.errorCode)
                        && !"configuration_required".equals(api.errorCode)
                        && (api.statusCode == 429
                        || api.statusCode >= 500
                        || "network_unavailable".equals(api.errorCode)
                        || "RATE_LIMIT".equals(api.errorCode)
                        || "rate_limit".equals(api.errorCode))
                        || "database_busy".equals(code))) {
                    // exponential backoff capped at one hour
                    long retryDelay = Math.max(api.retryAfterMillis,
                            Math.min(3600000L,
                                    30000L
                                            << Math.min(action.attempts,
                                                    6)));
                    // The delay is 30000 ms shifted left by attempts, with the shift capped at 6,
                    // unless retryAfterMillis is larger. For example, 2 attempts give 120000 ms,
                    // and 6 or more give 1920000 ms. This branch needs a SyncApiException,
                    // including when the code is database_busy.
                    queue.isValidTimestamp(syncKey, action, "queued", code, retryDelay);
                    // A rate limit stops the loop, which leaves the remaining actions for a later
                    // run. The pending count and revision are still updated after the loop.
                    if (api.statusCode == 429
                            || "RATE_LIMIT".equals(code)
                            || "rate_limit".equals(code)) {
                        break;
                    }
                } else if ("reauthentication_required".equals(code)
                        || "premium_required".equals(code)
                        || "feature_disabled".equals(code)
                        || "invalid_grant".equals(code)
                        || "expired_token".equals(code)
                        || "write_scope_required".equals(code)
                        || "configuration_required".equals(code)
                        || api != null && api.statusCode == 401) {
                    // Auth and configuration codes are requeued after 60000 ms and recorded, then
                    // rethrown. The rethrow skips the pending-count and revision updates after the
                    // loop.
                    queue.isValidTimestamp(syncKey, action, "queued", code, 60000L);
                    store.recordError(syncKey, code);
                    throw error;
                } else {
                    // Any other error rejects the action, and the skip filter excludes rejected
                    // actions from later runs.
                    queue.isValidTimestamp(syncKey, action, "rejected", code, 0);
                }
            }
        }
        queue.updatePendingCount(syncKey);
        store.bumpRevision(syncKey);
        return store.loadSyncState(rowId);
    }
}
