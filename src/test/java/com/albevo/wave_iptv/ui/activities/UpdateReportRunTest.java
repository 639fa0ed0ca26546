/*
 * Runs one manual update of the active M3U playlist against an in-process HTTP server, then checks
 * the update report screen before and after that run. The user, the playlist and the session are
 * seeded through the private call helper, so every database query runs on the single io thread.
 * The service intent sent by UpdateService.startUpdate is captured from the application shadow and
 * started by hand with Robolectric. The private waitFor polls until the run is recorded and the
 * report shows it, while letting main-looper work run.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Update report: a manual update of the active M3U playlist (UpdateService.startUpdate, as the playlist
 * settings start it) reads the list from a local server; the report screen, opened as the playlist's
 * general settings open it (no extras), then shows that run: one run, counted as a success, under the
 * playlist's name.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class UpdateReportRunTest {
    /**
     * One worker thread for every database call, so the queries run off the main thread and in the
     * order they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Test
    public void finishedUpdateShowsInReport() throws Exception {
        // Two entries, so the update should store exactly 2 channels for the playlist (checked
        // after the run); their stream URLs are only stored, not fetched here.
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.tv\" group-title=\"News\",News TV\nhttp://127.0.0.1:9/news\n"
                + "#EXTINF:-1 tvg-id=\"sport.tv\" group-title=\"Sport\",Sport TV\nhttp://127.0.0.1:9/sport\n";
        // Port 0 lets the system pick a free port, which the playlist URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] bytes = m3u.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "audio/x-mpegurl");
            // A HEAD request gets length -1, meaning no body, and only GET writes the bytes; the
            // declared length must equal bytes.length or the response is cut or left hanging.
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The try/finally stops the server even when an assertion or a timeout throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppDatabase db = AppDatabase.getInstance(app);
            // The lambda can return only one value, so ids[0] carries the user id and ids[1] the
            // playlist id for the later DAO queries.
            long[] ids = call(() -> {
                UserEntity user = new UserEntity();
                user.setName("Home");
                user.setAvatar("profil55");
                long userId = db.userDao().insertUser(user);
                PlaylistEntity p = new PlaylistEntity();
                p.setUserOwnerId(userId);
                p.setName("Home list");
                p.setType("M3U");
                p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
                p.setActive(true);
                p.setAddedDate(new Date());
                long playlistId = db.playlistDao().insertPlaylist(p);
                // The session has to activate, since a false result would leave no active playlist
                // for the update and the report; the test aborts at once in that case.
                if (!SessionManager.getInstance(app).activateSession(userId, playlistId)) throw new AssertionError("session");
                return new long[] {userId, playlistId};
            });
            ShadowLooper.idleMainLooper();

            // Before any run the report is empty.
            UpdateReportActivity before = Robolectric.buildActivity(UpdateReportActivity.class,
                    new Intent(app, UpdateReportActivity.class)).setup().visible().get();
            waitFor(() -> before.findViewById(R.id.tvUpdateReportEmpty).getVisibility() == View.VISIBLE);

            // startUpdate only sends an intent: Robolectric records it without running the
            // service, so the test builds UpdateService from that intent and delivers start id 1.
            UpdateService.startUpdate(app);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(UpdateService.ACTION_UPDATE, started.getAction());
            UpdateService service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1).get();
            // Both conditions must hold: the service's updating flag is cleared and one run row
            // exists for the user from time 0 on.
            waitFor(() -> !service.updating && call(() -> db.updateReportDao().findRecentRuns(ids[0], 0L).size()) == 1);
            // intValue() makes this an int comparison, since an int against an Integer matches two
            // assertEquals overloads.
            assertEquals(2, call(() -> db.chaineTVDao().getChannels(ids[0], ids[1]).size()).intValue());

            // A fresh report screen with no extras, opened after the run the way the general
            // settings open it.
            UpdateReportActivity screen = Robolectric.buildActivity(UpdateReportActivity.class,
                    new Intent(app, UpdateReportActivity.class)).setup().visible().get();
            TextView runs = screen.findViewById(R.id.tvUpdateReportRunsValue);
            // The count is filled asynchronously, so the test polls for "1" instead of reading it
            // at once.
            waitFor(() -> "1".equals(runs.getText().toString()));
            // The summary format filled with "1" for the one success and "0" for its two other
            // counts.
            assertEquals(app.getString(R.string.update_report_status_summary_format, "1", "0", "0"),
                    ((TextView) screen.findViewById(R.id.tvUpdateReportStatusSummary)).getText().toString());
            assertEquals(View.GONE, screen.findViewById(R.id.tvUpdateReportEmpty).getVisibility());
            LinearLayout rows = screen.findViewById(R.id.layoutUpdateReportRows);
            assertTrue(rows.getChildCount() >= 1);
            // The first child of the rows layout is taken as the header row of the playlist that
            // was updated.
            View header = rows.getChildAt(0);
            assertEquals("Home list", ((TextView) header.findViewById(R.id.tvUpdateReportPlaylistName)).getText().toString());
            String meta = ((TextView) header.findViewById(R.id.tvUpdateReportPlaylistMeta)).getText().toString();
            assertTrue(meta, meta.contains(app.getString(R.string.update_report_status_success))
                    && meta.contains(app.getString(R.string.update_report_mode_manual)));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Blocks until the io thread finishes the callable and wraps any failure, including a thrown
     * AssertionError, in a RuntimeException, so lambdas can be used inside assertions.
     */
    private <T> T call(Callable<T> c) {
        try {
            return io.submit(c).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Up to 400 tries, 25 ms apart, gives about 10 seconds. Each try first idles the main looper
     * so posted UI updates can run. After a last idle, a condition that still fails throws
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
