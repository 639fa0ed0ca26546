/*
 * Queues outgoing account actions as outbox entities and later sends them to the remote API, one
 * account key at a time. enqueueAction validates the request, fills an entity from the session,
 * may derive a fingerprint, and hands the entity to a database task that decides whether it is
 * stored; accepted watchlist or scrobble actions bump revision counters. flushOutbox holds a
 * per-account monitor, reads the outbox under a database read lock, and for each action either
 * sends it or, for an already-sent action, checks the remote state before recording the result.
 * Failures are recorded with a retry time from exponential backoff, and some HTTP statuses end the
 * pass early.
 */
package app.privavia.sync;

import android.os.Looper;

import app.core.DatabaseLocks;
import app.dao.AppDaoImpl;
import app.cache2.BackgroundTask;
import app.epg3.DispatchTask;
import app.json.JsonValues;
import json.ValueChecks;
import app.onboarding.callbacks.LatencyCache;
import paging.PageLoader;
import app.wave.util.WaveUtils;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import stalker.StalkerCallbackHandler;

import v4.JsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivaViaOutboxWorker {
    /**
     * Shared by all workers; each incrementAndGet yields a value greater than any earlier one in
     * this process, counting up from the clock reading at class load. It supplies the entity's
     * bindingId.
     */
    public static final AtomicLong actionIdSequence = new AtomicLong(System.currentTimeMillis());
    /**
     * Holds one monitor object per session.maxSize, created on first use and kept; flushOutbox
     * synchronizes on it, so two flushes for the same key never overlap.
     */
    public static final ConcurrentHashMap<Long, Object> accountLocks = new ConcurrentHashMap<>();
    public final PrivaViaRepository client;

    public PrivaViaOutboxWorker(PrivaViaRepository repository) {
        client = repository;
    }

    /**
     * Returns the stored entity, or null when validation or the queueing task rejects the action.
     * A null explicitFingerprint asks the method to derive one.
     */
    public PrivaViaOutboxEntity enqueueAction(LatencyCache session, String displayTitle, String httpMethod, String contentType, JSONObject body, String actionType, String explicitFingerprint) {
        client.checkSession(session);
        // Rules: title of 1 to 512 chars; contentType, which is used as the request path, must
        // start with a slash, contain no double dot, and not fall under /oauth/ or /api/; the
        // serialized body is at most 122,880 chars.
        if (displayTitle.isEmpty() || displayTitle.length() > 512
                || !contentType.startsWith("/")
                || contentType.contains("..")
                || contentType.startsWith("/oauth/")
                || contentType.startsWith("/api/")
                || body.toString().length() > 120 * 1024) {
            StalkerCallbackHandler.throwFailure("invalid_action");
            // Only reached if throwFailure returns; nothing is queued in that case.
            return null;
        }
        PrivaViaOutboxEntity entity = new PrivaViaOutboxEntity();
        entity.id = session.maxSize;
        entity.path = (String) session.store;
        entity.userId = session.currentSize;
        entity.query = displayTitle;
        entity.method = httpMethod;
        entity.contentType = contentType;
        entity.body = body.toString();
        // The watchlist revision bump later receives this value, so each queued action carries a
        // distinct one.
        entity.bindingId = actionIdSequence.incrementAndGet();
        entity.createdAt = System.currentTimeMillis();

        String fingerprint = explicitFingerprint;
        if (fingerprint == null) {
            fingerprint = "";
            // The lookup runs only off the main looper; on the main thread, when no media id can
            // be extracted from the body, or when the locked load throws, the fingerprint stays
            // empty.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MediaId ids = JsonUtil.extractMediaId(body);
                if (ids != null) {
                    // Keeps only the media type and the tmdb and imdb ids; the remaining fields
                    // are null or zero.
                    MediaId lightweight = new MediaId(ids.mediaType, ids.tmdbId, ids.imdbId, null, null, 0L, 0L);
                    try {
                        fingerprint = (String) PrivaViaRepository.runLocked(() -> client.loadAuthFingerprint(session, ids, lightweight));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        String resolvedFingerprint = fingerprint;
        // Starts true and goes to the task as a one-element array so the task can report
        // acceptance back; the revision bumps and the return value all read it afterwards.
        boolean[] hasWatchlistData = new boolean[]{true};
        // The entity is inserted only when the queueing step (BackgroundTask) accepts it: an
        // import's action waits while one is stored under its key. A rejected action causes no
        // revision bump and returns null.
        client.runInDatabase(session, new BackgroundTask(this, session, displayTitle, actionType, hasWatchlistData, entity, resolvedFingerprint, 3));
        if (hasWatchlistData[0] && ("/watchlist/items/add".equals(contentType) || "/watchlist/items/remove".equals(contentType))) {
            client.bumpWatchlistRevision(session, entity.bindingId);
        }
        if (hasWatchlistData[0] && WaveUtils.isScrobbleEndpoint(contentType)) {
            client.bumpPlaybackRevision(session);
        }
        // Runs on both outcomes, so the pending state is updated even after a rejection.
        client.updatePending(session);
        return hasWatchlistData[0] ? entity : null;
    }

    /**
     * Fails at once with database_busy instead of waiting when the read lock is unavailable; the
     * session, premium and availability checks before it can also abort the pass.
     */
    public void flushOutbox(LatencyCache session) throws PrivaViaException {
        synchronized (accountLocks.computeIfAbsent(session.maxSize, id -> new Object())) {
            client.checkSession(session);
            client.requirePremium();
            client.checkAvailable(false);
            List<PrivaViaOutboxEntity> actions;
            if (!DatabaseLocks.tryAcquireReadLock()) throw new PrivaViaException("database_busy");
            try {
                actions = client.getDao().findOutbox(session.maxSize, session.currentSize, (String) session.store);
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            // The session is rechecked for every action because sending can take long and the
            // session may change in between.
            for (PrivaViaOutboxEntity action : actions) {
                client.checkSession(session);
                // An action whose generation time lies in the future is not due yet and waits for
                // a later pass.
                if (action.generation > System.currentTimeMillis()) continue;
                boolean hasStartedResponse = false;
                boolean pendingStart = false;
                JSONObject payload = null;
                try {
                    boolean[] authorized = new boolean[]{false};
                    // An action no longer stored as it was read is skipped, and it is neither
                    // deleted nor counted as an attempt; a stored one is marked in flight.
                    client.runInDatabase(session, new DispatchTask(10, this, session, action, authorized));
                    if (!authorized[0]) continue;
                    payload = new JSONObject(action.body);
                    // Flags a start scrobble at 80 percent or more; progress 85 gives true, 79.9
                    // gives false. The flag is passed along when delivery is recorded.
                    pendingStart = "/scrobble/start".equals(action.contentType)
                            && ValueChecks.isNumber(payload.opt("progress"))
                            && payload.optDouble("progress") >= 80.0;
                    String[] responseStatus = new String[]{"confirmed"};
                    // An action sent once before is not resent unless isDirectAction allows it;
                    // the remote state must instead prove it arrived, or it fails with
                    // action_confirmation_required, which counts as terminal. On that path the
                    // status stays confirmed.
                    if (action.sent && !isDirectAction(action)) {
                        if (!isAlreadyConfirmed(session, action)) throw new PrivaViaException("action_confirmation_required");
                    } else {
                        JSONObject response = (JSONObject) client.callApi(session, action.method, action.contentType, payload).purchase;
                        // Set only after callApi returns, so a failure in resultStatus or later
                        // still counts as a received response in the catch block.
                        hasStartedResponse = true;
                        responseStatus[0] = JsonValues.resultStatus(response, action.contentType, action.method);
                    }
                    ((AppDaoImpl) client.eventSink).markSessionDelivered(session, action.contentType, pendingStart);
                    String snapshotId = responseStatus[0];
                    PrivaViaOutboxEntity confirmedAction = action;
                    // Records the outcome together with the status derived above.
                    client.runInDatabase(session, new DispatchTask(11, this, session, snapshotId, confirmedAction));
                    if (WaveUtils.isScrobbleEndpoint(action.contentType)) client.bumpPlaybackRevision(session);
                } catch (Exception e) {
                    client.checkSession(session);
                    // Delivery is recorded here too when a response had already arrived, matching
                    // the success path.
                    if (hasStartedResponse) ((AppDaoImpl) client.eventSink).markSessionDelivered(session, action.contentType, pendingStart);
                    PrivaViaException error = (e instanceof PrivaViaException) ? (PrivaViaException) e : new PrivaViaException("privavia_error");
                    // The action is kept when it was already sent, when the error is retryable, or
                    // when a response arrived.
                    boolean retain = action.sent || error.retryable || hasStartedResponse;
                    boolean terminal = "action_confirmation_required".equals(error.code)
                            || error.httpStatus == 400 || error.httpStatus == 403 || error.httpStatus == 404 || error.httpStatus == 422;
                    // Exponential backoff capped at six hours, never sooner than the server's retry hint
                    long backoff = Math.min(6L * 60 * 60 * 1000, 30_000L << Math.min(9, action.attempts));
                    // Terminal errors get Long.MAX_VALUE, so no retry time is set; otherwise a
                    // retryAfterMillis of 60,000 against a backoff of 30,000 yields now plus
                    // 60,000.
                    long nextRetry = terminal ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(error.retryAfterMillis, backoff);
                    client.runInDatabase(session, new OutboxUpdateTask(this, session, action, error, nextRetry, retain, terminal));
                    if (WaveUtils.isScrobbleEndpoint(action.contentType)) client.bumpPlaybackRevision(session);
                    client.setError(session, error.code);
                    // These statuses end the whole pass and leave later actions for the next
                    // flush; any other error moves on to the next action.
                    if (error.httpStatus == 401 || error.httpStatus == 429 || error.httpStatus == 503 || error.httpStatus == 0) break;
                }
            }
            // Reached both after the loop finishes and after a break.
            client.updatePending(session);
            ((AppDaoImpl) client.eventSink).scheduleRefresh(session);
        }
    }

    // --- Outbox confirmation helpers ---

    public static boolean isDirectAction(PrivaViaOutboxEntity action) {
        // Actions that are resent directly, without first confirming the remote state.
        return "PUT".equals(action.method) || "DELETE".equals(action.method)
                || action.contentType.endsWith("/remove")
                || action.contentType.equals("/sync/ratings")
                || action.contentType.equals("/watchlist/items/add")
                || action.contentType.equals("/scrobble/clear")
                || action.contentType.matches("/lists/[0-9]+/items/add");
    }

    /**
     * Returns true only when remote data shows the action took effect. Watched actions compare the
     * snapshot entry's updatedAt with the body's watched_at. Scrobbles at 80 percent or more
     * accept a snapshot entry updated since the request; below that, or for a start still
     * unconfirmed, the live now-playing or playback entry must match in time and progress.
     */
    public boolean isAlreadyConfirmed(LatencyCache session, PrivaViaOutboxEntity action) throws JSONException, PrivaViaException {
        String endpoint = action.contentType;
        // Other endpoints can never be confirmed, so a sent, non-direct action on them ends
        // terminally.
        if (!(endpoint.startsWith("/sync/watched?") || endpoint.startsWith("/scrobble/"))) return false;
        JSONObject payload = new JSONObject(action.body);
        // Confirmation needs a completely loaded watched snapshot.
        MediaId ids = JsonUtil.extractMediaId(payload);
        if (ids == null) return false;
        JSONObject snapshot = new PageLoader(client).load(session, "/sync/watched");
        // An incomplete snapshot could lack the entry, so it never confirms anything.
        if (!snapshot.optBoolean("_complete")) return false;
        PlaybackEntry item = JsonUtil.findEntry(JsonUtil.indexEntries(JsonUtil.watchedEntries(snapshot)), ids);
        // Accepts entries stamped up to two seconds before the action was created; createdAt
        // 10,000 gives 8,000.
        long requestedAt = action.createdAt - 2_000L;
        if (endpoint.startsWith("/sync/watched?")) {
            // Falls back to requestedAt when the body holds no positive watched_at.
            long watchedAt = findWatchedAt(requestedAt, payload);
            return item != null && item.updatedAt >= watchedAt;
        }
        if (!ValueChecks.isNumber(payload.opt("progress"))) return false;
        double requestedProgress = payload.optDouble("progress");
        if (requestedProgress >= 80) {
            if (item != null && item.updatedAt >= requestedAt) return true;
            // At 80 percent or more, only a start scrobble goes on to the live check.
            if (!endpoint.endsWith("/start")) return false;
        }
        JSONObject playback = JsonUtil.playbackEntries((JSONObject) client.callApi(
                session, "GET", endpoint.endsWith("/start") ? "/sync/now-playing" : "/sync/playback", null).purchase);
        PlaybackEntry live = JsonUtil.findEntry(JsonUtil.indexEntries(playback), ids);
        // Progress must match within one point: a requested 42.5 with live 42.0 confirms, live
        // 43.6 does not.
        return live != null && live.updatedAt >= requestedAt
                && Math.abs(live.progress - payload.optDouble("progress", 0)) < 1;
    }

    /**
     * Searches depth-first for the first positive watched_at: an object's own field wins, then its
     * values in key iteration order, then array elements by index. Nested calls pass 0, so
     * fallback comes back only from the top call. A body whose movies array holds an object with
     * watched_at yields that timestamp.
     */
    public static long findWatchedAt(long fallback, Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            long watchedAt = JsonUtil.parseTimestamp(object.optString("watched_at", ""));
            if (watchedAt > 0) return watchedAt;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                long found = findWatchedAt(0, object.opt(keys.next()));
                if (found > 0) return found;
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int index = 0; index < array.length(); index++) {
                long found = findWatchedAt(0, array.opt(index));
                if (found > 0) return found;
            }
        }
        return fallback;
    }

}
