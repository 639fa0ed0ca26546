/*
 * Each test seeds a profile and an active Xtream playlist off the main thread, opens the settings
 * hub under Robolectric and then polls the shown texts, sleeping 100 ms and idling the main looper
 * per step, until they leave their loading state. A local HttpServer on a free port answers the
 * account call with fixed JSON; the refusing case instead points the playlist at a port nothing
 * listens on. openSettings comes first in every test; runConnectionTest builds on it by switching
 * the hub to its connection test section and pressing the button.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Connection test (jobs.md row 51) as the program runs it: the settings hub opens on its General section
 * (PlaylistGeneralFragment), which tests the active Xtream playlist's server (player_api.php account call) and shows
 * the server badge, the latency line and the auth line. Against a local server the badge reads online with a
 * latency; against a port that refuses, the error badge, "N/A" and a failed auth. The connection test's own button
 * reports a refused password as an authentication error on a connected server.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsConnectionTestTest {
    /**
     * Expected texts are read from the app's own resources, so the assertions hold whichever
     * string values the build carries.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reachableServerShowsOnlineWithLatency() throws Exception {
        // Copy-on-write because the handler adds from the server's thread while the test thread
        // streams over the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // the URL is built from getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps the parameters as sent, so the check below can match
            // username=viewer and password=s3cret literally.
            asked.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            byte[] body = ("{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1900000000\","
                    + "\"active_cons\":\"0\",\"max_connections\":\"2\"},\"server_info\":{\"url\":\"127.0.0.1\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            PlaylistGeneralFragment general = openSettings("http://127.0.0.1:" + server.getAddress().getPort());
            String badge = waitForBadge(general);
            assertEquals(app.getString(R.string.text_en_ligne), badge);
            assertEquals(app.getString(R.string.text_ok), general.authStatusText.getText().toString());
            String speed = general.serverSpeedText.getText().toString();
            // The pattern needs a colon, a space, one non-blank token, " · ", digits and " ms" at
            // the end, as in "x: y · 12 ms"; a line without a number of milliseconds fails.
            assertTrue("no latency shown: " + speed, speed.matches(".*: \\S+ · \\d+ ms"));
            assertTrue("the account call was not made: " + asked, asked.stream().anyMatch(
                    a -> a.startsWith("/player_api.php?") && a.contains("username=viewer") && a.contains("password=s3cret")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusingServerShowsTheError() throws Exception {
        int closed;
        // Binding to port 0 and closing the socket at once yields a port with no listener, so the
        // connection is refused at once instead of timing out.
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = probe.getLocalPort();
        }
        PlaylistGeneralFragment general = openSettings("http://127.0.0.1:" + closed);
        // waitForBadge returns as soon as the badge leaves empty or "testing", so the speed and
        // auth lines below are read after the result has been applied.
        assertEquals(app.getString(R.string.text_erreur), waitForBadge(general));
        assertEquals(app.getString(R.string.text_na), general.serverSpeedText.getText().toString());
        assertEquals(app.getString(R.string.text_echec), general.authStatusText.getText().toString());
    }

    /** An account without expiry (exp_date null, as Xtream panels send it) gets the no-expiry line, not the error. */
    @Test
    public void accountWithoutExpiryIsNoError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // exp_date is a JSON null and no server_info object is sent, so the fragment must
            // handle both without falling into its error line.
            byte[] body = "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":null}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            PlaylistGeneralFragment general = openSettings("http://127.0.0.1:" + server.getAddress().getPort());
            String loading = app.getString(R.string.btn_chargement_de_la_date_dexpiration);
            // Up to 200 steps of 100 ms (20 s); the loop stops early once the expiry text differs
            // from the loading text.
            for (int step = 0; step < 200 && loading.contentEquals(general.expirationDate.getText()); step++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Checked after the loop, so a timeout fails here showing the loading text still in
            // place.
            assertEquals(app.getString(R.string.ui_playlist_non_configuree), general.expirationDate.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * ConnectionTestFragment's own button. Nothing in the tree opens this fragment (no menu entry, layout or
     * caller names it), so the test puts it in the hub's content container as the hub shows its sections.
     */
    @Test
    public void connectionTestButtonShowsTheAccount() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // active_cons and max_connections arrive as strings; the assertion below expects them
            // formatted as the numbers 1 and 2.
            byte[] body = ("{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1900000000\","
                    + "\"active_cons\":\"1\",\"max_connections\":\"2\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ConnectionTestFragment test = runConnectionTest("http://127.0.0.1:" + server.getAddress().getPort(),
                    app.getString(R.string.btn_statut_connexion_russie));
            assertEquals(app.getString(R.string.btn_serveur_connect), test.serverStatusText.getText().toString());
            assertEquals(app.getString(R.string.btn_authentification_russie), test.authStatusText.getText().toString());
            // Format arguments 1 and 2 match active_cons and max_connections in the served JSON.
            assertEquals(app.getString(R.string.btn_connexions_autorisees_format, 1, 2), test.connectionsStatusText.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** A server that refuses the account's password (auth 0) is reached: the test reports the authentication, not the server. */
    @Test
    public void wrongPasswordIsAnAuthenticationError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a query carrying password=other is accepted; the seeded playlist sends
            // password=s3cret, so the fragment always receives auth 0 while the server itself
            // answers 200.
            boolean known = exchange.getRequestURI().getRawQuery().contains("password=other");
            byte[] body = ("{\"user_info\":{\"auth\":" + (known ? 1 : 0) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ConnectionTestFragment test = runConnectionTest("http://127.0.0.1:" + server.getAddress().getPort(),
                    app.getString(R.string.btn_statut_erreur_de_connexion));
            assertEquals(app.getString(R.string.btn_serveur_connect), test.serverStatusText.getText().toString());
            assertEquals(app.getString(R.string.btn_authentification_erreur), test.authStatusText.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** Opens the hub on the playlist, shows its connection test, presses the test button and waits for the status. */
    private ConnectionTestFragment runConnectionTest(String serverUrl, String done) throws Exception {
        PlaylistGeneralFragment general = openSettings(serverUrl);
        SettingsActivity hub = (SettingsActivity) general.requireActivity();
        // performIdentifierAction returns true only when the menu item was handled, so a missing
        // or disabled entry fails here.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_CONNECTION_TEST, 0));
        // Idling lets the fragment transaction commit before the container is looked up.
        ShadowLooper.idleMainLooper();
        ConnectionTestFragment test = (ConnectionTestFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // A second idle lets the new fragment finish creating its views before statusText is read.
        ShadowLooper.idleMainLooper();
        // The status must start at "not tested", so the wait below sees a change caused by the
        // click and not a leftover result.
        assertEquals(app.getString(R.string.ui_statut_non_teste), test.statusText.getText().toString());
        assertTrue(test.testButton.performClick());
        // Same 20 s budget as the other waits; the server answers on its own thread while each
        // idle delivers posted UI updates.
        for (int step = 0; step < 200 && !done.contentEquals(test.statusText.getText()); step++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Asserted again after the loop, so a timeout reports the status text actually shown.
        assertEquals(done, test.statusText.getText().toString());
        return test;
    }

    /** Stores the profile and Xtream playlist as the wizard's import does, makes it active, opens the settings hub. */
    private PlaylistGeneralFragment openSettings(String serverUrl) throws Exception {
        // Robolectric's default network has no capabilities; the device is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network reports no transports; adding TRANSPORT_WIFI to its
        // capabilities makes the device look connected.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The seeding runs on its own thread to keep database work off the main thread; join()
        // below makes the hub open only after the user, playlist and session exist.
        Thread seed = new Thread(() -> {
            AppDatabase db = AppDatabase.getInstance(app);
            UserEntity user = new UserEntity();
            user.setName("Home");
            user.setAvatar("profil55");
            long userId = db.userDao().insertUser(user);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setUserOwnerId(userId);
            playlist.setName("127.0.0.1");
            playlist.setType("id");
            playlist.setServerUrl(serverUrl);
            playlist.setUsername("viewer");
            playlist.setPassword("s3cret");
            playlist.setActive(true);
            // Display order 0 with setActive(true) makes this the first and only active playlist.
            playlist.setDisplayOrder(0);
            playlist.setAddedDate(new Date());
            long playlistId = db.playlistDao().insertPlaylist(playlist);
            SessionManager.getInstance(app).switchSession(userId, playlistId, false);
        });
        seed.start();
        seed.join();
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views get laid out.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        // Idling commits the hub's first fragment transaction, so findFragmentById sees its
        // initial section.
        ShadowLooper.idleMainLooper();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("the hub does not open on its General section: " + shown, shown instanceof PlaylistGeneralFragment);
        return (PlaylistGeneralFragment) shown;
    }

    /** The server badge once it leaves "testing", running the main looper up to 20 s. */
    private String waitForBadge(PlaylistGeneralFragment general) throws InterruptedException {
        String testing = app.getString(R.string.text_test_en_cours);
        String badge = general.serverStatusText.getText().toString();
        // Loops while the badge is empty or still "testing", e.g. "" then "testing" then the
        // online text, capped at 200 steps of 100 ms.
        for (int step = 0; step < 200 && (badge.isEmpty() || badge.equals(testing)); step++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            badge = general.serverStatusText.getText().toString();
        }
        // After a timeout this returns the last text, even "testing", so the caller's assertEquals
        // shows what stayed on screen.
        return badge;
    }
}
