/*
 * Two QR tests. The first serves M3U lists from a local HTTP server. It opens the loading screen
 * with premium granted, checks that the QR tab label is readable, and waits for a QR session id.
 * It then writes a playlist link under m3uLinks/<session> in the Realtime Database and waits until
 * the profile has the new playlist and its three channels. The second test calls MultiCallback
 * kind 18 directly on splash screens with an empty answer and a served playlist, and checks the
 * activation intent and the request it makes. The premium grant is withdrawn after each test.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import activation.PlaylistReference;
import app.database.dao.MultiCallback;
import app.sync3.PlaylistLinkStore;
import app.sync3.ServiceHolder;
import app.sync3.SourceConfig;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Playlist by QR (jobs.md row 8): the loading screen's QR tab (its label readable when selected) shows its code (premium) and listens under m3uLinks/<its
 * session> on the Realtime Database stand-in; the companion's write of a playlist link (done here) loads that
 * playlist from the test's server and stores it for the profile.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class QrPlaylistTest {
    /**
     * Shared by both tests and by the teardown.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        // Runs after every test, even a failed one, because the grant in the first test is not in
        // a finally block.
        resetPremium(app);
    }

    @Test
    public void linkWrittenForTheCodeAddsThePlaylist() throws Exception {
        // Port 0 lets the system pick a free loopback port; the URLs below read it back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One channel per path segment of the asked list: /qr/a/b.m3u gives channels "qr", "a" and "b.m3u".
        server.createContext("/", exchange -> {
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            // substring(1) drops the leading slash, so "/qr/news/sport" splits into "qr", "news"
            // and "sport": three channels.
            for (String part : exchange.getRequestURI().getPath().substring(1).split("/")) {
                m3u.append("#EXTINF:-1 group-title=\"QR\",").append(part).append("\nhttp://127.0.0.1:9/").append(part).append(".ts\n");
            }
            byte[] body = m3u.toString().getBytes(StandardCharsets.UTF_8);
            // The known body length is sent as Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // WorkManager gets a default configuration before any code asks for its instance.
            WorkManager.initialize(app, new Configuration.Builder().build());
            AppDatabase db = AppDatabase.getInstance(app);
            long[] ids = onWorker(() -> seedM3uUserAndPlaylist(db));
            // The session is activated off the main thread; idling afterwards delivers any work it
            // posted to the main looper.
            onWorker(() -> SessionManager.getInstance(app).activateSession(ids[0], ids[1]));
            ShadowLooper.idleMainLooper();
            // Granted before the screen is built, so the premium QR code is offered.
            grantPremium(app);
            M3ULoadingActivity screen = Robolectric.buildActivity(M3ULoadingActivity.class, new Intent(app, M3ULoadingActivity.class))
                    .setup().visible().get();
            // The selected "QR code" tab's label stands out from the screen's background.
            TabLayout.TabView qrTab = screen.tabLayout.getTabAt(0).view;
            assertTrue(qrTab.isSelected() && wholeOnScreen(qrTab, app.getString(R.string.btn_qr_code)));
            // Takes the text color of the tab's TextView child; if there are several, the last one
            // wins.
            int label = 0;
            for (int i = 0; i < qrTab.getChildCount(); i++) {
                if (qrTab.getChildAt(i) instanceof TextView) label = ((TextView) qrTab.getChildAt(i)).getCurrentTextColor();
            }
            // Assumes the content root's background is a plain color; any other drawable fails the
            // cast.
            int background = ((ColorDrawable) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
            // 4.5:1 is the usual minimum contrast for normal-size text.
            assertTrue("QR tab label unreadable", ColorUtils.calculateContrast(label, background) >= 4.5);
            screen.findViewById(R.id.btnLoad).performClick();
            QRConnectionFragment qr = screen.qrConnectionFragment;
            // The QR session id is set after the load click, so it is polled.
            waitFor(() -> qr.sessionId != null);
            assertEquals(app.getString(R.string.qr_status_ready), qr.qrStatusText.getText().toString());

            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/qr/news/sport";
            // The write is keyed by the fragment's session id, where the screen listens for a
            // link.
            FirebaseDatabase.getInstance("https://companion-db.example/").getReference().child("m3uLinks").child(qr.sessionId).setValue(link);
            // Two playlists: the seeded one and the one added from the link.
            waitFor(400, () -> call(() -> db.playlistDao().findByUser(ids[0])).size() == 2);
            List<PlaylistEntity> playlists = call(() -> db.playlistDao().findByUser(ids[0]));
            // Picks whichever playlist is not the seeded one, since their order is not fixed.
            PlaylistEntity added = playlists.get(0).playlistId == ids[1] ? playlists.get(1) : playlists.get(0);
            assertEquals(link, added.getServerUrl());
            // Channels are stored after the playlist row itself, so they are awaited separately.
            waitFor(400, () -> call(() -> db.chaineTvDao().getChannels(ids[0], added.playlistId)).size() == 3);
            TreeSet<String> names = new TreeSet<>();
            for (ChaineTVEntity channel : call(() -> db.chaineTvDao().getChannels(ids[0], added.playlistId))) {
                names.add(channel.name);
            }
            // The TreeSet sorts the names, so the check does not depend on storage order.
            assertEquals("[news, qr, sport]", names.toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The splash's check for an activation pending for the saved MAC, from its answer on: the
     * check's result (RemoteQueryTask mode 2) comes to MultiCallback kind 18 as the splash hands it on. A served
     * playlist opens its activation with the MAC as its token; none lets the splash go on to the session load.
     */
    @Test
    public void anActivationPendingForTheSavedMacOpensItsPlaylist() throws Exception {
        String mac = "00:1A:79:00:00:01";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Marks a check as pending, so the empty answer below can be seen to clear it.
        splash.fallbackPending.set(true);
        new MultiCallback(splash, mac, new PlaylistLinkStore(app, 1), 18).onSuccess(new ServiceHolder(null));
        // With no playlist in the answer, the pending flag is cleared and the splash goes on.
        assertFalse(splash.fallbackPending.get());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Written on the server's thread and read by the test thread, so a concurrent list is
        // used.
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // A 404 with length -1 sends no body; only the requested path matters here.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String served = "http://127.0.0.1:" + server.getAddress().getPort() + "/served.m3u";
        // A new splash, so the state left by the first call does not carry over.
        SplashActivity waiting = Robolectric.buildActivity(SplashActivity.class).create().get();
        new MultiCallback(waiting, mac, new PlaylistLinkStore(app, 1), 18).onSuccess(new ServiceHolder(new PlaylistReference("job-7",
                new SourceConfig("m3u", "Served", served, null, List.of(), null, null, null, null, null, null, null, null, null, false),
                "managed-7", 3L, "visible", false)));
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            // Drains every activity started from the application context, keeping the one with the
            // token extra.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.hasExtra("remote_link_token")) opened[0] = next;
            }
            return opened[0] != null;
        });
        // The token is the MAC; the job id and managed playlist id come from the reference.
        assertEquals(List.of(mac, "job-7", "managed-7"), List.of(opened[0].getStringExtra("remote_link_token"),
                opened[0].getStringExtra("remote_link_job_id"), opened[0].getStringExtra("remote_link_managed_playlist_id")));
        // The activation screen opened from it asks for the served playlist.
        try {
            assertEquals(AppIntroActivity.class.getName(), opened[0].getComponent().getClassName());
            Robolectric.buildActivity(AppIntroActivity.class, opened[0]).setup();
            // The activation screen fetches the served playlist from the local server, and its
            // path is recorded.
            waitFor(400, () -> asked.contains("/served.m3u"));
        } finally {
            // Stops the server whether or not the assertions passed.
            server.stop(0);
        }
    }
}
