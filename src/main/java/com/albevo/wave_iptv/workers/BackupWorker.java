package com.albevo.wave_iptv.workers;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;
import app.core.AppUtils;
import app.core.BackupRefusedException;
import app.core.CancellationToken;
import app.settings.PrefsCatalog;

/**
 * Automatic backup: a periodic settings backup of every section, every "backup_auto_hours" hours
 * while "backup_auto_enabled" is on (BootReceiver re-arms it from those preferences).
 */
public class BackupWorker extends Worker {
    public static final String WORK_NAME = "backup_auto_work";

    public BackupWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Enabled with a positive interval: (re)arms the periodic backup with that interval in hours.
     * Otherwise the automatic backup is cancelled.
     */
    public static void schedule(long intervalHours, Context context, boolean enabled) {
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        if (!enabled || intervalHours <= 0L) {
            workManager.cancelUniqueWork(WORK_NAME);
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BackupWorker.class, intervalHours, TimeUnit.HOURS)
                .addTag(WORK_NAME)
                .build();
        workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    /** A backup refused because another operation is running is retried later. */
    @Override
    public Result doWork() {
        try {
            AppUtils.createSettingsBackup(getApplicationContext(), PrefsCatalog.sectionNames(), new CancellationToken());
            return Result.success();
        } catch (BackupRefusedException e) {
            return Result.retry();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
