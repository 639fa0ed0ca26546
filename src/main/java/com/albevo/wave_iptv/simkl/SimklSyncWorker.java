/*
 * WorkManager worker that syncs one user's account, chosen by the user_id input, through
 * SyncManager and then schedules its own next run. enqueueSync creates unique work that needs a
 * network connection, keyed by user and generation, with a delay and 30-second exponential
 * backoff; forceSync is the immediate entry point. Each run first checks that the account is
 * connected, not disconnecting, the proxy is configured and its input generation still matches. It
 * then optionally runs a full pull, always calls syncAsync, and requeues at the earliest pending
 * retry or pull time.
 */
package com.albevo.wave_iptv.simkl;

import android.content.Context;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.StreamKey;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.concurrent.TimeUnit;

import app.core.DatabaseLocks;
import app.core.PlaylistCloner;
import app.dao.SyncApiException;
import app.dao.SessionUpdateHelper;
import app.dao.SimklDeviceCodeState;
import app.dao.SyncManager;

public final class SimklSyncWorker extends Worker {
    public SimklSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Data input = getInputData();
        int attempt = getRunAttemptCount();
        // Falls back to -1 when the input lacks a user id, and that value is passed on to
        // loadSyncState.
        long userId = input.getLong("user_id", -1);
        SyncManager sync = SyncManager.getInstance(getApplicationContext());
        SimklDeviceCodeState state = sync.loadSyncState(userId);
        long currentLastSync = state.lastSyncMillis;
        // Work carries the generation read when it was enqueued; if the stored generation has
        // since changed, this run belongs to an earlier one and ends as success, so WorkManager
        // neither retries it nor marks it failed.
        if (!state.connected || state.disconnecting || !PlaylistCloner.isProxyConfigured() || state.generation != input.getLong("generation", -1)
        ) {
            return Result.success();
        }
        try {
            long now = System.currentTimeMillis();
            // A pull is due when one is needed and the last sync is unset, in the future, or at
            // least 60 s old; for example, a sync 45 s ago is not due but one 61 s ago is.
            boolean due = sync.needsAutomaticSync(sync.sessionById(userId))
                    && (currentLastSync <= 0 || now < currentLastSync
                    || now - currentLastSync >= 60000L);
            // A stale state forces a pull once 15 minutes (900000 ms) have passed since the last
            // sync, whether or not it is due.
            boolean backstop = state.stale && System.currentTimeMillis() - currentLastSync >= 900000L;
            // A failed pull is held instead of thrown so syncAsync below still runs; it decides
            // the result afterwards.
            Exception pullFailure = null;
            if (backstop || due || sync.hasPendingPull(sync.sessionById(userId))) {
                try {
                    // Waits up to 8 minutes; a timeout is caught like any other pull failure.
                    sync.requestFullSync(userId, false).get(8L, TimeUnit.MINUTES);
                } catch (Exception ex) {
                    pullFailure = ex;
                }
            }
            // A failure here is not caught locally and reaches the outer handler.
            sync.syncAsync(userId).get(8L, TimeUnit.MINUTES);
            StreamKey user = sync.sessionById(userId);
            // the next retry time is read while holding the database lock
            if (!DatabaseLocks.tryAcquireReadLock()) {
                throw new SyncApiException("database_busy");
            }
            Long retryAt;
            try {
                SimklDao dao = AppDatabase.getInstance(sync.context).simklDao();
                retryAt = dao.nextRetryAt(user.ownerId, user.position, user.source);
            } finally {
                // Released in finally so a failing query cannot keep the lock held.
                DatabaseLocks.releaseReadLock();
            }
            if (pullFailure != null) {
                // Run attempts count from 0, so attempts 0 to 5 retry after a failed pull and the
                // seventh run reports failure.
                return attempt < 6 ? new Result.Retry() : new Result.Failure();
            }
            if (sync.needsAutomaticSync(user)) {
                // The next pull waits at least 60 s after the reloaded last sync time, never
                // earlier than now; with the last sync 10 s ago it lands 50 s from now, and the
                // earlier of this and the stored retry time wins.
                long pullAt = Math.max(System.currentTimeMillis(),
                        sync.loadSyncState(userId).lastSyncMillis + 60000L);
                retryAt = retryAt != null ? Math.min(retryAt, pullAt) : pullAt;
            }
            if (retryAt != null || sync.hasPendingPull(user)) {
                // A later retry time saved in prefs under the label plus ":retry" pushes the run
                // back; for a retry due now+5 s and a saved one at now+30 s, the next run comes in
                // 30 s. A pending pull with no retry time uses now.
                long persistedRetryAt = sync.prefs.getLong(user.toLabel().concat(":retry"), 0);
                long nextAt = Math.max(retryAt != null ? retryAt : System.currentTimeMillis(), persistedRetryAt);
                // The delay is at least 1 s; since this run is still active under the same unique
                // name, APPEND_OR_REPLACE chains the new request after it.
                enqueueSync(ExistingWorkPolicy.APPEND_OR_REPLACE, userId,
                        Math.max(1000L, nextAt - System.currentTimeMillis()), getApplicationContext());
            }
            return Result.success();
        } catch (Exception ex) {
            String error = SyncApiException.errorCodeOf(ex);
            // These error codes end the run as success, so neither backoff nor failure follows.
            if ("session_changed".equals(error) || "not_connected".equals(error) || "premium_required".equals(error) || "http_401".equals(error) || "invalid_grant".equals(error) || "expired_token".equals(error) || "write_scope_required".equals(error) || "feature_disabled".equals(error) || "configuration_required".equals(error) || "reauthentication_required".equals(error)) {
                return Result.success();
            }
            // Other errors retry with backoff on attempts 0 to 7, and the ninth run reports
            // failure.
            return attempt < 8 ? new Result.Retry() : new Result.Failure();
        }
    }

    /**
     * Does nothing without the proxy, for a user id of 0 or below, or when simkl_auth has no
     * non-empty value under the id followed by ":account".
     */
    public static void forceSync(Context context, long userId) {
        if (!PlaylistCloner.isProxyConfigured()) return;
        if (userId <= 0) return;
        if (context.getApplicationContext().getSharedPreferences("simkl_auth", Context.MODE_PRIVATE).getString(userId + ":account", "").isEmpty())
            return;
        SyncManager sync = SyncManager.getInstance(context);
        try {
            // If either call throws SyncApiException, the request is dropped silently.
            sync.incrementAutomaticRequest(userId);
            // Zero delay, though the work still waits for a network connection.
            enqueueSync(ExistingWorkPolicy.APPEND_OR_REPLACE, userId, 0, context);
        } catch (SyncApiException ignore) {
        }
    }

    public static void enqueueSync(ExistingWorkPolicy policy, long userId, long delayMillis,
                                   Context context) {
        SessionUpdateHelper session = new SessionUpdateHelper(context, 0);
        // The same checks run here, so callers other than forceSync cannot queue work for an
        // account that is disconnected or disconnecting.
        if (!PlaylistCloner.isProxyConfigured() || !session.isConnected(userId) || session.isDisconnecting(userId))
            return;
        long generation = session.getGeneration(userId);
        // The generation ends the unique name and also goes into the input data: a new generation
        // starts its own work chain, and doWork compares the input value against the stored state.
        WorkManager.getInstance(context).enqueueUniqueWork(InflateAndConcat.startBuilder(userId, "simkl_sync_", "_").append(generation).toString(), policy, new OneTimeWorkRequest.Builder(SimklSyncWorker.class)
                .setInitialDelay(Math.max(0L, delayMillis), TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder()
                        .putLong("user_id", userId)
                        .putLong("generation", generation)
                        .build())
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .addTag(InflateAndConcat.concat("simkl_", userId))
                .build());
    }
}
