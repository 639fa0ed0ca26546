package app.privavia.sync;

import android.os.Looper;

import app.core.DatabaseLocks;
import app.dao.AppDaoImpl;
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
    public static final AtomicLong actionIdSequence = new AtomicLong(System.currentTimeMillis());
    public static final ConcurrentHashMap<Long, Object> accountLocks = new ConcurrentHashMap<>();
    public final PrivaViaRepository client;

    public PrivaViaOutboxWorker(PrivaViaRepository repository) {
        client = repository;
    }

    public PrivaViaOutboxEntity enqueueAction(LatencyCache session, String displayTitle, String httpMethod, String contentType, JSONObject body, String actionType, String explicitFingerprint) {
        client.checkSession(session);
        // The title must be 1 to 512 characters. The path must start with "/", contain no "..",
        // and avoid /oauth/ and /api/. The body is limited to 122,880 characters.
        if (displayTitle.isEmpty() || displayTitle.length() > 512
                || !contentType.startsWith("/")
                || contentType.contains("..")
                || contentType.startsWith("/oauth/")
                || contentType.startsWith("/api/")
                || body.toString().length() > 120 * 1024) {
            StalkerCallbackHandler.throwFailure("invalid_action");
            return null;
        }
        // Storing the action (its outbox row, the acceptance check and the revision bumps) is set apart
        // in PrivaViaOutboxWorkerUnbuiltKinds: no action is stored, so none is returned.
        return null;
    }

    public void flushOutbox(LatencyCache session) throws PrivaViaException {
        // Flushes for the same maxSize run one at a time. Lock objects are never removed from the
        // map.
        synchronized (accountLocks.computeIfAbsent(session.maxSize, id -> new Object())) {
            client.checkSession(session);
            client.requirePremium();
            client.checkAvailable(false);
            // Sending the stored actions is set apart in PrivaViaOutboxWorkerUnbuiltKinds.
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

    public boolean isAlreadyConfirmed(LatencyCache session, PrivaViaOutboxEntity action) throws JSONException, PrivaViaException {
        String endpoint = action.contentType;
        // Only watched and scrobble actions can be confirmed. Anything else reports false.
        if (!(endpoint.startsWith("/sync/watched?") || endpoint.startsWith("/scrobble/"))) return false;
        JSONObject payload = new JSONObject(action.body);
        // Confirmation needs a completely loaded watched snapshot.
        MediaId ids = JsonUtil.extractMediaId(payload);
        if (ids == null) return false;
        JSONObject snapshot = new PageLoader(client).load(session, "/sync/watched");
        // A partly loaded history cannot show that an entry is absent, so it never confirms.
        if (!snapshot.optBoolean("_complete")) return false;
        PlaybackEntry item = JsonUtil.findEntry(JsonUtil.indexEntries(JsonUtil.watchedEntries(snapshot)), ids);
        // This allows 2,000 ms of slack before the action was created.
        long requestedAt = action.createdAt - 2_000L;
        if (endpoint.startsWith("/sync/watched?")) {
            // The payload's watched_at is used when present; otherwise the slackened creation time
            // is used.
            long watchedAt = findWatchedAt(requestedAt, payload);
            return item != null && item.updatedAt >= watchedAt;
        }
        if (!ValueChecks.isNumber(payload.opt("progress"))) return false;
        double requestedProgress = payload.optDouble("progress");
        // Progress of 80 or more counts as watched. Only a start scrobble falls through to the
        // live check.
        if (requestedProgress >= 80) {
            if (item != null && item.updatedAt >= requestedAt) return true;
            if (!endpoint.endsWith("/start")) return false;
        }
        JSONObject playback = JsonUtil.playbackEntries((JSONObject) client.callApi(
                session, "GET", endpoint.endsWith("/start") ? "/sync/now-playing" : "/sync/playback", null).purchase);
        PlaybackEntry live = JsonUtil.findEntry(JsonUtil.indexEntries(playback), ids);
        // Progress must match within one point, so 79.5 against a requested 80 matches.
        return live != null && live.updatedAt >= requestedAt
                && Math.abs(live.progress - payload.optDouble("progress", 0)) < 1;
    }

    /**
     * The search is depth-first and returns the first positive watched_at found. Only the top call
     * returns the caller's fallback.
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
