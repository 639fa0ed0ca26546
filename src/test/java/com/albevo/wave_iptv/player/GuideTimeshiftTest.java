package com.albevo.wave_iptv.player;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.timeshift.HlsTimeshiftCache;
import app.timeshift.TimeshiftPrefs;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.LiveLaunchTest;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 25: with local timeshift turned on in the preferences screen (TimeshiftPrefs), a live HLS channel played in the
 * guide's player plays from the local buffer that HlsTimeshiftCache fills from 127.0.0.1; paused and played on, it
 * goes on from where it stopped. Local timeshift is a premium option: the test grants premium itself. The segments
 * are ADTS audio (no decoder is set up, so the player's clock runs without a selected track).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideTimeshiftTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        TimeshiftPrefs.setEnabled(app, false);
        resetPremium(app);
        if (server != null) server.stop(0);
    }

    @Test
    public void pausedLiveStreamPlaysOnFromTheLocalBuffer() throws Exception {
        ExoPlayer player = playInGuide(false);
        Uri playing = player.getCurrentMediaItem().localConfiguration.uri;
        assertEquals("file", playing.getScheme());
        assertTrue(playing.getPath().startsWith(app.getCacheDir().getPath() + "/timeshift/"));
        assertTrue(requested.contains("/live/u/p/100.m3u8"));
        assertTrue(requested.stream().anyMatch(path -> path.endsWith(".aac")));

        player.pause();
        waitForValue(() -> player.isPlaying() ? null : player);
        // The playback thread settles on the paused position a moment later; the buffer goes on filling meanwhile.
        int asked = requested.size();
        waitForValue(() -> requested.size() > asked + 1 ? requested : null);
        long paused = player.getCurrentPosition();
        int more = requested.size();
        waitForValue(() -> requested.size() > more + 1 ? requested : null);
        assertEquals(paused, player.getCurrentPosition());
        player.play();
        waitForValue(() -> player.getCurrentPosition() > paused + 500L ? player : null);
        assertTrue(player.getCurrentPosition() < paused + 4_000L);
        assertEquals(playing, player.getCurrentMediaItem().localConfiguration.uri);
    }

    /** A playlist the buffer refuses (an ended one): the guide's player plays the source itself. */
    @Test
    public void streamTheBufferRefusesPlaysFromTheSource() throws Exception {
        ExoPlayer player = playInGuide(true);
        assertEquals("http", player.getCurrentMediaItem().localConfiguration.uri.getScheme());
    }

    /** The guide goes away while its player plays from the local buffer: the buffer's session (its downloads) ends. */
    @Test
    public void closingTheGuideEndsTheLocalBuffer() throws Exception {
        server = serveLiveHls(requested, System.currentTimeMillis(), false);
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 22, 1 << 21, 1 << 21);
        grantPremium(app);
        enableInSettings();
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/100.m3u8";
        long now = System.currentTimeMillis();
        EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 60_000L, null, url, "100", "News One",
                true, false, false, true);
        waitForValue(() -> guide.exoPlayer != null && guide.exoPlayer.getPlaybackState() == Player.STATE_READY
                && "file".equals(guide.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getScheme()) ? guide : null);
        assertNotNull(HlsTimeshiftCache.INSTANCE.getActiveSession().get());
        host.getSupportFragmentManager().beginTransaction().remove(guide).commitNow();
        assertNull(HlsTimeshiftCache.INSTANCE.getActiveSession().get());
    }

    /** With local timeshift on (premium), the guide's player on the test's HLS channel once it is ready and playing. */
    private ExoPlayer playInGuide(boolean ended) throws Exception {
        server = serveLiveHls(requested, System.currentTimeMillis(), ended);
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 22, 1 << 21, 1 << 21);
        grantPremium(app);
        enableInSettings();
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/100.m3u8";
        long now = System.currentTimeMillis();
        EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 60_000L, null, url, "100", "News One",
                true, false, false, true);
        return waitForValue(() -> guide.exoPlayer != null && guide.exoPlayer.getPlaybackState() == Player.STATE_READY
                && guide.exoPlayer.getCurrentPosition() > 500L ? guide.exoPlayer : null);
    }

    /** The preferences screen's local timeshift row, clicked, and its connection warning accepted. */
    private void enableInSettings() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        PreferencesFragment prefs = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(prefs.requireView().findViewById(R.id.layoutLocalTimeshiftEnabled).performClick());
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeshiftPrefs.isEnabled(app));
        hub.finish();
    }

    /**
     * A live media playlist of the last three 2 s ADTS segments (numbered by the time since start), re-read every poll;
     * notes the paths asked for. An ended one ends after them.
     */
    private static HttpServer serveLiveHls(List<String> requested, long startMs, boolean ended) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body;
            if (path.endsWith(".m3u8")) {
                long last = 2 + (System.currentTimeMillis() - startMs) / 2000L;
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:")
                        .append(last - 2).append('\n');
                for (long n = last - 2; n <= last; n++) {
                    playlist.append("#EXTINF:2.000,\nseg").append(n).append(".aac\n");
                }
                body = playlist.append(ended ? "#EXT-X-ENDLIST\n" : "").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = PlayerTrackChoiceTest.adts(86);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
