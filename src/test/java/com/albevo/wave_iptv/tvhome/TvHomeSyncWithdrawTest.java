/*
 * The test publishes an earlier sync's rows into FakeTvProvider, registered under the TV
 * provider's authority, and records their ids in the TvHomeStateStore preferences. It then runs
 * TvHomeSyncWorker once, created and started the way WorkManager would. Afterwards it checks the
 * provider's tables and that store. The ids come from the provider's shared counter, so the insert
 * order fixes them: resume 1, favorites 2, the programme 3, the watch-next row 4.
 */
package com.albevo.wave_iptv.tvhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;
import android.net.Uri;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 3's sync while the account is not ready (the signature-and-premium check fails here, as on an unlicensed
 * install): TvHomeSyncWorker, run as WorkManager runs it, withdraws what an earlier sync published on the TV home:
 * every watch-next row and preview programme, every channel but the oldest (kept, empty, as the default channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvHomeSyncWithdrawTest {

    @Test
    public void aSyncWithoutAReadyAccountWithdrawsThePublishedRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Registering the provider under TvContract.AUTHORITY sends the resolver's calls on the
        // channel, preview and watch-next URIs to this in-memory instance.
        FakeTvProvider tv = Robolectric.setupContentProvider(FakeTvProvider.class, TvContract.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        // What an earlier sync published, with the ids it kept in its store.
        SharedPreferences store = app.getSharedPreferences("TvHomeStateStore", 0);
        // Resume is inserted first, so it gets the lowest id, and it is the one channel the test
        // expects to remain.
        long resume = row(resolver, TvContract.Channels.CONTENT_URI, "live_resume:1:2", null);
        long favorites = row(resolver, TvContract.Channels.CONTENT_URI, "vod_favorites:1:2", null);
        // The preview programme is tied to the favorites channel through its channel_id.
        long program = row(resolver, TvContractCompat.PreviewPrograms.CONTENT_URI, "vod_favorites:1:2:101", favorites);
        long watchNext = row(resolver, TvContractCompat.WatchNextPrograms.CONTENT_URI, "watch_next:movie:1:2:101", null);
        // The keys are the published keys with channel_id_, program_id_ and watch_next_id_
        // prefixes. commit stores them synchronously, before the worker reads them.
        store.edit().putLong("channel_id_live_resume:1:2", resume).putLong("channel_id_vod_favorites:1:2", favorites)
                .putLong("program_id_vod_favorites:1:2:101", program)
                .putLong("watch_next_id_watch_next:movie:1:2:101", watchNext).commit();

        Data input = new Data.Builder().putString("reason", "vod_progress").putBoolean("full_required", true)
                .putLong("generation", 1L).build();
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The parameters are built by hand around one single-thread executor, used both directly
        // and as the base of the task executor; the last two arguments are left null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, List.of("tv_home_sync"),
                new WorkerParameters.RuntimeExtras(), 0, 0, background, new WorkManagerTaskExecutor(background),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The default factory builds the worker class from its name by reflection.
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, TvHomeSyncWorker.class.getName(), params);
        // get() blocks until the worker's future completes, and success() is compared by value, so
        // the result must be a success with empty output.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());

        // Only id 1 may be left among the channel rows.
        assertEquals(List.of(resume), tv.rows("channel").stream().map(row -> row.getAsLong("_id")).toList());
        assertEquals(0, tv.rows("preview_program").size());
        assertEquals(0, tv.rows("watch_next_program").size());
        Map<String, ?> kept = store.getAll();
        // The store must hold exactly one entry, the default channel key pointing to resume's id;
        // all four earlier keys are gone.
        assertEquals(Map.of("channel_id_waveo_default", resume), kept);
    }

    /**
     * The row helper inserts one row keyed by internal_provider_id, under the app's package name,
     * and returns the id parsed from the inserted URI. The channel is given only for preview
     * programmes.
     */
    private static long row(ContentResolver resolver, Uri table, String key, Long channel) {
        ContentValues values = new ContentValues();
        values.put("internal_provider_id", key);
        values.put("package_name", RuntimeEnvironment.getApplication().getPackageName());
        if (channel != null) {
            values.put("channel_id", channel);
        }
        return ContentUris.parseId(resolver.insert(table, values));
    }
}
