/*
 * Runs one Trakt sync as a WorkManager job. The input data picks either a single user or all
 * users, and a TraktSyncRunner built over a TraktSyncManager does the work. For scheduled runs,
 * the nightly unique work is then rescheduled or cancelled, depending on whether any users remain
 * to sync. The SyncResult becomes success or retry, and a runtime exception becomes a retry only
 * when TraktSyncUtils.isDatabaseLocked recognises it.
 */
package com.albevo.wave_iptv.trakt;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.WorkManager;

import trakt.sync.SyncResult;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncRunner;
import trakt.sync.TraktSyncUtils;

public final class TraktSyncWorker extends Worker {

    public TraktSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Context appContext = getApplicationContext();
        try {
        // A missing id reads as -1, and the check below treats any value of zero or less as no
        // single user, so the run covers all users.
        long userId = getInputData().getLong("trakt_user_id", -1L);
        boolean manual = getInputData().getBoolean("trakt_manual", false);
        TraktSyncManager manager = new TraktSyncManager(appContext);
        TraktSyncRunner syncManager = new TraktSyncRunner(manager);
        SyncResult result;
        if (userId > 0L) {
            // Manual and scheduled runs pass the two flags in swapped order: manual passes (false,
            // true) and scheduled passes (true, false).
            result = manual
                    ? syncManager.syncUser(userId, false, true)
                    : syncManager.syncUser(userId, true, false);
        } else {
            result = syncManager.syncAllUsers();
        }
        // Only scheduled runs touch the nightly schedule. With no users left to sync, the
        // "trakt_nightly_sync" unique work is cancelled instead of being rescheduled.
        if (!manual) {
            if (manager.getUsersToSync().isEmpty()) {
                WorkManager.getInstance(appContext.getApplicationContext()).cancelUniqueWork("trakt_nightly_sync");
            } else {
                TraktSyncUtils.scheduleNightlySync(appContext);
            }
        }
        // succeeded wins. Retry happens only when it is false and retryable is true.
        if (result.succeeded) {
            return Result.success();
        }
        return result.retryable ? Result.retry() : Result.success();
        } catch (RuntimeException exception) {
            if (TraktSyncUtils.isDatabaseLocked(exception)) {
                return Result.retry();
            }
            throw exception;
        }
    }
}
