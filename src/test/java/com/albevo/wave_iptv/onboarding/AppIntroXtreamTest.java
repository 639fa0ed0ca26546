/*
 * Drives the onboarding connection slide's Xtream path against an in-process HTTP server imitating
 * the player API. The first test checks the requests made, the naming and summary dialogs, and the
 * stored playlist with its credentials. It also checks the live groups, the channels with stream
 * URLs built from server, user and password, FILMS films and as many series, and the queued
 * automatic update. The second test makes the series action answer 404 and expects a loading-error
 * dialog instead of a summary. serve reads the instance field failing on each request, and texts
 * flattens a dialog's views into bracketed strings that both tests search.
 */
package com.albevo.wave_iptv.onboarding;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import account.SessionManager;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Onboarding, first playlist by Xtream Codes credentials (jobs 4 and 6): the intro as the splash
 * opens it, Next through its slides, the connection slide's Xtream card, server, user and password
 * typed and Load pressed; a local server answers the player API; the playlist, its live groups and
 * channels, its films and series are stored, its automatic update is queued and the guide opens.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppIntroXtreamTest {
    /**
     * Both the number of films and the number of series served, and the counts the summary and
     * database checks expect.
     */
    private static final int FILMS = 100;
    private static final Map<String, String> API = new TreeMap<>();
    static {
        // The empty key answers a request with no action, the account check, whose user_info
        // reports auth 1 and an Active status.
        API.put("", "{\"user_info\":{\"username\":\"viewer\",\"password\":\"s3cret\",\"auth\":1,\"status\":\"Active\"}}");
        API.put("get_live_categories", "[{\"category_id\":\"1\",\"category_name\":\"News\"},"
                + "{\"category_id\":\"2\",\"category_name\":\"Sport\"}]");
        // Stream ids 11, 12 and 13 become the file names 11.ts, 12.ts and 13.ts in the channel
        // URLs checked later.
        API.put("get_live_streams", "["
                + "{\"stream_id\":11,\"name\":\"News One\",\"category_id\":\"1\",\"epg_channel_id\":\"one.test\"},"
                + "{\"stream_id\":12,\"name\":\"News Two\",\"category_id\":\"1\",\"epg_channel_id\":\"two.test\"},"
                + "{\"stream_id\":13,\"name\":\"Sport Three\",\"category_id\":\"2\",\"epg_channel_id\":\"three.test\"}]");
        API.put("get_vod_categories", "[{\"category_id\":\"10\",\"category_name\":\"Drama\"}]");
        API.put("get_series_categories", "[{\"category_id\":\"20\",\"category_name\":\"Shows\"}]");
        // FILMS films and as many series, dated as servers write it, parsed while the other kind is.
        StringBuilder films = new StringBuilder(), series = new StringBuilder();
        // Film stream ids run from 101 to 200 and series ids from 201 to 300; the day is 10 plus i
        // modulo 19, so i = 18 gives day 28 and i = 19 gives day 10.
        for (int i = 1; i <= FILMS; i++) {
            // The first entry opens the JSON array with "[" and later ones are joined with ",";
            // the closing "]" is added once the loop ends.
            String sep = i == 1 ? "[" : ",", added = "2023-11-" + (10 + i % 19) + " 22:13:20";
            films.append(sep).append("{\"stream_id\":").append(100 + i).append(",\"name\":\"Film ").append(i)
                    .append("\",\"category_id\":\"10\",\"container_extension\":\"mp4\",\"added\":\"").append(added).append("\"}");
            series.append(sep).append("{\"series_id\":").append(200 + i).append(",\"name\":\"Show ").append(i)
                    .append("\",\"category_id\":\"20\",\"last_modified\":\"").append(added).append("\"}");
        }
        API.put("get_vod_streams", films + "]");
        API.put("get_series", series + "]");
    }

    /** An action the test's server fails (HTTP 404), or null. */
    private String failing;

    @Test
    public void xtreamCredentialsTypedInTheWizardAreImportedAndTheGuideOpens() throws Exception {
        Set<String> asked = new ConcurrentSkipListSet<>();
        HttpServer server = serve(asked);
        String serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric does not run the manifest's start-up provider that initialises WorkManager;
            // the import schedules the new playlist's auto-update through it.
            WorkManager.initialize(app, new Configuration.Builder().build());
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            ConnectionMenuSlideFragment menu = intro.connectionMenuFragment;
            // This card selects the Xtream credentials form, whose password field and Load button
            // must then be on screen.
            menu.idMethodCard.performClick();
            ShadowLooper.idleMainLooper();
            AppIntroM3uUrlTest.assertOnScreen(menu.passwordInput, menu.getView());
            AppIntroM3uUrlTest.assertOnScreen(menu.xtreamLoadButton, menu.getView());
            menu.serverInput.setText(serverUrl);
            menu.usernameInput.setText("viewer");
            menu.passwordInput.setText("s3cret");
            menu.xtreamLoadButton.performClick();

            // The import runs; its naming dialog keeps the proposed name; the summary's OK opens the main screen.
            AlertDialog naming = null;
            String summary = null;
            Intent started = null;
            // Polls for up to 60 seconds, answering dialogs as they show, until an intent for the
            // main screen is taken.
            for (long end = System.currentTimeMillis() + 60000; started == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    View ok = dialog.findViewById(R.id.btnSummaryOk);
                    // The first AlertDialog seen showing is taken as the naming dialog; its
                    // positive button keeps the proposed name.
                    if (naming == null) {
                        naming = dialog;
                        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } else if (ok != null && summary == null) {
                        summary = texts(dialog.getWindow().getDecorView());
                        ok.performClick();
                    }
                }
                started = shadowOf(intro).getNextStartedActivity();
                if (started != null && started.getComponent() != null
                        && !MainActivity2.class.getName().equals(started.getComponent().getClassName())) {
                    // Intents for any other component are taken from the queue and dropped, so the
                    // next pass checks the next one.
                    started = null; // the import's foreground service
                }
                Thread.sleep(50);
            }
            // The bare /player_api.php is the account check made without an action; the others
            // carry their action after "?". None may end in 404.
            assertTrue("the player API was not asked for everything: " + asked, asked.containsAll(List.of(
                    "/player_api.php", "/player_api.php?get_live_categories", "/player_api.php?get_live_streams",
                    "/player_api.php?get_vod_categories", "/player_api.php?get_vod_streams",
                    "/player_api.php?get_series_categories", "/player_api.php?get_series")));
            assertNotNull("no naming dialog after the import", naming);
            // The summary shows the imported counts (SummaryDialogTask mode 0 shows it when films were imported).
            assertNotNull("no import summary", summary);
            // Each count must appear as a whole text view, for example "100 " plus the films
            // plural string, and "3 " plus the channels plural string.
            for (String count : new String[] {FILMS + " " + app.getString(R.string.content_films_plural),
                    FILMS + " " + app.getString(R.string.content_series_plural),
                    "3 " + app.getString(R.string.content_channels_plural)}) {
                assertTrue("the summary lacks " + count + ": " + summary, summary.contains("[" + count + "]"));
            }
            assertNotNull("no screen opened after the import", started);
            assertEquals("epg", started.getStringExtra("navigateTo"));

            AppDatabase db = AppDatabase.getInstance(app);
            long active = SessionManager.getInstance(app).getActivePlaylistId();
            assertEquals(1, (int) onWorker(() -> db.playlistDao().countAll()));
            PlaylistEntity playlist = onWorker(() -> db.playlistDao().findByKey(active));
            assertNotNull("the session's playlist is not stored", playlist);
            // Xtream playlists are stored with the type "id".
            assertEquals("id", playlist.getType());
            assertEquals("127.0.0.1", playlist.getName()); // the name the naming dialog proposed and kept
            assertEquals(serverUrl, playlist.getServerUrl());
            assertEquals("viewer", playlist.getUsername());
            assertEquals("s3cret", playlist.getPassword());
            assertEquals(SessionManager.getInstance(app).getActiveUserId(), playlist.getUserOwnerId());
            long owner = playlist.getUserOwnerId();
            long id = playlist.getPlaylistId();

            TreeSet<String> liveGroups = new TreeSet<>();
            // The custom name equals the server's category name here, since nothing renamed the
            // groups.
            for (GroupEntity group : onWorker(() -> db.groupDao().getGroupsByPlaylistType(id, "LIVE"))) {
                liveGroups.add(group.getCategoryId() + ":" + group.getCustomName());
            }
            assertEquals("[1:News, 2:Sport]", liveGroups.toString());
            List<ChaineTVEntity> channels = onWorker(() -> db.chaineTvDao().getChannels(owner, id));
            TreeSet<String> names = new TreeSet<>();
            for (ChaineTVEntity channel : channels) {
                names.add(channel.groupName + "/" + channel.name + " " + channel.streamUrl);
            }
            // Channel URLs follow the server URL, /live/, user, password and the stream id with
            // .ts.
            String live = serverUrl + "/live/viewer/s3cret/";
            assertEquals("[News/News One " + live + "11.ts, News/News Two " + live + "12.ts, Sport/Sport Three "
                    + live + "13.ts]", names.toString());

            List<FilmEntity> films = onWorker(() -> db.filmDao().findByPlaylist(owner, id));
            assertEquals(FILMS, films.size());
            List<SerieEntity> series = onWorker(() -> db.serieDao().findAll(id));
            assertEquals(FILMS, series.size());

            // The first playlist gets its automatic update: the recovery run is queued for it.
            String key = "auto_update_recovery_" + owner + "_" + id;
            List<WorkInfo> work = List.of();
            // Polls for up to 10 seconds, every 100 milliseconds, until any work is recorded under
            // the name.
            for (long end = System.currentTimeMillis() + 10000; work.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                // get() blocks until WorkManager's future completes.
                work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(key).get();
            }
            // Exactly one request is recorded under the name, and it is still waiting, not running
            // or finished.
            assertEquals(1, work.size());
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The series list fails on the server, both as the stream and as the full list that the import falls back to:
     * the import reports a loading error, not a summary of the films and channels as a finished import.
     */
    @Test
    public void aSeriesListThatFailsIsReportedAsALoadingError() throws Exception {
        // Set before serve, since the handler reads the field on each request; any other action is
        // still answered normally.
        failing = "get_series";
        // A fresh set is passed because this test does not inspect the requests.
        HttpServer server = serve(new ConcurrentSkipListSet<>());
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            ConnectionMenuSlideFragment menu = intro.connectionMenuFragment;
            menu.idMethodCard.performClick();
            ShadowLooper.idleMainLooper();
            menu.serverInput.setText("http://127.0.0.1:" + server.getAddress().getPort());
            menu.usernameInput.setText("viewer");
            menu.passwordInput.setText("s3cret");
            menu.xtreamLoadButton.performClick();
            // Bracketed the way texts writes a text view, so only a view holding exactly the error
            // title matches.
            String title = "[" + app.getString(R.string.text_erreur_lors_du_chargement) + "]";
            String error = null;
            for (long end = System.currentTimeMillis() + 60000; error == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    String shown = texts(dialog.getWindow().getDecorView());
                    // Any other dialog with a positive button, such as the naming dialog, is
                    // accepted so that the import can go on.
                    if (shown.contains(title)) error = shown;
                    else if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                Thread.sleep(50);
            }
            assertNotNull("no loading error shown", error);
            // The error's text must carry the HTTP status the server answered.
            assertTrue(error, error.contains("HTTP Error: 404"));
        } finally {
            server.stop(0);
        }
    }

    /** The player API on 127.0.0.1; each path and action asked is added to asked. */
    private HttpServer serve(Set<String> asked) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps its encoding; the credential check still works because the
            // expected user and password contain no encoded characters.
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            String action = "";
            boolean credentials = false;
            Map<String, String> params = new TreeMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
                // Without a query the action stays empty and the credentials false, so the request
                // is answered 404.
                action = params.getOrDefault("action", "");
                credentials = "viewer".equals(params.get("username")) && "s3cret".equals(params.get("password"));
            }
            // No body, and so 404, for any other path, wrong credentials, the failing action or an
            // action missing from API.
            String body = "/player_api.php".equals(path) && credentials ? (action.equals(failing) ? null : API.get(action)) : null;
            // Noted as the path plus "?action" when an action was given, with " 404" when no body
            // is sent.
            asked.add(path + (action.isEmpty() ? "" : "?" + action) + (body == null ? " 404" : ""));
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A HEAD request gets only the status and headers, with -1 telling HttpServer that no
            // body follows.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head && bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The texts of a dialog's views, each in brackets, in layout order. */
    private static String texts(View v) {
        // A TextView, including a button, gives its own text in brackets; its subclasses' children
        // are not visited.
        if (v instanceof android.widget.TextView) return "[" + ((android.widget.TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Children are visited depth first in child order, which gives the layout order of the
            // texts.
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }

    /** Room refuses queries on the main thread; the checks read from another one. */
}
