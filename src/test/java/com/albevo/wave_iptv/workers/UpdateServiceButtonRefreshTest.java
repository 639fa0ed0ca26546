/*
 * Drives the playlist settings page's Update button against an in-process M3U server and checks
 * the database, the update report and the page's progress rows. pressUpdate clicks the button,
 * waits for the ACTION_UPDATE intent and starts UpdateService from it by hand, because Robolectric
 * does not run services itself. In the first test the server handler blocks on a latch, so the
 * test can inspect the page while the run waits in its download. It then releases the download
 * and, after stopping the server, runs a second update that must fail. latestRun reads the newest
 * report row, and names collects channel names into a sorted set for order-free comparison.
 */
package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The playlist settings' update button: UpdateService refreshes the changed M3U list from 127.0.0.1 (new channel
 * stored, removed one gone) and the update report lists the run; pressed again with the server gone, the run
 * ends failed in the report and the stored channels stay. While a run goes, the page hides its content-type boxes;
 * as it starts and while its download waits, each content type's progress row shows its value, and once it ended the
 * rows hide their values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class UpdateServiceButtonRefreshTest {

    @Test
    public void updateButtonRefreshesThenReportsUnreachableServer() throws Exception {
        // The server list keeps News TV and adds New TV, while the seeded channel Old TV is absent
        // from it, so a refresh should end with exactly New TV and News TV.
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.tv\" group-title=\"News\",News TV\nhttp://127.0.0.1:9/news\n"
                + "#EXTINF:-1 tvg-id=\"new.tv\" group-title=\"News\",New TV\nhttp://127.0.0.1:9/new\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // served drops to zero on the first GET, and release is held by the test, so the handler
        // waits up to 20 s before answering and the run stays in its download.
        CountDownLatch served = new CountDownLatch(1), release = new CountDownLatch(1); // the run waits in its download
        server.createContext("/list.m3u", exchange -> {
            // HEAD requests are not counted, so served marks the actual download.
            if (!"HEAD".equals(exchange.getRequestMethod())) served.countDown();
            // Restores the interrupt flag rather than swallowing it, then answers anyway.
            try { release.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            byte[] bytes = m3u.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = call(() -> {
            long[] seeded = seedM3uUserAndPlaylist(db);
            PlaylistEntity p = db.playlistDao().findByKey(seeded[1]);
            // Points the seeded playlist at this server's chosen port.
            p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
            db.playlistDao().savePlaylist(p);
            // Two stored live channels in one News group: News TV, which the list keeps, and Old
            // TV, which the list drops.
            GroupEntity group = db.groupDao().getOrCreateGroup(seeded[1], "1", "News", "LIVE", seeded[0], true);
            db.chaineTVDao().insert(liveChannel(1, "News TV", group, seeded[0], seeded[1]));
            db.chaineTVDao().insert(liveChannel(2, "Old TV", group, seeded[0], seeded[1]));
            SessionManager.getInstance(app).activateSession(seeded[0], seeded[1]);
            return seeded;
        });
        ShadowLooper.idleMainLooper();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PLAYLIST, 0));
        ShadowLooper.idleMainLooper();
        PlaylistSettingsFragment screen = (PlaylistSettingsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(screen.navigationController.sectionsList.getChildAt(1).performClick()); // the Update section
        ShadowLooper.idleMainLooper();
        assertTrue("the content types are not shown", screen.filmsCheck.isShown() && screen.epgCheck.isShown());
        try {
            String preparing = app.getString(R.string.update_preparation);
            // The check runs after the page shows the run begun and before the service is created,
            // so it sees the preparation text in all three progress rows.
            pressUpdate(app, hub, () -> assertTrue("a progress row does not show its value whole as the update starts",
                    wholeOnScreen(screen.filmsProgressRow, preparing) && wholeOnScreen(screen.seriesProgressRow, preparing)
                            && wholeOnScreen(screen.channelsProgressRow, preparing)));
            assertFalse("the content types stay shown while the update runs", screen.filmsCheck.isShown() || screen.epgCheck.isShown());
            // Waits until the server has received the GET, then advances the main looper by 500 ms
            // so posted progress updates reach the views.
            waitFor(400, () -> served.getCount() == 0);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertTrue("a progress row hides its value while the run goes", screen.filmsProgressValue.isShown() && screen.filmsProgressValue.length() > 0
                    && screen.seriesProgressValue.isShown() && screen.channelsProgressValue.isShown() && screen.channelsProgressValue.length() > 0);
            // Lets the blocked handler answer, so the run can finish.
            release.countDown();
            waitFor(400, () -> "success".equals(latestRun(db, ids[0]).status));
            waitFor(400, () -> screen.filmsCheck.isShown() && screen.epgCheck.isShown()); // shown again once it ended
            assertFalse("a progress value stays shown once the update ended", screen.filmsProgressValue.isShown()
                    || screen.seriesProgressValue.isShown() || screen.channelsProgressValue.isShown());
            // A TreeSet compares names without regard to order; Old TV must be gone and New TV
            // added.
            assertEquals(new TreeSet<>(List.of("New TV", "News TV")), call(() -> names(db, ids)));
        } finally {
            // Released again in case an assertion failed earlier, so a blocked handler does not
            // hold up the stop for its 20 s.
            release.countDown();
            server.stop(0);
        }
        // The run id of the successful run, so the wait below can spot the new run instead of
        // rereading the old one.
        long firstRun = latestRun(db, ids[0]).runId;
        // The server is stopped now, so this run cannot download the list.
        pressUpdate(app, hub);
        waitFor(400, () -> latestRun(db, ids[0]).runId != firstRun);
        // The failed run must be reported as failed, stored in the shared preferences, and must
        // leave the two refreshed channels in place.
        assertEquals("failed", latestRun(db, ids[0]).status);
        assertEquals(app.getString(R.string.update_completed_failed), app.getSharedPreferences("IPTVPrefs", 0).getString("last_update_status", ""));
        assertEquals(new TreeSet<>(List.of("New TV", "News TV")), call(() -> names(db, ids)));
    }

    /** Two episodes of one series whose lines carry no season or episode numbers are both kept by the update. */
    @Test
    public void updateKeepsEpisodesWithoutNumbersApart() throws Exception {
        // Both lines share the series name and carry no season or episode numbers, only different
        // titles and URLs.
        String m3u = "#EXTM3U\n#EXTINF:-1 series-name=\"Show\" group-title=\"Shows\",Show Pilot\nhttp://127.0.0.1:9/series/show/pilot.mkv\n"
                + "#EXTINF:-1 series-name=\"Show\" group-title=\"Shows\",Show Finale\nhttp://127.0.0.1:9/series/show/finale.mkv\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] bytes = m3u.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = call(() -> {
            long[] seeded = seedM3uUserAndPlaylist(db);
            PlaylistEntity p = db.playlistDao().findByKey(seeded[1]);
            p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
            db.playlistDao().savePlaylist(p);
            SessionManager.getInstance(app).activateSession(seeded[0], seeded[1]);
            return seeded;
        });
        ShadowLooper.idleMainLooper();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PLAYLIST, 0));
        ShadowLooper.idleMainLooper();
        PlaylistSettingsFragment screen = (PlaylistSettingsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(screen.navigationController.sectionsList.getChildAt(1).performClick()); // the Update section
        ShadowLooper.idleMainLooper();
        try {
            pressUpdate(app, hub);
            waitFor(400, () -> "success".equals(latestRun(db, ids[0]).status));
            // 2 means the two episodes stayed separate rows instead of one replacing the other.
            assertEquals(2, (int) call(() -> db.episodeDao().getEpisodesForSeason(ids[0], ids[1]).size()));
        } finally {
            server.stop(0);
        }
    }

    /** The button, then the service as the system starts it for the intent the button sent. */
    static org.robolectric.android.controller.ServiceController<UpdateService> pressUpdate(Application app, SettingsActivity hub) throws InterruptedException {
        // A no-op Runnable gives the plain press with nothing checked mid-start.
        return pressUpdate(app, hub, () -> { });
    }

    /** As above; whileStarting runs once the page shows the run begun, before the system starts the service. */
    static org.robolectric.android.controller.ServiceController<UpdateService> pressUpdate(Application app, SettingsActivity hub, Runnable whileStarting) throws InterruptedException {
        PlaylistSettingsFragment screen = (PlaylistSettingsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        waitFor(400, () -> screen.jaldaVik.canOpenPicker()); // the active playlist loaded, no update running
        screen.updateButton.performClick();
        // A one-slot array lets the polling lambda hand the found intent back.
        Intent[] started = new Intent[1];
        waitFor(400, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the manager's waits for its service bind
            // Drains every recorded service start and keeps the last ACTION_UPDATE one; other
            // services started along the way are skipped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (UpdateService.ACTION_UPDATE.equals(i.getAction())) started[0] = i;
            }
            return started[0] != null;
        });
        whileStarting.run();
        // The start id 1 is delivered, and the controller is returned so callers hold the running
        // service.
        return Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Takes the first element of findRecentRuns as the newest run. An empty list yields a blank
     * entity, so status checks simply fail to match and the waits keep polling instead of
     * throwing.
     */
    static UpdateReportRunEntity latestRun(AppDatabase db, long userId) {
        List<?> runs = call(() -> db.updateReportDao().findRecentRuns(userId, 0L));
        return runs.isEmpty() ? new UpdateReportRunEntity() : (UpdateReportRunEntity) runs.get(0);
    }

    /**
     * Reads the playlist's channels into a sorted set of names.
     */
    private static TreeSet<String> names(AppDatabase db, long[] ids) {
        TreeSet<String> names = new TreeSet<>();
        for (Object c : db.chaineTVDao().getChannels(ids[0], ids[1])) names.add(((ChaineTVEntity) c).name);
        return names;
    }
}
