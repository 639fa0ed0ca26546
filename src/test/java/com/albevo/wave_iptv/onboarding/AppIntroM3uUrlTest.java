package com.albevo.wave_iptv.onboarding;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import account.SessionManager;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Onboarding, first playlist by M3U URL (jobs 4 and 5): the intro as the splash opens it, Next through
 * its slides, the connection slide's URL card, the URL typed and Load pressed; the playlist served by a
 * local HTTP server is imported, its playlist and channels are in the database and the guide opens.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppIntroM3uUrlTest {
    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"one.test\" group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n"
            + "#EXTINF:-1 tvg-id=\"two.test\" group-title=\"News\",News Two\nhttp://127.0.0.1/live/2.ts\n"
            + "#EXTINF:-1 tvg-id=\"three.test\" group-title=\"Sport\",Sport Three\nhttp://127.0.0.1/live/3.ts\n";

    @Test
    public void anM3uUrlTypedInTheWizardIsStoredWithItsChannelsAndTheGuideOpens() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] body = M3U.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Content-Type", "audio/x-mpegurl");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            ConnectionMenuSlideFragment menu = intro.connectionMenuFragment;
            menu.urlMethodCard.performClick();
            ShadowLooper.idleMainLooper();
            assertOnScreen(menu.urlInput, menu.getView());
            assertOnScreen(menu.urlLoadButton, menu.getView());
            // A malformed URL: its error shows on the field, nothing is imported.
            menu.urlInput.setText("not a link");
            menu.urlLoadButton.performClick();
            TextInputLayout field = (TextInputLayout) menu.urlInput.getParent().getParent();
            assertNotNull("no error on the URL field", field.getError());
            assertOnScreen(menu.urlInput, menu.getView());
            menu.urlInput.setText(url);
            menu.urlLoadButton.performClick();

            // The import runs; its naming dialog keeps the proposed name; the main screen opens.
            AlertDialog naming = null;
            Intent started = null;
            for (long end = System.currentTimeMillis() + 60000; started == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                if (naming == null && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing()) {
                    naming = (AlertDialog) ShadowDialog.getLatestDialog();
                    naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                started = shadowOf(intro).getNextStartedActivity();
                if (started != null && started.getComponent() != null
                        && !MainActivity2.class.getName().equals(started.getComponent().getClassName())) {
                    started = null; // the import's foreground service
                }
                Thread.sleep(50);
            }
            assertNotNull("no naming dialog after the import", naming);
            assertNotNull("no screen opened after the import", started);
            assertEquals("epg", started.getStringExtra("navigateTo"));

            AppDatabase db = AppDatabase.getInstance(app);
            // The playlist is the session's active one, the only one stored.
            long active = SessionManager.getInstance(app).getActivePlaylistId();
            assertEquals(1, (int) onWorker(() -> db.playlistDao().countAll()));
            PlaylistEntity playlist = onWorker(() -> db.playlistDao().findByKey(active));
            assertNotNull("the session's playlist is not stored", playlist);
            assertEquals(url, playlist.getServerUrl());
            assertEquals("127.0.0.1", playlist.getName()); // the name the naming dialog proposed and kept
            assertEquals(SessionManager.getInstance(app).getActiveUserId(), playlist.getUserOwnerId());
            List<ChaineTVEntity> channels = onWorker(() -> db.chaineTvDao()
                    .getChannels(playlist.getUserOwnerId(), playlist.getPlaylistId()));
            assertEquals(3, channels.size());
            TreeSet<String> names = new TreeSet<>();
            TreeSet<String> groups = new TreeSet<>();
            for (ChaineTVEntity channel : channels) {
                names.add(channel.name);
                groups.add(channel.groupName);
            }
            assertEquals("[News One, News Two, Sport Three]", names.toString());
            assertEquals("[News, Sport]", groups.toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * v is laid out, shown and wholly within screen (scrolled parents counted), as a user sees it. The slide is
     * checked against its own root: Robolectric draws no frame, so the intro's pager never scrolls to its page.
     */
    static void assertOnScreen(View v, View screen) {
        ShadowLooper.idleMainLooper();
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        ((ViewGroup) screen).offsetDescendantRectToMyCoords(v, r);
        assertTrue(v + " is not on screen: " + r, v.isShown() && v.getHeight() > 0 && r.top >= 0 && r.left >= 0
                && r.bottom <= screen.getHeight() && r.right <= screen.getWidth());
    }
}
