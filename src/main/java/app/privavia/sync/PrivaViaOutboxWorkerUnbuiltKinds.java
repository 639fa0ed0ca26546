// Parts of PrivaViaOutboxWorker that cannot compile here: they read another version of
// PrivaViaRepository.runInDatabase, whose work takes two arguments (a state store with saveOutboxAction,
// containsOutboxAction and markOutboxConfirmed, and an outbox store with insert, delete, activeSnapshot and
// markAttempted), and app.json.JsonValues; none of them exists in the tree (runInDatabase takes a Runnable).
// Set apart as they are, out of the build: enqueueAction's storing of the action, and flushOutbox's reading
// and sending of the stored actions.
package app.privavia.sync;

import android.os.Looper;

import app.core.DatabaseLocks;
import app.dao.AppDaoImpl;
import app.json.JsonValues;
import json.ValueChecks;
import app.onboarding.callbacks.LatencyCache;
import app.wave.util.WaveUtils;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import v4.JsonUtil;

import java.util.List;

import org.json.JSONObject;

final class PrivaViaOutboxWorkerUnbuiltKinds {
    public PrivaViaRepository client;

    /** enqueueAction, after the title/path/body checks. */
    PrivaViaOutboxEntity storeAction(LatencyCache session, String displayTitle, String httpMethod, String contentType, JSONObject body, String actionType, String explicitFingerprint) {
        PrivaViaOutboxEntity entity = new PrivaViaOutboxEntity();
        entity.id = session.maxSize;
        entity.path = (String) session.store;
        entity.userId = session.currentSize;
        entity.query = displayTitle;
        entity.method = httpMethod;
        entity.contentType = contentType;
        entity.body = body.toString();
        // Ids continue from the clock reading taken at class load and are unique within the
        // process.
        entity.bindingId = actionIdSequence.incrementAndGet();
        entity.createdAt = System.currentTimeMillis();

        String fingerprint = explicitFingerprint;
        if (fingerprint == null) {
            fingerprint = "";
            // The fingerprint is looked up only off the main thread. On the main thread, or when
            // the lookup fails or finds no ids, it stays "".
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MediaId ids = JsonUtil.extractMediaId(body);
                if (ids != null) {
                    MediaId lightweight = new MediaId(ids.mediaType, ids.tmdbId, ids.imdbId, null, null, 0L, 0L);
                    try {
                        fingerprint = (String) PrivaViaRepository.runLocked(() -> client.loadAuthFingerprint(session, ids, lightweight));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        String resolvedFingerprint = fingerprint;
        boolean[] hasWatchlistData = new boolean[]{true};
        // The entity is inserted only when saveOutboxAction accepts it. A rejected action causes
        // no revision bump and returns null.
        client.runInDatabase(session, (p, q) -> {
            hasWatchlistData[0] = p.saveOutboxAction(session, actionType, resolvedFingerprint);
            if (hasWatchlistData[0]) {
                q.insert(session, entity);
            }
        });
        if (hasWatchlistData[0] && ("/watchlist/items/add".equals(contentType) || "/watchlist/items/remove".equals(contentType))) {
            client.bumpWatchlistRevision(session, entity.bindingId);
        }
        if (hasWatchlistData[0] && WaveUtils.isScrobbleEndpoint(contentType)) {
            client.bumpPlaybackRevision(session);
        }
        client.updatePending(session);
        return hasWatchlistData[0] ? entity : null;
    }

    /** flushOutbox, inside the per-account lock, after checkSession, requirePremium and checkAvailable. */
    void sendActions(LatencyCache session) throws PrivaViaException {
            List<PrivaViaOutboxEntity> actions;
            // The read lock is not waited for. It is held only while the snapshot list is read,
            // not during network calls.
            if (!DatabaseLocks.tryAcquireReadLock()) throw new PrivaViaException("database_busy");
            try {
                actions = client.getDao().findOutbox(session.maxSize, session.currentSize, (String) session.store);
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            for (PrivaViaOutboxEntity action : actions) {
                client.checkSession(session);
                if (action.generation > System.currentTimeMillis()) continue;
                boolean hasStartedResponse = false;
                boolean pendingStart = false;
                JSONObject payload = null;
                try {
                    boolean[] authorized = new boolean[]{false};
                    // An action whose snapshot is no longer contained is skipped, and it is
                    // neither deleted nor counted as an attempt.
                    client.runInDatabase(session, (p, q) -> authorized[0] = p.containsOutboxAction(session, q.activeSnapshot(session, action.contentType, action.method, action.query)));
                    if (!authorized[0]) continue;
                    payload = new JSONObject(action.body);
                    // Only a scrobble start with numeric progress of at least 80 counts as
                    // pendingStart.
                    pendingStart = "/scrobble/start".equals(action.contentType)
                            && ValueChecks.isNumber(payload.opt("progress"))
                            && payload.optDouble("progress") >= 80.0;
                    String[] responseStatus = new String[]{"confirmed"};
                    // A sent action that is not direct is never posted again. It is only checked
                    // against the remote state, and a failed check throws the terminal
                    // action_confirmation_required.
                    if (action.sent && !isDirectAction(action)) {
                        if (!isAlreadyConfirmed(session, action)) throw new PrivaViaException("action_confirmation_required");
                    } else {
                        JSONObject response = (JSONObject) client.callApi(session, action.method, action.contentType, payload).purchase;
                        // This is set only after callApi returns. A later failure keeps the action
                        // and still marks the session delivered.
                        hasStartedResponse = true;
                        responseStatus[0] = JsonValues.resultStatus(response, action.contentType, action.method);
                    }
                    ((AppDaoImpl) client.eventSink).markSessionDelivered(session, action.contentType, pendingStart);
                    String snapshotId = responseStatus[0];
                    PrivaViaOutboxEntity confirmedAction = action;
                    client.runInDatabase(session, (p, q) -> {
                        q.delete(session, confirmedAction);
                        p.markOutboxConfirmed(session, snapshotId);
                    });
                    if (WaveUtils.isScrobbleEndpoint(action.contentType)) client.bumpPlaybackRevision(session);
                } catch (Exception e) {
                    client.checkSession(session);
                    if (hasStartedResponse) ((AppDaoImpl) client.eventSink).markSessionDelivered(session, action.contentType, pendingStart);
                    PrivaViaException error = (e instanceof PrivaViaException) ? (PrivaViaException) e : new PrivaViaException("privavia_error");
                    // Once sent, retryable or answered, the action is kept rather than dropped on
                    // failure.
                    boolean retain = action.sent || error.retryable || hasStartedResponse;
                    boolean terminal = "action_confirmation_required".equals(error.code)
                            || error.httpStatus == 400 || error.httpStatus == 403 || error.httpStatus == 404 || error.httpStatus == 422;
                    // Exponential backoff capped at six hours, never sooner than the server's retry hint
                    long backoff = Math.min(6L * 60 * 60 * 1000, 30_000L << Math.min(9, action.attempts));
                    // Terminal failures get Long.MAX_VALUE as their next retry. Otherwise a server
                    // retry hint longer than the backoff wins.
                    long nextRetry = terminal ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(error.retryAfterMillis, backoff);
                    client.runInDatabase(session, (p, q) -> q.markAttempted(session, action, error, nextRetry, retain, terminal));
                    if (WaveUtils.isScrobbleEndpoint(action.contentType)) client.bumpPlaybackRevision(session);
                    client.setError(session, error.code);
                    // These statuses stop the rest of the batch. Any other failure moves on to the
                    // next action.
                    if (error.httpStatus == 401 || error.httpStatus == 429 || error.httpStatus == 503 || error.httpStatus == 0) break;
                }
            }
    }
}
