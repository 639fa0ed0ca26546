/*
 * Drives one scheduled M3U refresh end to end under Robolectric. A local HttpServer serves a
 * changed two-channel list, and the seeded database holds one matching channel and one stale one.
 * The test sets the daily slot to the next minute and lets UpdateService schedule the work. It
 * then moves WorkManager's clock forward through the shared OFFSET in runDueWork. It checks the
 * stored channel names, what the guide's receiver made of each broadcast, the latest update-report
 * run and the saved status text. startWorkManager, scheduleNextMinute and runDueWork are static so
 * the Xtream scheduled test can reuse them in the same order: WorkManager first, then seeding,
 * then scheduling, then advancing.
 */
package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.UpdateStatusReceiver;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The scheduled refresh: with the daily update on, UpdateService.scheduleAutoUpdate queues UpdateWorker's recovery
 * run; when its time comes WorkManager runs it: the changed M3U list from 127.0.0.1 replaces the stored channels,
 * the guide's UpdateStatusReceiver hears the progress, the EPG follow-up ends the run, which the update report shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerScheduledRefreshTest {

    @Test
    public void scheduledRunRefreshesChannelsAndReportsIt() throws Exception {
        // Against the seeded rows, News TV is kept, New TV is new, and the stored Old TV is
        // missing, so a full refresh must drop it.
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.tv\" group-title=\"News\",News TV\nhttp://127.0.0.1:9/news\n"
                + "#EXTINF:-1 tvg-id=\"new.tv\" group-title=\"News\",New TV\nhttp://127.0.0.1:9/new\n";
        // Port 0 lets the system pick a free port, which is read back when the playlist URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] bytes = m3u.getBytes(StandardCharsets.UTF_8);
            // A HEAD request gets length -1, meaning no response body, so only a GET receives the
            // bytes.
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response, so the client sees the stream end after the
            // declared length.
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager must be initialized with the test clock before anything calls
        // WorkManager.getInstance, including the scheduling below.
        startWorkManager(app);
        AppDatabase db = AppDatabase.getInstance(app);
        // As used here, seeded[0] is the user id and seeded[1] the playlist id, and both are
        // returned for the later DAO queries.
        long[] ids = call(() -> {
            long[] seeded = seedM3uUserAndPlaylist(db);
            PlaylistEntity p = db.playlistDao().findByKey(seeded[1]);
            p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
            db.playlistDao().savePlaylist(p);
            // The group title matches the list's group-title "News", so both the kept channel and
            // the new one land in one group.
            GroupEntity group = db.groupDao().getOrCreateGroup(seeded[1], "1", "News", "LIVE", seeded[0], true);
            db.chaineTVDao().insert(liveChannel(1, "News TV", group, seeded[0], seeded[1]));
            db.chaineTVDao().insert(liveChannel(2, "Old TV", group, seeded[0], seeded[1]));
            SessionManager.getInstance(app).activateSession(seeded[0], seeded[1]);
            return seeded;
        });
        // Runs whatever the seeding and session activation posted to the main thread before the
        // guide and receivers exist.
        ShadowLooper.idleMainLooper();

        // The guide's receiver, then one that notes what the guide made of each broadcast.
        EpgFragment guide = new EpgFragment();
        // Both actions go into one filter, so each receiver hears progress broadcasts and the
        // completion broadcast.
        IntentFilter filter = new IntentFilter(UpdateService.ACTION_UPDATE_STATUS);
        filter.addAction(UpdateService.ACTION_UPDATE_COMPLETE);
        // The guide's receiver is registered first, so for each broadcast it updates
        // guide.isUpdating before the recording receiver below reads it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new UpdateStatusReceiver(guide), filter);
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the action's text after its last dot plus the guide's flag, giving entries
                // such as "UPDATE_STATUS:true", the form the assertions look for.
                heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1) + ":" + guide.isUpdating);
            }
        }, filter);

        try {
            // Returns only once the real clock has reached the stored slot, so the worker's due
            // check, which reads real time, finds the run due.
            scheduleNextMinute(app, ids);
            // WorkManager's clock passes the recovery run's delay (up to 65 s to the slot, then 15 minutes), then the EPG follow-up's 30 seconds.
            runDueWork(Duration.ofMinutes(17), () -> !call(() -> WorkManager.getInstance(app)
                    .getWorkInfosForUniqueWork("auto_update_followup_" + ids[1]).get()).isEmpty());
            // After the first advance, the follow-up has been queued, and the channels are exactly
            // the two in the served list; Old TV is gone and the TreeSet makes the order
            // irrelevant.
            assertEquals(new TreeSet<>(List.of("New TV", "News TV")), call(() -> names(db, ids)));
            // The second advance of 31 seconds passes the follow-up's 30-second delay; the wait
            // ends once the latest run reads "success" and the guide was no longer updating when
            // completion arrived.
            runDueWork(Duration.ofSeconds(31), () -> "success".equals(latestRun(db, ids[0]).status)
                    && heard.contains("UPDATE_COMPLETE:false"));
            // Passing the heard list as the message shows every recorded broadcast if the progress
            // entry is missing.
            assertTrue(heard.toString(), heard.contains("UPDATE_STATUS:true"));
            // The status text saved in IPTVPrefs must equal the app's success string, not the
            // empty default.
            assertEquals(app.getString(R.string.update_completed_success_state), app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("last_update_status", ""));
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** WorkManager with the test clock and a background executor, and a validated internet connection. */
    static void startWorkManager(Application app) {
        // The single-thread executor runs work off the main looper, and the clock adds OFFSET[0]
        // to real time, so runDueWork can make delayed work due without changing System time.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setClock(() -> System.currentTimeMillis() + OFFSET[0]).build());
        // A validated internet connection, as the worker asks of the device.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities get both INTERNET and VALIDATED and are attached to the active network,
        // so a connectivity check sees a validated connection.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Turns the daily update on for the next minute's slot and waits for that time. */
    static void scheduleNextMinute(Application app, long[] ids) throws InterruptedException {
        // The daily slot is the next minute of the clock: the worker's own due check reads the real time.
        Calendar slot = Calendar.getInstance();
        // Adds one minute while the seconds are below 55, else two. For example, at 10:20:57 the
        // slot becomes 10:22, because 10:21 would come only three seconds later. Only the hour and
        // minute are stored.
        slot.add(Calendar.MINUTE, slot.get(Calendar.SECOND) < 55 ? 1 : 2); // still ahead once scheduled
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Multi-slot mode is turned off, so the single hour/minute pair below is the daily slot.
        prefs.edit().putBoolean("auto_update_multi", false).putBoolean("auto_update", true)
                .putInt("auto_update_hour", slot.get(Calendar.HOUR_OF_DAY)).putInt("auto_update_minute", slot.get(Calendar.MINUTE)).apply();
        UpdateService.scheduleAutoUpdate(app);
        // Reads back the next run time stored under auto_update_next_<user>_<playlist>; if the key
        // is absent it is 0, and the wait below passes at once.
        long slotAt = prefs.getLong("auto_update_next_" + ids[0] + "_" + ids[1], 0L);
        // Polls until real time reaches that slot, within the given bound.
        waitFor(4000, () -> System.currentTimeMillis() >= slotAt);
    }

    /**
     * Shared by the clock lambda and runDueWork. It only grows, each call adding its span, so
     * WorkManager's time stays ahead of real time by the sum of all advances.
     */
    private static final long[] OFFSET = new long[1];

    /**
     * OFFSET must grow before the looper idles, so WorkManager sees the later time when the idled
     * tasks run. The main looper then idles for the same span so delayed main-thread tasks fire,
     * and the method polls until done holds.
     */
    static void runDueWork(Duration later, java.util.function.BooleanSupplier done) throws InterruptedException {
        OFFSET[0] += later.toMillis();
        ShadowLooper.idleMainLooper(later.toMillis(), TimeUnit.MILLISECONDS);
        waitFor(400, done);
    }

    /**
     * Returns the first of the recent runs for the user, or a new empty entity when there are
     * none.
     */
    private static UpdateReportRunEntity latestRun(AppDatabase db, long userId) {
        // As the update report lists them, latest first.
        List<?> runs = call(() -> db.updateReportDao().findRecentRuns(userId, 0L));
        // The empty entity's status does not equal "success", so a caller's wait keeps polling
        // instead of failing on an empty list.
        return runs.isEmpty() ? new UpdateReportRunEntity() : (UpdateReportRunEntity) runs.get(0);
    }

    /**
     * Collects the stored channel names for the user and playlist into a sorted set, so the
     * comparison ignores order and merges duplicates.
     */
    private static TreeSet<String> names(AppDatabase db, long[] ids) {
        TreeSet<String> names = new TreeSet<>();
        for (Object c : db.chaineTVDao().getChannels(ids[0], ids[1])) names.add(((ChaineTVEntity) c).name);
        return names;
    }
}
