package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import account.PremiumManager;
import account.SessionManager;
import app.core.StringUtils;
import app.sync3.SyncManager;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * EPG sources and refresh: on the EPG sources screen (as the playlist editor opens it) an XMLTV URL is added
 * through the source dialog (premium: refused while unpaid, then granted by the test) and saved; the save
 * asks UpdateService for an EPG-only update, whose run reads the XMLTV from a local server and stores its
 * programmes for the playlist. The guide's "now" lookup (SyncManager.loadCurrentPrograms, by tvg-id) then
 * gives each channel's current programme, on a device clock that is not UTC; each stored programme keeps its first category.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class EpgSourcesXmltvRefreshTest {

    /** The premium manager is a process-wide singleton: the grant made below must not outlive this test. */
    @After
    public void dropGrant() {
        resetPremium(RuntimeEnvironment.getApplication());
        TimeZone.setDefault(zone);
    }

    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void savedSourceRefreshStoresProgrammesAndGuideShowsCurrentOne() throws Exception {
        // A device clock an hour east of UTC: the guide stores UTC times, its "now" must be compared in the same form.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        long now = System.currentTimeMillis();
        String xmltv = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"news.tv\"><display-name>News TV</display-name></channel>\n"
                + "<channel id=\"sport.tv\"><display-name>Sport TV</display-name></channel>\n"
                + programme("news.tv", now - 7200_000L, now - 1800_000L, "Morning Desk")
                + programme("news.tv", now - 1800_000L, now + 1800_000L, "News at Now")
                + programme("sport.tv", now - 3600_000L, now + 3600_000L, "Live Match")
                + "<programme start=\"20990101000000 +0000\" stop=\"20990101010000 +0000\" channel=\"\"><title>x</title></programme>\n"
                + "</tv>\n";
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.tv\" group-title=\"News\",News TV\nhttp://127.0.0.1:9/news\n"
                + "#EXTINF:-1 tvg-id=\"sport.tv\" group-title=\"Sport\",Sport TV\nhttp://127.0.0.1:9/sport\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/guide.xml", xmltv, "application/xml");
        serve(server, "/list.m3u", m3u, "audio/x-mpegurl");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppDatabase db = AppDatabase.getInstance(app);
            // As the import stores them: a profile, its M3U playlist, its two channels, then the session.
            long[] ids = call(() -> {
                UserEntity user = new UserEntity();
                user.setName("Home");
                user.setAvatar("profil55");
                long userId = db.userDao().insertUser(user);
                PlaylistEntity p = new PlaylistEntity();
                p.setUserOwnerId(userId);
                p.setName("Home list");
                p.setType("M3U");
                p.setServerUrl(base + "/list.m3u");
                p.setActive(true);
                p.setAddedDate(new Date());
                long playlistId = db.playlistDao().insertPlaylist(p);
                db.chaineTVDao().insert(channel(userId, playlistId, "News TV", "news.tv", 0));
                db.chaineTVDao().insert(channel(userId, playlistId, "Sport TV", "sport.tv", 1));
                if (!SessionManager.getInstance(app).activateSession(userId, playlistId)) throw new AssertionError("session");
                return new long[] {userId, playlistId};
            });
            ShadowLooper.idleMainLooper();

            // The playlist editor opens the sources screen with these extras.
            Intent open = new Intent(app, EpgSourcesAdvancedActivity.class)
                    .putExtra("extra_user_id", ids[0]).putExtra("extra_playlist_id", ids[1]);
            EpgSourcesAdvancedActivity screen = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, open)
                    .setup().visible().get();
            waitFor(400, () -> !screen.saving);
            // Adding a source is premium: unpaid, the paywall shows and no source dialog opens.
            assertFalse("starts unpaid", PremiumManager.getInstance(app).isPremiumActive());
            screen.findViewById(R.id.btnAddEpgSource).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(screen.getSupportFragmentManager().findFragmentByTag("edit_epg_source"));
            Dialog paywall = ShadowDialog.getLatestDialog();
            assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
            paywall.dismiss();
            grantPremium(app);
            screen.findViewById(R.id.btnAddEpgSource).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
            assertNotNull("source dialog", dialog);
            ((EditText) dialog.getDialog().findViewById(R.id.etSourceUrl)).setText(base + "/guide.xml");
            dialog.getDialog().findViewById(R.id.btnDialogSave).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, screen.sourceEntries.size());

            screen.findViewById(R.id.btnSaveAdvancedEpg).performClick();
            // The save stores the source, then (a new URL) starts the EPG-only update.
            Intent[] started = new Intent[1];
            waitFor(400, () -> {
                for (Intent i : shadowOf(app).getAllStartedServices()) {
                    if (i.getComponent() != null && UpdateService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
                }
                return started[0] != null;
            });
            assertEquals(UpdateService.ACTION_UPDATE, started[0].getAction());
            assertFalse(started[0].getBooleanExtra("update_channels", true));
            assertEquals(1, call(() -> db.playlistEpgSourceDao().findEnabledSources(ids[0], ids[1]).size()).intValue());
            Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1);

            waitFor(400, () -> call(() -> db.epgDao().countEntriesTotal(ids[1])) == 3);
            LinkedHashMap<Integer, EPGEntity> current = call(() -> SyncManager.getInstance(app)
                    .loadCurrentPrograms(ids[1], db.chaineTVDao().getChannels(ids[0], ids[1])));
            List<String> titles = new ArrayList<>();
            for (EPGEntity e : current.values()) titles.add(e.programName);
            java.util.Collections.sort(titles);
            assertEquals(List.of("Live Match", "News at Now"), titles);
            assertNull(call(() -> db.epgDao().getEntry(ids[1], "news.tv", StringUtils.formatEpgTime(now + 7200_000L))));
            // Each programme keeps its first XMLTV category (the programme search ranks by it).
            assertEquals("Magazine", call(() -> db.epgDao().getEntry(ids[1], "news.tv", StringUtils.formatEpgTime(now))).category);
        } finally {
            server.stop(0);
        }
    }

    private static String programme(String channel, long start, long stop, String title) {
        return "<programme start=\"" + StringUtils.formatEpgTime(start) + "\" stop=\"" + StringUtils.formatEpgTime(stop)
                + "\" channel=\"" + channel + "\"><title lang=\"en\">" + title + "</title><desc>About " + title
                + "</desc><category lang=\"en\">Magazine</category><category lang=\"en\">Talk</category></programme>\n";
    }

    private static ChaineTVEntity channel(long userId, long playlistId, String name, String tvgId, int order) {
        ChaineTVEntity c = new ChaineTVEntity();
        c.id = order + 1;           // the stream id (key with the user and playlist)
        c.playlistId = userId;      // the userId column
        c.sourceId = playlistId;    // the playlistId column
        c.name = name;
        c.tvgId = tvgId;
        c.streamUrl = "http://127.0.0.1:9/" + tvgId;
        c.sortIndex = order;
        return c;
    }

    private static void serve(HttpServer server, String path, String body, String type) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
