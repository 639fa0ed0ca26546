/*
 * Drives the playlist page's update button on an Xtream-style playlist against a local player API
 * served from the API map. The stored rows differ from the API on purpose, so one run must add,
 * rename and drop channels, films and series. The test presses the button twice: first with the
 * server up, expecting "success", STORED and the three completion statuses; then after stopping
 * the server, expecting a new run marked "failed" with the rows unchanged. serve, seed and content
 * are static and shared with the stop test and the scheduled Xtream test. The two-latch serve
 * overload lets a caller hold the films answer mid-run.
 */
package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.film;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The playlist settings' update button on an Xtream playlist: UpdateService reads the changed player API from
 * 127.0.0.1 (new channel, film and series stored, changed film renamed, removed ones gone, progress broadcast,
 * the run in the update report); pressed again with the server gone, the run ends failed and the rows stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class XtreamButtonRefreshTest {
    /**
     * Keyed by the request's action value, with "" answering a request that has no action. Against
     * seed: channel 103 is new and 2 is gone; film 101 changes title to Night Train 2, 102 is gone
     * and 103 is new; series 203 is new and 202 is gone.
     */
    private static final Map<String, String> API = Map.of(
            "", "{\"user_info\":{\"username\":\"viewer\",\"password\":\"s3cret\",\"auth\":1,\"status\":\"Active\"}}",
            "get_live_categories", "[{\"category_id\":\"1\",\"category_name\":\"News\"}]",
            "get_live_streams", "[{\"stream_id\":101,\"name\":\"News One\",\"category_id\":\"1\"},"
                    + "{\"stream_id\":103,\"name\":\"News Three\",\"category_id\":\"1\"}]",
            "get_vod_categories", "[{\"category_id\":\"7\",\"category_name\":\"Action\"}]",
            "get_vod_streams", "[{\"stream_id\":101,\"name\":\"Night Train 2\",\"category_id\":\"7\"},"
                    + "{\"stream_id\":103,\"name\":\"Green Valley\",\"category_id\":\"7\"}]",
            "get_series_categories", "[{\"category_id\":\"20\",\"category_name\":\"Shows\"}]",
            "get_series", "[{\"series_id\":201,\"name\":\"Show One\",\"category_id\":\"20\"},"
                    + "{\"series_id\":203,\"name\":\"Show Three\",\"category_id\":\"20\"}]");

    /** What the refresh leaves stored. */
    static final String STORED = "[channels: News One, News Three, films: Green Valley, Night Train 2, series: Show One, Show Three]";

    @Test
    public void updateButtonRefreshesXtreamThenReportsUnreachableServer() throws Exception {
        HttpServer server = serve();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // Seeding returns the user id at index 0 and the playlist id at index 1.
        long[] ids = call(() -> seed(app, db, server));
        ShadowLooper.idleMainLooper();
        // The activity must be set up and visible before its navigation menu can open the playlist
        // page.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Opens the playlist page through the menu item, as a tap would, and the call must report
        // the item was handled.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PLAYLIST, 0));
        ShadowLooper.idleMainLooper();
        try {
            // The first press runs while the server is up, so the run should end in "success" with
            // STORED in the database.
            UpdateServiceButtonRefreshTest.pressUpdate(app, hub);
            waitFor(400, () -> "success".equals(UpdateServiceButtonRefreshTest.latestRun(db, ids[0]).status));
            assertEquals(STORED, call(() -> content(db, ids)));
        } finally {
            // Stopping the server here, before the second press, is what makes the second run
            // fail.
            server.stop(0);
        }
        TreeSet<String> statuses = new TreeSet<>();
        // Collects the status extra of every status broadcast sent through the application; the
        // set merges repeats, so only the presence of each completion text is checked.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (UpdateService.ACTION_UPDATE_STATUS.equals(i.getAction())) statuses.add(i.getStringExtra("status"));
        }
        assertTrue(statuses.toString(), statuses.containsAll(List.of(app.getString(R.string.update_channels_completed),
                app.getString(R.string.update_films_completed), app.getString(R.string.update_series_completed))));
        // The first run's id is kept so the wait below can tell when a newer run has been written
        // to the report.
        long firstRun = UpdateServiceButtonRefreshTest.latestRun(db, ids[0]).runId;
        UpdateServiceButtonRefreshTest.pressUpdate(app, hub);
        waitFor(400, () -> UpdateServiceButtonRefreshTest.latestRun(db, ids[0]).runId != firstRun);
        // With the server gone, the newer run must be "failed" and the stored rows still equal
        // STORED, so a failed refresh deletes nothing.
        assertEquals("failed", UpdateServiceButtonRefreshTest.latestRun(db, ids[0]).status);
        assertEquals(STORED, call(() -> content(db, ids)));
    }

    /** The player API of API for user viewer on 127.0.0.1. */
    static HttpServer serve() throws java.io.IOException {
        // Without latches, no answer is held.
        return serve(null, null);
    }

    /** As serve(), the films' answer held, once asked (filmsAsked), until filmsHeld opens. */
    static HttpServer serve(java.util.concurrent.CountDownLatch filmsAsked, java.util.concurrent.CountDownLatch filmsHeld) throws java.io.IOException {
        // Port 0 picks a free port, which seed writes into the playlist URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Takes the last action= value from the raw query, and keeps "" when there is none,
            // which selects the account answer.
            String query = exchange.getRequestURI().getRawQuery(), action = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("action=")) action = pair.substring(7);
            }
            // A body is chosen only for queries that carry username=viewer; any other user, or an
            // action missing from API, gets null and then a 404.
            String body = query != null && query.contains("username=viewer") ? API.get(action) : null;
            // Only the films request is held. filmsAsked is counted down first so the test knows
            // the run reached films, then the handler blocks until filmsHeld opens. Without an
            // executor set, the server answers on one thread, so other requests wait too.
            if (filmsHeld != null && "get_vod_streams".equals(action)) {
                filmsAsked.countDown();
                try {
                    filmsHeld.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the held answer is then sent as usual.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A null body answers 404, and an empty or HEAD response declares length -1, so no
            // body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head && bytes.length > 0) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The profile, its active Xtream playlist on server, stored channels, films and series, some of them gone from API. */
    static long[] seed(Application app, AppDatabase db, HttpServer server) {
        long[] seeded = seedM3uUserAndPlaylist(db);
        PlaylistEntity p = db.playlistDao().findByKey(seeded[1]);
        // The type "id" and these credentials are stored on the seeded playlist; the server checks
        // only the username in the query.
        p.setType("id");
        p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        p.setUsername("viewer");
        p.setPassword("s3cret");
        db.playlistDao().savePlaylist(p);
        // Channel 1 matches the API and channel 2 is absent from it, so the refresh must keep one
        // and remove the other.
        GroupEntity news = db.groupDao().getOrCreateGroup(seeded[1], "1", "News", "LIVE", seeded[0], true);
        db.chaineTVDao().insert(liveChannel(1, "News One", news, seeded[0], seeded[1]));
        db.chaineTVDao().insert(liveChannel(2, "Old News", news, seeded[0], seeded[1]));
        // Film and series groups use the same category ids as the API, 7 and 20.
        long action = db.groupDao().getOrCreateGroup(seeded[1], "7", "Action", "VOD", seeded[0], true).getId();
        long shows = db.groupDao().getOrCreateGroup(seeded[1], "20", "Shows", "SERIE", seeded[0], true).getId();
        // Film 101 carries the old title, so a refresh must rename it; film 102 is absent from the
        // API and must go.
        ArrayList<FilmEntity> films = new ArrayList<>(List.of(film(101, "Night Train", seeded[0], seeded[1], action, 1),
                film(102, "Blue Harbour", seeded[0], seeded[1], action, 1)));
        db.filmDao().insertFilms(films);
        // Series 201 is in the API and 202 is not.
        db.serieDao().insertAll(List.of(serie(201, "Show One", seeded, shows), serie(202, "Old Show", seeded, shows)));
        SessionManager.getInstance(app).activateSession(seeded[0], seeded[1]);
        return seeded;
    }

    /**
     * Sets providerId to the API id, serieId to ids[0], episodeNumber to ids[1] and updatedAt to
     * the group id, exactly as given.
     */
    private static SerieEntity serie(int id, String title, long[] ids, long groupId) {
        SerieEntity serie = new SerieEntity();
        serie.providerId = id;
        serie.title = title;
        serie.serieId = ids[0];
        serie.episodeNumber = ids[1];
        serie.updatedAt = groupId;
        return serie;
    }

    /**
     * Reads the stored channels, films and series for the user and playlist. It sorts each kind
     * and joins them in the same format as STORED, so one string comparison checks all three
     * kinds.
     */
    static String content(AppDatabase db, long[] ids) {
        TreeSet<String> channels = new TreeSet<>(), films = new TreeSet<>(), series = new TreeSet<>();
        for (Object c : db.chaineTVDao().getChannels(ids[0], ids[1])) channels.add(((ChaineTVEntity) c).name);
        for (FilmEntity f : db.filmDao().findByPlaylist(ids[0], ids[1])) films.add(f.title);
        // Series are looked up by the playlist id alone.
        for (SerieEntity s : db.serieDao().findAll(ids[1])) series.add(s.title);
        return "[channels: " + String.join(", ", channels) + ", films: " + String.join(", ", films)
                + ", series: " + String.join(", ", series) + "]";
    }
}
