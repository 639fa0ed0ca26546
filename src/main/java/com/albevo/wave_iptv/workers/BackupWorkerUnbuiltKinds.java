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

// doWork's backup run, set apart with AppUtils.createSettingsBackup (see README): the settings-backup cipher exists nowhere.
public abstract class BackupWorkerUnbuiltKinds {
    abstract Context getApplicationContext();

    /** A backup refused because another operation is running is retried later. */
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
