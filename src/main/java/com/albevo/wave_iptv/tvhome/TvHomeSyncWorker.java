/*
 * Runs a TV home sync job under a class-wide lock, so within the process only one job of this
 * class applies changes at a time. performSync first settles an optional expiry boundary from the
 * input data. It then builds a WatchNextRecord either from the input or from pending state in the
 * TvHomeSync preferences, and applyState publishes that record through ChannelSync and
 * WatchNextSync. When the account isn't ready, canRetry runs a cleanup pass and sets needsRetry.
 * Failures go through retryOrFail, which retries early attempts and later hands the input to
 * TvHomeSync.scheduleRecovery.
 */
package com.albevo.wave_iptv.tvhome;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.ChannelSync;

import stalker.StalkerUtils;

import account.PremiumManager;
import account.SessionManager;

import app.watchnext.TvHomeSync;
import app.watchnext.WatchNextRecord;
import app.watchnext.WatchNextSync;

public final class TvHomeSyncWorker extends Worker {
    /**
     * Static, so it serialises doWork across every instance of this worker in the process, not
     * just within one job.
     */
    public static final Object lock = new Object();

    /**
     * Set by canRetry and read after applyState fails, to decide whether pending content may be
     * restored instead of retrying.
     */
    public boolean needsRetry;

    public TvHomeSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        synchronized (lock) {
            return performSync();
        }
    }

    /**
     * Runs when the account isn't ready: a WatchNextSync.retryLater pass, then a
     * ChannelSync.syncChannels pass, returning whether both reported no error. If the worker is
     * stopped or the account becomes ready at any check, it returns false, and needsRetry is then
     * true unless the worker was stopped.
     */
    public final boolean canRetry() {
        if (!isStopped()) {
            Context context = getApplicationContext();
            if (!TvHomeSync.isAccountReady(context)) {
                boolean succeeded = false;
                try {
                    WatchNextSync watchNextSync = new WatchNextSync(context);
                    watchNextSync.retryLater(true);
                    // A thrown exception leaves succeeded false, but the channel pass below still
                    // runs.
                    succeeded = !watchNextSync.failed;
                } catch (Exception ignored) {
                }
                if (!isStopped() && !TvHomeSync.isAccountReady(context)) {
                    try {
                        ChannelSync channelSync = new ChannelSync(context);
                        channelSync.syncChannels(true);
                        if (channelSync.isError) {
                            succeeded = false;
                        }
                    } catch (Exception ignored) {
                        succeeded = false;
                    }
                    if (!isStopped() && TvHomeSync.isAccountReady(context)) {
                        needsRetry = true;
                        return false;
                    }
                    return succeeded;
                }
                needsRetry = !isStopped();
                return false;
            }
        }
        needsRetry = !isStopped();
        return false;
    }

    public final Result performSync() {
        if (isStopped()) {
            return Result.success();
        }
        Context context = getApplicationContext();
        long expectedExpiryEpoch = getInputData().getLong("expected_expiry_epoch_millis", -1L);
        // 1: no expiry boundary, 2: nothing more to do, 3: enforce expiry, 4: retry later
        int expiryOutcome;
        if (expectedExpiryEpoch == -1L) {
            expiryOutcome = 1;
        } else {
            Context appContext = context.getApplicationContext();
            boolean restorePending = TvHomeSync.getSyncPreferences(appContext)
                    .getBoolean("restored_content_pending", false);
            long scheduledExpiry;
            synchronized (TvHomeSync.expiryLock) {
                scheduledExpiry = appContext
                        .getSharedPreferences("tv_home_sync_state", Context.MODE_PRIVATE)
                        .getLong("expiry_epoch_millis", -1L);
            }
            // Outcome starts at retry, so every break out of the labelled block that doesn't set
            // it, such as a throwing getExpiry or a failed commit, ends in retryOrFail.
            expiryOutcome = 4;
            expiryCheck:
            {
                long remainingMillis;
                try {
                    remainingMillis = PremiumManager.getInstance(appContext)
                            .getExpiry();
                } catch (RuntimeException ignored) {
                    break expiryCheck;
                }
                // With time remaining and no restore pending, content held in content_pending is
                // restored; success ends the job, failure retries, and neither reaches
                // reconciliation.
                if (remainingMillis > 0L && !restorePending) {
                    boolean contentPending;
                    synchronized (TvHomeSync.stateLock) {
                        contentPending = appContext
                                .getSharedPreferences("tv_home_sync_state", Context.MODE_PRIVATE)
                                .getBoolean("content_pending", false);
                    }
                    if (contentPending) {
                        if (TvHomeSync.restorePendingContent(appContext)) {
                            expiryOutcome = 2;
                        }
                        break expiryCheck;
                    }
                }
                int reconciliation;
                if (restorePending) {
                    if (remainingMillis <= 0L) {
                        TvHomeSync.storeExpiredContentRequest(appContext);
                        expiryOutcome = 3;
                        break expiryCheck;
                    }
                    WatchNextRecord pendingRestore;
                    synchronized (TvHomeSync.stateLock) {
                        SharedPreferences store = appContext
                                .getSharedPreferences("tv_home_sync_state", Context.MODE_PRIVATE);
                        if (!store.getBoolean("content_pending", false)) {
                            // commit returns whether the write reached storage, which apply does
                            // not, and a false result retries the job.
                            if (!store.edit().remove("restored_content_pending").commit()) {
                                break expiryCheck;
                            }
                            pendingRestore = null;
                        } else {
                            pendingRestore = TvHomeSync.readPendingContent(store);
                        }
                    }
                    // Pending content is queued again and a recovery job is scheduled from it
                    // before reconciliation; if scheduling fails the job retries.
                    if (pendingRestore != null) {
                        TvHomeSync.enqueueSync(appContext, pendingRestore);
                        if (!TvHomeSync.scheduleRecovery(
                                appContext, TvHomeSync.buildSyncData(pendingRestore))) {
                            break expiryCheck;
                        }
                    }
                    reconciliation = TvHomeSync.reconcileExpiry(
                            appContext, scheduledExpiry);
                } else {
                    // A Long.MAX_VALUE reading is checked again under expiryLock. Only if it is
                    // still MAX_VALUE are the stored expiry keys cleared, the retry count reset
                    // and the job ended; any other second reading retries.
                    if (remainingMillis == Long.MAX_VALUE) {
                        synchronized (TvHomeSync.expiryLock) {
                            try {
                                remainingMillis = PremiumManager.getInstance(appContext)
                                        .getExpiry();
                            } catch (RuntimeException ignored) {
                                break expiryCheck;
                            }
                            if (remainingMillis != Long.MAX_VALUE) {
                                break expiryCheck;
                            }
                            appContext.getSharedPreferences("tv_home_sync_state", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("expiry_initialized", true)
                                    .remove("expiry_epoch_millis")
                                    .remove("expiry_reconciliation_pending")
                                    .apply();
                            TvHomeSync.expiryRetryCount = 0;
                            expiryOutcome = 2;
                            break expiryCheck;
                        }
                    }
                    if (remainingMillis <= 0L) {
                        TvHomeSync.storeExpiredContentRequest(appContext);
                        expiryOutcome = 3;
                        break expiryCheck;
                    }
                    reconciliation = TvHomeSync.reconcileExpiry(
                            appContext, scheduledExpiry);
                }
                // Reconciliation code 2 enforces expiry, 3 and 4 end the job, and any other code
                // leaves the outcome at retry.
                if (reconciliation == 2) {
                    TvHomeSync.storeExpiredContentRequest(appContext);
                    expiryOutcome = 3;
                } else if (reconciliation == 3 || reconciliation == 4) {
                    expiryOutcome = 2;
                }
            }
        }
        if (expiryOutcome == 2) {
            return Result.success();
        }
        if (expiryOutcome == 4) {
            return retryOrFail();
        }

        boolean expiryEnforcement = expiryOutcome == 3;
        Data parameters = getInputData();
        Context appContext = context.getApplicationContext();
        WatchNextRecord state = null;
        // Jobs not backed by stored state build the record from their input; state-backed jobs and
        // expiry enforcement read content_pending under stateLock instead.
        if (!expiryEnforcement && !parameters.getBoolean("state_backed", false)) {
            String reason = parameters.getString("reason");
            if (reason == null) {
                reason = "unspecified";
            }
            // entitlement_expired is forwarded as a new request and leaves state null, so the job
            // ends below without applying anything.
            if ("entitlement_expired".equals(reason)) {
                TvHomeSync.requestSync(appContext, reason, false, false);
            } else {
                boolean browsable = parameters.getBoolean("request_browsable", false);
                // The default is true when browsable or when the reason isn't a live section; a
                // browsable live request defaults to true, a non-browsable live one to false.
                boolean fullRequired = parameters.getBoolean(
                        "full_required",
                        browsable || !TvHomeSync.isLiveSection(reason));
                state = new WatchNextRecord(parameters.getLong("generation", 0L), reason, browsable, fullRequired, false);
            }
        } else {
            synchronized (TvHomeSync.stateLock) {
                SharedPreferences store = TvHomeSync.getSyncPreferences(appContext);
                if (store.getBoolean("content_pending", false)) {
                    state = TvHomeSync.readPendingContent(store);
                } else {
                    long generation = parameters.getLong("generation", 0L);
                    // A generation at or below content_completed_generation was already applied,
                    // so the record stays null and the last-sync markers are reset.
                    if (generation <= store.getLong("content_completed_generation", 0L)) {
                        TvHomeSync.lastSyncElapsed = -1L;
                        TvHomeSync.lastSyncGeneration = 0L;
                    } else {
                        String stateReason = parameters.getString("reason");
                        if (stateReason == null) {
                            stateReason = "unspecified";
                        }
                        state = new WatchNextRecord(generation, stateReason,
                                parameters.getBoolean("request_browsable", false),
                                parameters.getBoolean("full_required", true),
                                true);
                    }
                }
            }
        }
        // With nothing to apply, enforcement retries; otherwise a pending reconciliation gets an
        // expiry check scheduled, and the job retries while that flag stays set.
        if (state == null) {
            if (expiryEnforcement) {
                return retryOrFail();
            }
            Context checkpointContext = getApplicationContext().getApplicationContext();
            if (TvHomeSync.getSyncPreferences(checkpointContext.getApplicationContext())
                    .getBoolean("expiry_reconciliation_pending", false)) {
                TvHomeSync.scheduleExpiryCheck(checkpointContext, false);
            }
            if (TvHomeSync.getSyncPreferences(context.getApplicationContext())
                    .getBoolean("expiry_reconciliation_pending", false)) {
                return retryOrFail();
            }
            return Result.success();
        }

        if (!expiryEnforcement) {
            Context checkpointContext = getApplicationContext().getApplicationContext();
            if (TvHomeSync.getSyncPreferences(checkpointContext.getApplicationContext())
                    .getBoolean("expiry_reconciliation_pending", false)) {
                TvHomeSync.scheduleExpiryCheck(checkpointContext, false);
            }
        }
        boolean applied;
        try {
            // A runtime exception from applyState counts the same as not applied.
            applied = applyState(state);
        } catch (RuntimeException ignored) {
            applied = false;
        }
        if (!applied) {
            if (isStopped()) {
                return Result.success();
            }
            // The test reads (!expiryEnforcement && !needsRetry) || account not ready. So a normal
            // job restores pending content only when canRetry asked for a retry and the account is
            // ready now, while an enforcement job tries the restore whenever the account is ready.
            if (!expiryEnforcement && !needsRetry || !TvHomeSync.isAccountReady(context)) {
                return retryOrFail();
            }
            boolean restored = TvHomeSync.restorePendingContent(context);
            if (restored) {
                TvHomeSync.onContentCompleted(context, state);
            }
            return restored ? Result.success() : retryOrFail();
        }

        if (isStopped()) {
            return Result.success();
        }
        // Enforcement completes only when isExpiryStale agrees with the input; otherwise
        // completion isn't recorded and the job retries.
        if (expiryEnforcement && !TvHomeSync.isExpiryStale(context, getInputData())) {
            return retryOrFail();
        }
        TvHomeSync.onContentCompleted(context, state);
        if (!expiryEnforcement && TvHomeSync.getSyncPreferences(context.getApplicationContext())
                .getBoolean("expiry_reconciliation_pending", false)) {
            return retryOrFail();
        }
        return Result.success();
    }

    /**
     * getRunAttemptCount is 0 on the first run, so runs 0 and 1 retry directly (next attempts 1
     * and 2 are below 3). From the third run on, only jobs that aren't deferred recovery and carry
     * no expected_expiry_epoch_millis value go to scheduleRecovery: success ends this job, and
     * everything else retries.
     */
    public final Result retryOrFail() {
        int runAttemptCount = getRunAttemptCount();
        int maxRetries = 3;
        int nextAttempt = runAttemptCount + 1;
        Data input = getInputData();
        if (nextAttempt < maxRetries) {
            return Result.retry();
        }
        if (!input.getBoolean("deferred_recovery", false)
                && input.getLong("expected_expiry_epoch_millis", Long.MIN_VALUE) == Long.MIN_VALUE) {
            return TvHomeSync.scheduleRecovery(getApplicationContext(), input)
                    ? Result.success()
                    : Result.retry();
        }
        return Result.retry();
    }

    /**
     * Returns true only when the channel publish finished without error and, unless the section
     * was published as an active snapshot, the Watch Next update also succeeded. Stopping returns
     * false, and a lost account readiness before or after publishing hands over to canRetry.
     */
    public final boolean applyState(WatchNextRecord state) {
        if (isStopped()) {
            return false;
        }
        Context context = getApplicationContext();
        if (!TvHomeSync.isAccountReady(context)) {
            return canRetry();
        }

        String sectionKey = state.providerKey;
        boolean activeSnapshot = false;
        // For the four live sections of a record whose active flag is false, a snapshot is used
        // when the session has a playlist and StalkerUtils reports a stream reference for it.
        if (!state.active && ("last_live_group".equals(sectionKey)
                || "last_live_channel".equals(sectionKey)
                || "live_history".equals(sectionKey)
                || "favorite_live".equals(sectionKey))) {
            long playlistId = SessionManager.getInstance(context).getActivePlaylistId();
            activeSnapshot = playlistId != -1L
                    && StalkerUtils.hasStreamRef(context, playlistId);
        }

        boolean sectionPublished = false;
        boolean channelsChanged = false;
        try {
            ChannelSync channelSync = new ChannelSync(context);
            if (activeSnapshot) {
                sectionPublished = channelSync.publishPlaylist(sectionKey, state.enabled, true);
            } else {
                channelSync.publishPlaylist(sectionKey, state.enabled, false);
            }
            // An exception from ChannelSync leaves channelsChanged false, so the method returns
            // false even if the Watch Next step below succeeds.
            channelsChanged = !channelSync.isError;
        } catch (Exception ignored) {
        }
        if (isStopped()) {
            return false;
        }
        if (!TvHomeSync.isAccountReady(context)) {
            return canRetry();
        }

        // A section published as a snapshot skips the Watch Next update; on every other path that
        // update must succeed.
        if (!sectionPublished) {
            try {
                WatchNextSync watchNextSync = new WatchNextSync(context);
                watchNextSync.updateWatchNext(sectionKey);
                if (watchNextSync.failed) {
                    return false;
                }
            } catch (Exception ignored) {
                return false;
            }
        }
        return channelsChanged;
    }
}
