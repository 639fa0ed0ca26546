/*
 * Restores the app's scheduled background work after system events that can drop or skew
 * schedules: boot, quick-boot power-on, app update, clock or time zone change, and a change to the
 * exact-alarm permission. For each of these it reschedules updates from preferences, schedules the
 * backup worker from the "IPTVPrefs" auto-backup settings, enqueues a 14-day storage maintenance
 * job, starts recording background work and asks TvHomeSync for a sync. No state is kept between
 * broadcasts, so each one redoes the whole setup.
 */
package com.albevo.wave_iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.workers.BackupWorker;
import com.albevo.wave_iptv.workers.StorageMaintenanceWorker;

import java.util.concurrent.TimeUnit;

import app.recording.RecordingUtils;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.watchnext.TvHomeSync;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    /**
     * Returns false for a null action. Otherwise the action must equal one of the six strings
     * exactly; any other broadcast gets no handling here.
     */
    private static boolean isScheduleRestoreAction(String action) {
        return action != null && (
                action.equals("android.intent.action.BOOT_COMPLETED")
                        || action.equals("android.intent.action.QUICKBOOT_POWERON")
                        || action.equals("android.intent.action.MY_PACKAGE_REPLACED")
                        || action.equals("android.intent.action.TIME_SET")
                        || action.equals("android.intent.action.TIMEZONE_CHANGED")
                        || action.equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which fails the check below.
        String action = intent != null ? intent.getAction() : null;
        // Unit for the maintenance period below, so 14L means fourteen days.
        TimeUnit unit = TimeUnit.DAYS;

        if (isScheduleRestoreAction(action)) {
            UpdateService.rescheduleFromPreferences(context);
            // Passes the stored interval in hours and the enabled flag. When the keys were never
            // written, these are 24 and false.
            BackupWorker.schedule(
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .getLong("backup_auto_hours", 24L),
                    context,
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .getBoolean("backup_auto_enabled", false)
            );
            // WorkManager is reached through the application context, not the receiver's
            // short-lived context.
            Context applicationContext = context.getApplicationContext();
            // The maintenance job may run only while the device is idle and the battery is not
            // low.
            Constraints constraints = new Constraints.Builder()
                    .setRequiresDeviceIdle(true)
                    .setRequiresBatteryNotLow(true)
                    .build();
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(StorageMaintenanceWorker.class, 14L, unit);
            builder.setConstraints(constraints);
            builder.addTag("storage_maintenance_work");
            PeriodicWorkRequest request = builder.build();
            // Uses a unique name with the UPDATE policy. A repeated broadcast updates the existing
            // periodic job instead of adding a second copy.
            WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork("storage_maintenance_work", ExistingPeriodicWorkPolicy.UPDATE, request);
            // A failure while starting recording work is swallowed, so the TvHomeSync request
            // below still runs.
            try { RecordingUtils.INSTANCE.startBackgroundWork(context.getApplicationContext()); } catch (Exception ignored) {}
            // The third argument is true only after an app update. The fourth is also true for
            // TIME_SET, which is the value of ACTION_TIME_CHANGED. A time zone change passes false
            // for both.
            TvHomeSync.requestSync(
                    context.getApplicationContext(),
                    "system_schedule_restore",
                    Intent.ACTION_MY_PACKAGE_REPLACED.equals(action),
                    Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
            );
            return;
        }

        if (intent.getAction() != null &&
                (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
                        intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON"))) {
            UpdateService.rescheduleFromPreferences(context);
            BackupWorker.schedule(
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .getLong("backup_auto_hours", 24L),
                    context,
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .getBoolean("backup_auto_enabled", false)
            );
            Context applicationContext = context.getApplicationContext();
            Constraints constraints = new Constraints.Builder()
                    .setRequiresDeviceIdle(true)
                    .setRequiresBatteryNotLow(true)
                    .build();
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(StorageMaintenanceWorker.class, 14L, unit);
            builder.setConstraints(constraints);
            builder.addTag("storage_maintenance_work");
            PeriodicWorkRequest request = builder.build();
            WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork("storage_maintenance_work", ExistingPeriodicWorkPolicy.UPDATE, request);
            try { RecordingUtils.INSTANCE.startBackgroundWork(context.getApplicationContext()); } catch (Exception ignored) {}
        }
    }
}
