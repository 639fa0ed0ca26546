package com.albevo.wave_iptv.player;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import app.common.media.MediaUtils;
import app.playback.NavigationTarget;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player's options (issue 34): the subtitles button lists the stream's subtitle tracks after "off", and the one
 * chosen plays. The stream is an HLS one served from 127.0.0.1 with English and French WebVTT renditions (its ADTS
 * audio has no decoder here, so the player's clock runs without it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerSubtitleChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void chosenSubtitleTrackPlays() throws Exception {
        server = serveHlsWithSubtitles();
        PlaybackRequest request = new PlaybackRequest();
        request.category = NavigationTarget.GLOBAL_SEARCH;
        request.programDescription = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/100.m3u8";
        request.logoUrl = "News 0";
        request.groupName = "100";
        Intent launch = MediaUtils.buildEpgIntent(app, new PlaybackParams(request), false).setClass(app, VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, launch).setup().get();
        waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getCurrentTracks().containsType(C.TRACK_TYPE_TEXT) ? player : null);

        assertTrue(player.findViewById(R.id.btnSubtitles).performClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        assertEquals(app.getString(R.string.dialog_subtitles_off), list.getItemAtPosition(0).toString());
        assertEquals("Français", list.getItemAtPosition(2).toString());
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        String chosen = waitForValue(() -> {
            for (Tracks.Group group : player.player.getCurrentTracks().getGroups()) {
                if (group.getType() == C.TRACK_TYPE_TEXT && group.isSelected()) return group.getTrackFormat(0).language;
            }
            return null;
        });
        assertEquals("fr", chosen);
        player.finish();
    }

    /** A multivariant playlist with one ADTS audio variant and two WebVTT subtitle renditions, each one segment long. */
    private static HttpServer serveHlsWithSubtitles() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String text = null;
            if (path.endsWith("100.m3u8")) {
                text = "#EXTM3U\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Français\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",SUBTITLES=\"subs\"\naudio.m3u8\n";
            } else if (path.endsWith(".m3u8")) {
                String segment = path.endsWith("audio.m3u8") ? "a.aac" : path.substring(path.lastIndexOf('/') + 1, path.length() - 5) + ".vtt";
                text = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:10.0,\n" + segment + "\n#EXT-X-ENDLIST\n";
            } else if (path.endsWith(".vtt")) {
                text = "WEBVTT\n\n00:00:00.000 --> 00:00:09.000\nHello\n";
            }
            byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8) : adts(431);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** frames AAC-LC 44.1 kHz stereo ADTS frames (1024 samples each) with empty payloads. */
    static byte[] adts(int frames) {
        int length = 7 + 9;
        byte[] out = new byte[frames * length];
        for (int i = 0; i < frames; i++) {
            int at = i * length;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xF1;
            out[at + 2] = (byte) 0x50;
            out[at + 3] = (byte) (0x80 | (length >> 11));
            out[at + 4] = (byte) ((length >> 3) & 0xFF);
            out[at + 5] = (byte) (((length & 7) << 5) | 0x1F);
            out[at + 6] = (byte) 0xFC;
        }
        return out;
    }
}
