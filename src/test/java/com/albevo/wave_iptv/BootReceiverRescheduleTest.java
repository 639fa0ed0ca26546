/*
 * Checks that a boot broadcast puts scheduled work back. Each test seeds data first, sends
 * BOOT_COMPLETED to the app's own package, then polls the shadow alarm manager until the expected
 * alarm shows up. The first test stores two PLANNED recordings, one ahead and one already over. It
 * then checks the future one's start and stop trigger times, the past one's FAILED status and the
 * two unique works. The second turns on a playlist's automatic update and checks the UpdateService
 * alarm and its recovery work. Both call initWorkManager first, and both read the seeded ids as
 * [userId, playlistId].
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.recording.RecordingStartReceiver;
import com.albevo.wave_iptv.recording.RecordingStopReceiver;
import com.albevo.wave_iptv.workers.BackupWorker;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 47: after a reboot the system's BOOT_COMPLETED reaches BootReceiver (as the manifest declares it), which
 * sets the stored planned recording's start and stop alarms again, marks one whose window passed meanwhile
 * FAILED, and queues the storage maintenance and (when on) the automatic backup work.
 */
@RunWith(AppSandboxRunner.class)
public class BootReceiverRescheduleTest {
    @Test
    public void bootSetsTheRecordingAlarmsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initWorkManager(app);
        // The preference is committed before the broadcast so the receiver reads backup as on,
        // which is why BackupWorker's unique work is expected at the end.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putBoolean("backup_auto_enabled", true).commit();
        long now = System.currentTimeMillis();
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(AppDatabase.getInstance(app)));
        // The planned recording runs from one to two hours ahead. The missed one below ended an
        // hour ago, so only the planned one should get alarms.
        long planned = onWorker(() -> store(app, ids, now + 3_600_000L, now + 7_200_000L));
        long missed = onWorker(() -> store(app, ids, now - 7_200_000L, now - 3_600_000L));

        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<String, Long> armed = waitForValue(() -> {
            Map<String, Long> byReceiver = new HashMap<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                if (fired.getComponent() != null) {
                    // The key joins receiver class and recording id, e.g. RecordingStartReceiver's
                    // name followed by the planned id. A missing extra gives -1, and alarms
                    // without an explicit component are skipped.
                    byReceiver.put(fired.getComponent().getClassName() + fired.getLongExtra("extra_recording_id", -1L), alarm.getTriggerAtMs());
                }
            }
            // Returning null until the planned stop alarm exists keeps the wait going; both alarms
            // are then read from the same snapshot.
            return byReceiver.containsKey(RecordingStopReceiver.class.getName() + planned) ? byReceiver : null;
        });
        assertEquals(now + 3_600_000L, (long) armed.get(RecordingStartReceiver.class.getName() + planned));
        assertEquals(now + 7_200_000L, (long) armed.get(RecordingStopReceiver.class.getName() + planned));
        // The row is read back on the worker thread like every other database access here.
        assertEquals("FAILED", onWorker(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(missed)).status);

        WorkManager work = WorkManager.getInstance(app);
        assertFalse(work.getWorkInfosForUniqueWork("storage_maintenance_work").get().isEmpty());
        assertFalse(work.getWorkInfosForUniqueWork(BackupWorker.WORK_NAME).get().isEmpty());
    }

    /** An M3U playlist with its automatic update on (05:30, every 12 h) gets its update alarm and recovery work again. */
    @Test
    public void bootSetsTheM3uPlaylistUpdateAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initWorkManager(app);
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(AppDatabase.getInstance(app)));
        // The per-playlist keys end in the playlist id: a 12-hour interval with a 05:30 slot.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putInt("auto_update_interval_hours", 12)
                .putBoolean("auto_update_multi_enabled_" + ids[1], true)
                .putInt("auto_update_multi_hour_" + ids[1], 5).putInt("auto_update_multi_minute_" + ids[1], 30).commit();
        long now = System.currentTimeMillis();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long at = waitForValue(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                if (UpdateService.class.getName().equals(fired.getComponent().getClassName()) && fired.getLongExtra("playlist_id", -1L) == ids[1]) {
                    return alarm.getTriggerAtMs();
                }
            }
            return null;
        });
        Calendar slot = Calendar.getInstance();
        slot.setTimeInMillis(at);
        assertEquals(30, slot.get(Calendar.MINUTE));
        // Both 05:30 and 17:30 pass, since 17 % 12 is 5. The next line bounds the alarm to the
        // coming 12 hours.
        assertEquals(5, slot.get(Calendar.HOUR_OF_DAY) % 12);
        assertTrue(at > now && at <= now + 12 * 3_600_000L);
        // The recovery work is queued just after the alarm, on the same thread.
        List<WorkInfo> recovery = waitForValue(() -> {
            // The unique work name joins user and playlist ids.
            List<WorkInfo> infos = call(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_update_recovery_" + ids[0] + "_" + ids[1]).get());
            return infos.isEmpty() ? null : infos;
        });
        assertEquals(WorkInfo.State.ENQUEUED, recovery.get(0).getState());
    }

    /** The manifest's WorkManager start-up provider is not created under Robolectric; once for this process. */
    private static void initWorkManager(Application app) {
        // getInstance throws IllegalStateException until WorkManager is initialized, so initialize
        // runs only on the first call in the process.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
    }

    /**
     * Inserts a PLANNED row whose programme and effective windows are the same. It returns the id
     * from insertRecording, which the alarm extras and the status lookup then match.
     */
    private static long store(Application app, long[] ids, long start, long end) {
        RecordingEntity row = new RecordingEntity();
        row.userId = ids[0];
        row.playlistId = ids[1];
        row.channelId = 100;
        row.channelName = "News One";
        row.title = "Evening News";
        row.programStartUtcMillis = start;
        row.programEndUtcMillis = end;
        row.effectiveStartUtcMillis = start;
        row.effectiveEndUtcMillis = end;
        row.sourceUrl = "http://127.0.0.1:9/live/0.ts";
        row.status = "PLANNED";
        return AppDatabase.getInstance(app).recordingDao().insertRecording(row);
    }
}
