/*
 * Drives the onboarding connection slide's Stalker path against an in-process HTTP server
 * imitating a portal, then checks what the import stored. It checks the playlist row, its portal
 * config with the endpoint that answered, the catalogue registry's live groups and channels, and
 * the stream-reference rows. It then opens the playlist's editor and moves focus with remote key
 * presses, checking that the tabs and buttons are reached and shown whole. startPortal answers
 * only at /server/load.php, and only to requests carrying the test MAC in a cookie. It hands out a
 * token at the handshake and serves PORTAL entries only to requests bearing that token, noting
 * every request in a set the test reads.
 */
package com.albevo.wave_iptv.onboarding;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import account.SessionManager;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EditStalkerPlaylistActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;
import com.google.android.material.textfield.TextInputLayout;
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
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

/**
 * Onboarding, first playlist from a Stalker (MAC) portal (job 7): the intro as the splash opens it,
 * Next through its slides, the connection slide's Stalker card, portal URL and MAC typed and Load
 * pressed; a local portal answers at /server/load.php (the first paths tried answer 404). The
 * playlist is stored with its portal URL and its config with the MAC and the endpoint found, the
 * portal's live genres and channels are loaded into the playlist's catalogue with their stream
 * references stored, and the guide opens.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppIntroStalkerTest {
    /**
     * In the cookie the portal expects this MAC with each colon written as %3A.
     */
    public static final String MAC = "00:1A:79:12:34:56";
    /**
     * Keys are "type/action" as the server builds them from the query; each answer wraps its data
     * in a js object, as the client parses it. The three channels fall in genres 1, 1 and 2,
     * giving News/News One, News/News Two and Sport/Sport Three.
     */
    public static final Map<String, String> PORTAL = new TreeMap<>();
    static {
        PORTAL.put("stb/get_profile", "{\"js\":{\"id\":\"7\",\"name\":\"viewer\",\"status\":0}}");
        PORTAL.put("vod/get_categories", "{\"js\":[{\"id\":\"10\",\"title\":\"Drama\"}]}");
        PORTAL.put("series/get_categories", "{\"js\":[{\"id\":\"20\",\"title\":\"Shows\"}]}");
        PORTAL.put("itv/get_genres", "{\"js\":[{\"id\":\"1\",\"title\":\"News\"},{\"id\":\"2\",\"title\":\"Sport\"}]}");
        PORTAL.put("itv/get_all_channels", "{\"js\":{\"total_items\":3,\"data\":["
                + "{\"id\":\"11\",\"name\":\"News One\",\"cmd\":\"ffrt http://localhost/ch/11\",\"tv_genre_id\":\"1\"},"
                + "{\"id\":\"12\",\"name\":\"News Two\",\"cmd\":\"ffrt http://localhost/ch/12\",\"tv_genre_id\":\"1\"},"
                + "{\"id\":\"13\",\"name\":\"Sport Three\",\"cmd\":\"ffrt http://localhost/ch/13\",\"tv_genre_id\":\"2\"}]}}");
    }

    @Test
    public void aPortalAndMacTypedInTheWizardAreSavedWithTheirLiveChannelsAndTheGuideOpens() throws Exception {
        // Server threads add entries while the test thread reads the set, hence a concurrent set;
        // its sorted order also keeps the failure message stable.
        Set<String> asked = new ConcurrentSkipListSet<>();
        HttpServer server = startPortal(asked);
        // The server was bound to port 0, so the system-chosen port is read back from its address.
        String portalUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric does not run the manifest's start-up provider that initialises WorkManager.
            WorkManager.initialize(app, new Configuration.Builder().build());
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            ConnectionMenuSlideFragment menu = intro.connectionMenuFragment;
            menu.stalkerMethodCard.performClick();
            ShadowLooper.idleMainLooper();
            // Both the MAC field and the Load button must be on screen once the Stalker card is
            // chosen.
            AppIntroM3uUrlTest.assertOnScreen(menu.stalkerMacInput, menu.getView());
            AppIntroM3uUrlTest.assertOnScreen(menu.stalkerLoadButton, menu.getView());
            // The URL is typed with a /c/ suffix, while the checks below expect the stored portal
            // URL without it.
            menu.stalkerPortalInput.setText(portalUrl + "/c/");
            // With the MAC empty, Load must put an error on the field instead of starting the
            // import.
            menu.stalkerMacInput.setText("");
            menu.stalkerLoadButton.performClick(); // no MAC yet: the MAC field says so
            // The edit text sits in the TextInputLayout's inner frame, so its grandparent is the
            // layout that shows the error.
            assertNotNull("no error on the MAC field",
                    ((TextInputLayout) menu.stalkerMacInput.getParent().getParent()).getError());
            menu.stalkerMacInput.setText(MAC);
            menu.stalkerLoadButton.performClick();

            Intent started = awaitMainScreen(intro);
            assertTrue("the portal was not asked for everything: " + asked, asked.containsAll(List.of(
                    "/portal.php stb/handshake 404", "/server/load.php stb/handshake", "/server/load.php stb/get_profile",
                    "/server/load.php vod/get_categories", "/server/load.php series/get_categories",
                    "/server/load.php itv/get_genres", "/server/load.php itv/get_all_channels")));
            assertNotNull("no screen opened after the import", started);
            assertEquals("epg", started.getStringExtra("navigateTo"));

            AppDatabase db = AppDatabase.getInstance(app);
            long active = SessionManager.getInstance(app).getActivePlaylistId();
            // Exactly one playlist exists after the import.
            assertEquals(1, (int) onWorker(() -> db.playlistDao().countAll()));
            PlaylistEntity playlist = onWorker(() -> db.playlistDao().findByKey(active));
            assertNotNull("the session's playlist is not stored", playlist);
            assertEquals("stalker", playlist.getType());
            assertEquals(portalUrl, playlist.getServerUrl());
            // The proposed name is the host part of the portal URL.
            assertEquals("127.0.0.1", playlist.getName());
            assertEquals(SessionManager.getInstance(app).getActiveUserId(), playlist.getUserOwnerId());
            long id = playlist.getPlaylistId();
            StalkerConfigEntity config = onWorker(() -> db.stalkerConfigDao().findByUser(id));
            assertNotNull("the portal settings are not stored", config);
            assertEquals(portalUrl, config.portalUrl);
            assertEquals(MAC, config.macAddress);
            // The resolved endpoint is the portal URL plus the path that answered, not the /c/
            // form that was typed.
            assertEquals(portalUrl + "/server/load.php", config.resolvedEndpoint);

            // The portal's live genres and channels, as the program's catalogue of the playlist holds them.
            PlaylistStore catalog = CatalogRegistry.find(id);
            assertNotNull("the playlist's catalogue was not loaded", catalog);
            TreeSet<String> groups = new TreeSet<>();
            // Sorting into a TreeSet makes the comparison independent of the order the catalogue
            // returns.
            for (GroupEntity group : PlaylistStore.toGroupEntities(catalog.getCategoryGroups("LIVE").items)) {
                groups.add(group.categoryId + ":" + group.originalName);
            }
            assertEquals("[1:News, 2:Sport]", groups.toString());
            TreeSet<String> channels = new TreeSet<>();
            for (ChaineTVEntity channel : catalog.getChannels()) {
                channels.add(channel.groupName + "/" + channel.name);
            }
            assertEquals("[News/News One, News/News Two, Sport/Sport Three]", channels.toString());
            TreeSet<String> refs = new TreeSet<>();
            // The DAO's rows come back untyped and are cast to stream references.
            for (Object row : onWorker(() -> db.stalkerStreamRefDao().findByPlaylist(id, "live"))) {
                StalkerStreamRefEntity ref = (StalkerStreamRefEntity) row;
                refs.add(ref.providerId + " " + ref.command);
            }
            // Each reference keeps the portal's channel id and its cmd exactly as sent, including
            // the leading word before the URL.
            assertEquals("[11 ffrt http://localhost/ch/11, 12 ffrt http://localhost/ch/12, 13 ffrt http://localhost/ch/13]",
                    refs.toString());

            // The playlist's editor, as the playlist list's edit opens it: at 960x540 the remote reaches the
            // other-info tab (DOWN to the tabs, then RIGHT), OK there shows that tab's fields and hides the MAC tab's,
            // and DOWN goes on through them to Save and Cancel, each shown whole.
            EditStalkerPlaylistActivity edit = Robolectric.buildActivity(EditStalkerPlaylistActivity.class,
                    new Intent(app, EditStalkerPlaylistActivity.class).putExtra("playlist_id", id)).setup().visible().get();
            // The editor loads the stored config asynchronously; the MAC appearing in its field
            // shows that loading finished.
            JobTestSupport.waitFor(() -> edit.macInput.getText() != null && MAC.contentEquals(edit.macInput.getText()));
            View root = edit.getWindow().getDecorView();
            // One set serves both walks, so views seen whole on either are counted.
            Set<View> seenWhole = new java.util.HashSet<>();
            // From the MAC tab the walk presses RIGHT to reach the other-info tab; from anywhere
            // else it presses DOWN.
            walk(root, edit.otherInfoTab, edit.macInfoTab, seenWhole);
            assertTrue("the remote never reaches the other-info tab", edit.otherInfoTab.isFocused());
            JobTestSupport.press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
            assertTrue("OK on the other-info tab leaves its fields hidden or the MAC tab's shown", edit.usernameInput.isShown()
                    && edit.sendDeviceIdCheckBox.isShown() && !edit.portalInput.isShown() && !edit.macInput.isShown());
            // The second walk starts from the focus the first left, the other-info tab, and
            // presses DOWN until Cancel is focused.
            walk(root, edit.cancelButton, edit.macInfoTab, seenWhole);
            assertTrue("Save, Cancel or the other-info tab is not shown whole: " + seenWhole,
                    seenWhole.containsAll(List.of(edit.saveButton, edit.cancelButton, edit.otherInfoTab)));
        } finally {
            server.stop(0);
        }
    }

    /** Remote arrows until target has focus (RIGHT from rightFrom, DOWN elsewhere); each focused view shown whole is noted. */
    public static void walk(View root, View target, View rightFrom, Set<View> seenWhole) throws InterruptedException {
        // At most 20 presses, so a focus cycle that never reaches target still ends; the caller's
        // assertion then fails.
        for (int i = 0; i < 20 && !target.isFocused(); i++) {
            // Decided before each press, so once RIGHT has moved focus off rightFrom the walk
            // continues downward.
            boolean right = rightFrom.isFocused();
            // When no view lies in that direction the walk returns at once instead of pressing a
            // key that changes nothing.
            if (root.findFocus().focusSearch(right ? View.FOCUS_RIGHT : View.FOCUS_DOWN) == null) return;
            JobTestSupport.press(root, right ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN,
                    right ? View.FOCUS_RIGHT : View.FOCUS_DOWN);
            View focused = root.findFocus();
            Rect seen = new Rect();
            // Whole means a non-zero height, a visible rectangle as tall as the view and a bottom
            // inside the root; a 48-pixel button cut to 30 visible pixels is not added.
            if (focused.getHeight() > 0 && focused.getGlobalVisibleRect(seen) && seen.height() == focused.getHeight()
                    && seen.bottom <= root.getHeight()) seenWhole.add(focused);
        }
    }

    /** The local portal, answering at /server/load.php to the test's MAC; each request is noted in asked. */
    public static HttpServer startPortal(Set<String> asked) throws java.io.IOException {
        // Port 0 lets the system pick a free port; the backlog of 0 leaves the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context on / receives every path, so requests to wrong paths are noted too and
        // answered 404.
        server.createContext("/", exchange -> {
            Map<String, String> params = new TreeMap<>();
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    // A pair without '=' becomes a key with an empty value; a repeated key keeps
                    // its last value.
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            // A request without type or action yields "null" in that place, which matches no
            // PORTAL key.
            String key = params.get("type") + "/" + params.get("action");
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            boolean load = "/server/load.php".equals(exchange.getRequestURI().getPath());
            // Only a cookie holding the MAC with encoded colons counts; the plain colon form is
            // refused.
            boolean mac = cookie != null && cookie.contains("mac=" + MAC.replace(":", "%3A"));
            boolean session = "Bearer T0KEN".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            // Off /server/load.php or without the MAC there is no body. The handshake gets the
            // token with no Authorization needed, and any other key needs the Bearer token and an
            // entry in PORTAL, else no body.
            String body = !load || !mac ? null
                    : "stb/handshake".equals(key) ? "{\"js\":{\"token\":\"T0KEN\"}}"
                    : session ? PORTAL.get(key) : null;
            // Each request is noted as path and key, with " 404" added when no body is sent, the
            // form the test's list of expected requests uses.
            asked.add(exchange.getRequestURI().getPath() + " " + key + (body == null ? " 404" : ""));
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer that no body follows; 0 would start a chunked body
            // instead.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            // Closing the exchange ends the 404 answers too, which never open the body stream.
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Waits for the import to end and returns the main screen's intent. */
    public static Intent awaitMainScreen(AppIntroActivity intro) throws InterruptedException {
        // The import runs; a summary, if one shows, is confirmed; the main screen opens.
        Intent started = null;
        // Polls for up to 60 seconds and stops as soon as an intent for the main screen has been
        // taken.
        for (long end = System.currentTimeMillis() + 60000; started == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            // Only a showing dialog that contains the summary's OK view is confirmed; other
            // dialogs are left alone.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btnSummaryOk);
                if (ok != null) ok.performClick();
            }
            // Taking the intent removes it from the queue, so a discarded one is not seen again
            // and the next started activity is checked on a later pass.
            started = shadowOf(intro).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && !MainActivity2.class.getName().equals(started.getComponent().getClassName())) {
                started = null; // the import's foreground service
            }
            // The pause gives the import's background threads time to run between idles of the
            // main looper.
            Thread.sleep(50);
        }
        return started;
    }

    /** Room refuses queries on the main thread; the checks read from another one. */
}
