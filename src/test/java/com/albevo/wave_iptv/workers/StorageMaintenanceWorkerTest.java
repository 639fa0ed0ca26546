/*
 * Runs StorageMaintenanceWorker once, built through the default WorkerFactory with hand-made
 * WorkerParameters, and checks what it removed. Files are created with chosen modification times
 * in the cache directory, and two guide rows are inserted with raw SQL for a playlist that has a
 * login. After startWork completes with success, the old cache file, the guide XML, the backup_tmp
 * folder and the past guide row must be gone, while the fresh cache file and the upcoming row
 * remain.
 */
package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.core.StringUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Storage maintenance: StorageMaintenanceWorker, made and started as WorkManager does for the app's 14-day periodic
 * work, removes stale guide cache files and temporary backup folders, and the guide rows outside the kept window.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageMaintenanceWorkerTest {

    @Test
    public void workerCleansStaleFilesAndOldGuideRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 24 × 3,600,000 ms = 86,400,000 ms in one day, kept as a long so the multiples below
        // cannot overflow an int.
        long day = 24L * 3600_000L;
        long now = System.currentTimeMillis();
        File epgCache = new File(app.getCacheDir(), "epg_cache");
        epgCache.mkdirs();
        // Two days old, so it is expected to be deleted, while fresh.json, stamped now, is
        // expected to survive.
        File oldCache = file(new File(epgCache, "old.json"), now - 2 * day);
        File freshCache = file(new File(epgCache, "fresh.json"), now);
        // Only one day old, yet still expected to be removed.
        File oldXml = file(new File(app.getCacheDir(), "epg_home.xml"), now - day);
        // The folder holds a file stamped now and is still expected to be gone as a whole.
        File backupTmp = new File(app.getCacheDir(), "backup_tmp");
        file(new File(backupTmp, "part.zip"), now);

        AppDatabase db = AppDatabase.getInstance(app);
        long playlistId = call(() -> {
            // An Xtream-style playlist (with its login): the guide it keeps is the one maintenance trims.
            long id = seedM3uUserAndPlaylist(db)[1];
            PlaylistEntity p = db.playlistDao().findByKey(id);
            p.setUsername("viewer");
            p.setPassword("secret");
            db.playlistDao().savePlaylist(p);
            // Raw SQL with bound parameters writes the guide rows directly, with times in the
            // format StringUtils.formatEpgTime produces.
            String insert = "INSERT INTO epg (channel, title, start, stop, playlistId) VALUES (?, ?, ?, ?, ?)";
            // A one-hour programme 30 days in the past, the row the maintenance is expected to
            // drop.
            db.getOpenHelper().getWritableDatabase().execSQL(insert, new Object[] {"news.tv", "Last month",
                    StringUtils.formatEpgTime(now - 30 * day), StringUtils.formatEpgTime(now - 30 * day + 3600_000L), id});
            // A programme from one to two hours ahead, the single row expected to remain, which is
            // why the count at the end is 1.
            db.getOpenHelper().getWritableDatabase().execSQL(insert, new Object[] {"news.tv", "Tonight",
                    StringUtils.formatEpgTime(now + 3600_000L), StringUtils.formatEpgTime(now + 7200_000L), id});
            return id;
        });

        ExecutorService background = Executors.newSingleThreadExecutor();
        // Worker parameters: a random id, empty input, the work's tag, run attempt 0 and
        // generation 0, with both executors on one background thread. The two nulls leave out the
        // progress and foreground updaters.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of("storage_maintenance_work"),
                new WorkerParameters.RuntimeExtras(), 0, 0, background, new WorkManagerTaskExecutor(background),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, StorageMaintenanceWorker.class.getName(), params);
        // startWork returns a future, and get() blocks until the worker's result is ready.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());

        assertFalse(oldCache.exists());
        assertTrue(freshCache.exists());
        assertFalse(oldXml.exists());
        assertFalse(backupTmp.exists());
        assertEquals(1L, (long) call(() -> db.epgDao().countEntriesTotal(playlistId)));
    }

    /**
     * Writes three bytes, creating any missing parent folders, then backdates the file so the
     * worker's age check sees the chosen time.
     */
    private static File file(File f, long modified) throws Exception {
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
        f.setLastModified(modified);
        return f;
    }
}
