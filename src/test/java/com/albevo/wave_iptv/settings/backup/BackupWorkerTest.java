/*
 * Runs one scheduled backup synchronously by calling BackupWorker.doWork directly, after pointing
 * the backup destination at a file URI and storing one preference for it to save. It then checks
 * that the run succeeded, wrote exactly one file, and that the settings restore's reader parses
 * that file.
 */
package com.albevo.wave_iptv.settings.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import app.core.AppUtils;
import activity.windowtracker.BackupParserFactory;
import com.albevo.wave_iptv.workers.BackupWorker;
import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The automatic backup (job 39): a run of BackupWorker, as WorkManager starts it on schedule, writes an encrypted
 * settings backup into the chosen folder, which the settings' restore reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {

    @Test
    public void scheduledRunWritesTheSettingsBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "auto");
        // The folder is never created here, so the file listing below also requires the worker to
        // create it.
        app.getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit()
                .putString("backup_destination", Uri.fromFile(folder).toString()).commit();
        app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("time_format_preference", "24h").commit();
        // Built by hand because no WorkManager starts the worker here; the input data and tags are
        // empty.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null);

        assertEquals(ListenableWorker.Result.success(), new BackupWorker(app, params).doWork());
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        // A null result would mean the written file did not read back as a settings backup.
        assertNotNull(AppUtils.readSettingsBackup(app, Uri.fromFile(written[0]), new BackupParserFactory()));
    }
}
