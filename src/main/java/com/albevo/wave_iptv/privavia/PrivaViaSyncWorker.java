/*
 * Schedules and runs background synchronization for each PrivaVia account through WorkManager.
 * enqueueSync stamps each request with the account id and that account's current list generation,
 * and enqueueAllUsers decides which accounts need a request. doWork checks that the account still
 * exists, is not disconnecting and still has the same generation. It then calls getListAsync or
 * fetchAsync with an AccountSyncTask and waits for the resulting status. Its Result tells
 * WorkManager whether to retry, stop quietly or fail.
 */
package com.albevo.wave_iptv.privavia;

import android.content.Context;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.privavia.sync.AccountSyncTask;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PrivaViaStatus;


public final class PrivaViaSyncWorker extends Worker {
  public PrivaViaSyncWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  public static void enqueueSync(Context context, long profileId) {
    if (profileId <= 0) return;
    // The generation ties each request to the current listVersion, and doWork drops any request
    // whose stored generation no longer matches.
    long generation = PrivaViaRepository.getInstance(context).getStatus(profileId).listVersion;
    HashMap<String, Object> inputValues = new HashMap<>();
    inputValues.put("user_id", profileId);
    inputValues.put("generation", generation);
    Data inputData = new Data.Builder().putAll(inputValues).build();
    // Runs only with a connected network; runs that return retry back off exponentially, starting
    // at 30 seconds.
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrivaViaSyncWorker.class)
        .setInputData(inputData)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
        .addTag(InflateAndConcat.concat("privavia_", profileId))
        .build();
    // The unique name is built from the profile id and the generation. With KEEP, enqueuing again
    // for the same pair leaves the existing request in place instead of adding a second one.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            InflateAndConcat.startBuilder(profileId, "privavia_sync_", "_").append(generation).toString(),
            ExistingWorkPolicy.KEEP,
            request);
    PrivaViaStatus status = PrivaViaRepository.getInstance(context).getStatus(profileId);
    // With autoSync on, a request repeating every 6 hours is added as well; it is also unique per
    // profile and generation and uses KEEP.
    if (status.autoSync) {
      HashMap<String, Object> periodicValues = new HashMap<>();
      periodicValues.put("user_id", profileId);
      periodicValues.put("generation", generation);
      Data periodicData = new Data.Builder().putAll(periodicValues).build();
      PeriodicWorkRequest periodicRequest =
          new PeriodicWorkRequest.Builder(PrivaViaSyncWorker.class, 6L, TimeUnit.HOURS)
              .setInputData(periodicData)
              .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
              .addTag(InflateAndConcat.concat("privavia_", profileId))
              .build();
      WorkManager.getInstance(context)
          .enqueueUniquePeriodicWork(
              InflateAndConcat.startBuilder(profileId, "privavia_periodic_", "_").append(generation).toString(),
              ExistingPeriodicWorkPolicy.KEEP,
              periodicRequest);
    }
  }

  public static void enqueueAllUsers(Context context) {
    PrivaViaRepository repository = PrivaViaRepository.getInstance(context);
    ArrayList profileIds = repository.session.accountIds();
    for (Object entry : profileIds) {
      Long profileId = (Long) entry;
      PrivaViaStatus status = repository.getStatus(profileId);
      // Because && binds tighter than ||, an account is queued when it is not disconnecting and
      // one of these holds: it has pending items, it has autoSync on and last synced at least 15
      // minutes (900000 ms) ago, or it has a pending reconcile. Example: autoSync on, nothing
      // pending, no reconcile and a last sync 10 minutes ago give no request.
      if (!status.disconnecting
          && (status.pendingCount > 0
              || status.autoSync
                  && System.currentTimeMillis() - status.lastSynced >= 15 * 60_000
              || repository.hasReconcile(profileId))) {
        enqueueSync(context, profileId);
      }
    }
  }

  @Override
  public final Result doWork() {
    long profileId = getInputData().getLong("user_id", -1L);
    PrivaViaRepository repository = PrivaViaRepository.getInstance(getApplicationContext());
    // A missing or disconnecting account ends with success, so WorkManager neither retries nor
    // records a failure.
    if (!((AuthStore) repository.session).hasAccount(profileId)
        || repository.getStatus(profileId).disconnecting) {
      return Result.success();
    }
    long generation = getInputData().getLong("generation", -1L);
    if (repository.getStatus(profileId).listVersion != generation) {
      // Cancelled as well, so a periodic request from an older generation does not wake again.
      WorkManager.getInstance(getApplicationContext()).cancelWorkById(getId());
      return Result.success();
    }
    try {
      PrivaViaStatus status = repository.getStatus(profileId);
      // getListAsync is used only when autoSync is on, no reconcile is pending and at least 5
      // minutes have passed since the last sync. Otherwise an AccountSyncTask runs through
      // fetchAsync on the repository's I/O executor.
      java.util.concurrent.Future<?> future =
          status.autoSync
                  && !repository.hasReconcile(profileId)
                  && System.currentTimeMillis() - status.lastSynced >= 5 * 60_000
              ? repository.getListAsync(profileId)
              : repository.fetchAsync(
                  (ExecutorService) repository.ioExecutor,
                  profileId,
                  new AccountSyncTask(repository, profileId, 0));
      // Blocks the worker thread for at most 8 minutes; a timeout or a task failure throws and is
      // handled in the catch block.
      status = (PrivaViaStatus) future.get(8L, TimeUnit.MINUTES);
      // Retries while pending items remain and hasItems is true, or while a reconcile is pending,
      // so the next run continues the work; otherwise the sync counts as complete.
      boolean progressed = status.pendingCount > 0 && repository.hasItems(profileId)
              || repository.hasReconcile(profileId);
      return progressed ? Result.retry() : Result.success();
    } catch (Exception ex) {
      Throwable cause = ex;
      while (cause.getCause() != null) cause = cause.getCause();
      String code = PrivaViaRepository.errorCode(cause);
      // Errors that a retry cannot resolve
      if ("not_connected".equals(code)
          || "session_changed".equals(code)
          || "premium_required".equals(code)
          || "reauthentication_required".equals(code)
          || "privavia_api_disabled".equals(code)) {
        return Result.success();
      }
      // For other errors, it retries without limit while work remains. Otherwise it retries until
      // getRunAttemptCount reaches 8, counting from 0, so a run with nothing left fails on its
      // ninth attempt.
      boolean progressed;
      // A failing check counts as no progress, so the bounded-retry path applies.
      try {
        progressed = repository.hasItems(profileId) || repository.hasReconcile(profileId);
      } catch (Exception ignored) {
        progressed = false;
      }
      return progressed
          ? Result.retry()
          : getRunAttemptCount() < 8 ? Result.retry() : Result.failure();
    }
  }

}
