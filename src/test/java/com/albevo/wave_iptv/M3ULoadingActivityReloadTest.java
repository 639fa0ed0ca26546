package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import account.SessionManager;
import app.core.M3uParser;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.albevo.wavetvplayer.R;

/**
 * Job 9: the active playlist's content loaded again. A stored M3U playlist with two channels, its URL on a
 * local server that now serves three; M3ULoadingActivity opened as ProfileSelectionActivity.onActivityResult(0, 2)
 * opens it (LOAD_CONTENT_FOR_ACTIVE_PLAYLIST). Exactly the file's channels are stored (the reload replaces the
 * earlier rows: none left twice or stale) and the guide opens.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class M3ULoadingActivityReloadTest {
    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"one.test\" group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n"
            + "#EXTINF:-1 tvg-id=\"two.test\" group-title=\"News\",News Two\nhttp://127.0.0.1/live/2.ts\n"
            + "#EXTINF:-1 tvg-id=\"three.test\" group-title=\"Sport\",Sport Three\nhttp://127.0.0.1/live/3.ts\n";

    @Test
    public void reloadingTheActivePlaylistStoresTheNewChannelAndOpensTheGuide() throws Exception {
        HttpServer server = serve(200);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The manifest's WorkManager start-up provider is not created under Robolectric; the
            // content loaded queues the app's post-first-content work.
            WorkManager.initialize(app, new Configuration.Builder().build());
            AppDatabase db = AppDatabase.getInstance(app);
            long[] ids = offMain(() -> seed(app, db, url));
            ShadowLooper.idleMainLooper(); // the session's ids, posted from the seed's thread

            // As ProfileSelectionActivity.onActivityResult(0, 2) opens it.
            Intent intent = new Intent(app, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            M3ULoadingActivity screen = Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup().visible().get();
            Intent started = null;
            for (long end = System.currentTimeMillis() + 60000; started == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                started = shadowOf(screen).getNextStartedActivity();
                if (started != null && (started.getComponent() == null
                        || !MainActivity2.class.getName().equals(started.getComponent().getClassName()))) {
                    started = null; // a service or other start, not the next screen
                }
                Thread.sleep(50);
            }
            assertNotNull("no screen opened after the reload", started);
            assertEquals("epg", started.getStringExtra("navigateTo"));

            List<ChaineTVEntity> channels = offMain(() -> db.chaineTvDao().getChannels(ids[0], ids[1]));
            TreeSet<String> names = new TreeSet<>();
            for (ChaineTVEntity channel : channels) {
                names.add(channel.name + " " + channel.streamUrl.substring(channel.streamUrl.lastIndexOf('/') + 1));
            }
            assertEquals("[News One 1.ts, News Two 2.ts, Sport Three 3.ts]", names.toString());
            assertEquals("the stored channels are not replaced", 3, channels.size());
        } finally {
            server.stop(0);
        }
    }

    /** The playlist's server fails (HTTP 500): the error is shown, and after OK the screen is back on its inputs. */
    @Test
    public void aFailedReloadShowsItsErrorAndReturnsToTheInputs() throws Exception {
        HttpServer server = serve(500);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
            offMain(() -> seed(app, AppDatabase.getInstance(app), url));
            ShadowLooper.idleMainLooper();
            Intent intent = new Intent(app, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            M3ULoadingActivity screen = Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup().visible().get();
            Dialog error = null;
            for (long end = System.currentTimeMillis() + 30000; error == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog latest = ShadowDialog.getLatestDialog();
                error = latest != null && latest.isShowing() && latest.findViewById(R.id.btnOk) != null ? latest : null;
                Thread.sleep(50);
            }
            assertNotNull("no error shown", error);
            String message = ((TextView) error.findViewById(R.id.tvErrorMessage)).getText().toString();
            assertTrue("the error does not name the server's answer: " + message, message.contains("500"));
            error.findViewById(R.id.btnOk).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse("the loading modal stays", screen.findViewById(R.id.btnStopLoading).isShown());
            assertTrue("the inputs are not back", screen.findViewById(R.id.viewPager).isShown());
        } finally {
            server.stop(0);
        }
    }

    /**
     * An https address whose host can't be found and holds a number (tv-100): a number in the error is no HTTP
     * status, so the http address is tried too and its error shows, not the HTTPS certificate error.
     */
    @Test
    public void aNumberInTheHostIsNoStatusAndTheHttpFallbackRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        offMain(() -> seed(app, AppDatabase.getInstance(app), "https://tv-100.invalid/list.m3u"));
        ShadowLooper.idleMainLooper();
        Intent intent = new Intent(app, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
        Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup().visible();
        Dialog error = null;
        for (long end = System.currentTimeMillis() + 30000; error == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            error = latest != null && latest.isShowing() && latest.findViewById(R.id.btnOk) != null ? latest : null;
            Thread.sleep(50);
        }
        assertNotNull("no error shown", error);
        assertEquals(app.getString(R.string.text_serveur_introuvable), ((TextView) error.findViewById(R.id.tvErrorMessage)).getText().toString());
    }

    /** The playlist URL /list.m3u on 127.0.0.1, answering the M3U with the given HTTP status. */
    private static HttpServer serve(int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] body = M3U.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Content-Type", "audio/x-mpegurl");
            exchange.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * A profile, its active M3U playlist on url and channels stored by an earlier load, made the session's: the
     * file's first channel, its second under an older URL, and one the file no longer lists.
     */
    private static long[] seed(Application app, AppDatabase db, String url) {
        UserEntity user = new UserEntity();
        user.setName("Home");
        user.setAvatar("profil55");
        long userId = db.userDao().insertUser(user);
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Test");
        playlist.setType("M3U");
        playlist.setServerUrl(url);
        playlist.setActive(true);
        playlist.setDisplayOrder(0);
        playlist.setAddedDate(new Date());
        long playlistId = db.playlistDao().insertPlaylist(playlist);
        List<ChaineTVEntity> channels = new ArrayList<>();
        String[] names = {"News One", "News Two", "Old Four"};
        for (int i = 0; i < names.length; i++) {
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.playlistId = userId;
            channel.sourceId = playlistId;
            channel.setName(names[i]);
            channel.streamUrl = "http://127.0.0.1/live/" + (i * 11 + 1) + ".ts";
            channel.id = M3uParser.hashId(names[i] + channel.streamUrl); // the import's id for the entry
            channel.groupName = "News";
            channel.previousNumber = i;
            channel.lastPosition = i;
            channels.add(channel);
        }
        db.chaineTVDao().insertAll(channels);
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
        return new long[] {userId, playlistId};
    }

    /** Room refuses queries on the main thread; the seed and the checks run on another one. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get();
        } finally {
            executor.shutdown();
        }
    }
}
