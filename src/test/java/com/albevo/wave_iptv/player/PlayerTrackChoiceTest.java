package com.albevo.wave_iptv.player;

import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import app.common.media.MediaUtils;
import app.playback.NavigationTarget;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import androidx.media3.exoplayer.drm.j_2;
import app.epg3.AppServices;
import app.media.model.OpenSubtitleCandidate;
import app.media.model.SubtitleSource;
import app.query.AppProvider;
import app.subtitles.OpenSubtitlesClient;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import kotlin.coroutines.Continuation;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's options (issue 34): the audio and subtitles buttons list the stream's tracks (subtitles after "off"),
 * and the one chosen plays. The stream is an HLS one served from 127.0.0.1 with English and French audio and WebVTT
 * renditions; its ADTS audio decodes through a silent AAC decoder that the audio test registers as the device's
 * (without it, the audio isn't supported and the player's clock runs without it).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerTrackChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private HttpServer api;

    @After
    public void stop() {
        if (server != null) server.stop(0);
        if (api != null) api.stop(0);
        resetCodecLists();
    }

    @Test
    public void chosenAudioTrackPlays() throws Exception {
        MediaFormat aac = MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setProfileLevels(new CodecProfileLevel[] {aacLc()}).build()).build());
        ShadowMediaCodec.addDecoder(MimeTypes.AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 8192, (in, out) -> {
            out.put(new byte[Math.min(out.remaining(), 4096)]);
            in.position(in.limit());
        }));
        resetCodecLists();
        VideoPlayerActivity player = openOnReady(C.TRACK_TYPE_AUDIO);

        assertTrue(player.findViewById(R.id.btnAudio).performClick());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int french = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("Français")) french = i;
        }
        list.performItemClick(list.getChildAt(french), french, list.getItemIdAtPosition(french));
        waitForValue(() -> "fr".equals(selectedLanguage(player, C.TRACK_TYPE_AUDIO)) ? player : null);
        long at = player.player.getCurrentPosition();
        waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY && player.player.getCurrentPosition() > at + 300L ? player : null);
        player.finish();
    }

    @Test
    public void chosenSubtitleTrackPlays() throws Exception {
        VideoPlayerActivity player = openOnReady(C.TRACK_TYPE_TEXT);

        assertTrue(player.findViewById(R.id.btnSubtitles).performClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        assertEquals(app.getString(R.string.dialog_subtitles_off), list.getItemAtPosition(0).toString());
        assertEquals("Français", list.getItemAtPosition(2).toString());
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals("fr", waitForValue(() -> selectedLanguage(player, C.TRACK_TYPE_TEXT)));
        player.finish();
    }

    /**
     * Job 45: a result picked in the player's OpenSubtitles list (as the search posts it) is downloaded from the test's
     * server by the player's subtitle load (DispatchTask kind 25) and added to the playing item. The client's download
     * starts just behind its signature check (downloadSubtitle answers with downloadAllowed, which the check guards).
     */
    @Test
    public void pickedSubtitleDownloads() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + api.getAddress().getPort();
        api.createContext("/api/v1/download", ex -> reply(ex, "{\"link\":\"" + base + "/files/6031\",\"file_name\":\"6031.srt\"}"));
        api.createContext("/files/", ex -> reply(ex, "1\n00:00:01,000 --> 00:00:02,000\nline of file 6031\n\n2\n00:00:03,000 --> 00:00:04,000\nsecond line\n"));
        api.start();
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("opensubtitles_api_base", base + "/api/v1/")
                .putString("opensubtitles_api_key", "key-1").putBoolean("open_subtitles_enabled", true).commit();
        VideoPlayerActivity player = openOnReady(C.TRACK_TYPE_TEXT);
        AppServices services = (AppServices) AppProvider.from(app);
        OpenSubtitlesClient client = (OpenSubtitlesClient) services.channels.get();
        client.getSessionStore().getPrefs().edit().putString("token", "t1").commit();
        Object behindCheck = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SubtitleSource.class}, (proxy, method, args) ->
                method.getName().equals("downloadSubtitle") && args[0] instanceof OpenSubtitleCandidate
                        ? client.downloadAllowed(((OpenSubtitleCandidate) args[0]).getFileId(), ((OpenSubtitleCandidate) args[0]).getLanguage(), (Continuation) args[2])
                        : method.invoke(client, args));
        ReflectionHelpers.setField(services.channels, "instance", behindCheck);

        OpenSubtitleCandidate candidate = new OpenSubtitleCandidate(6031L, "fr", "Film.FR", 10, "6031.srt",
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        player.runOnUiThread(new j_2(player, 0, (Serializable) null, null, Collections.singletonList(candidate), 8));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Film.FR", list.getItemAtPosition(1).toString());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The load ends (the search flag clears) once the chosen file is saved from the test's server and added to the
        // playing item as a SubRip track.
        waitFor(() -> !player.searchRunning);
        File saved = new File(app.getCacheDir(), "opensub_6031_fr.srt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("line of file 6031"));
        MediaItem.SubtitleConfiguration added = player.player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
        assertEquals("opensubtitles:6031", added.id);
        assertEquals(MimeTypes.APPLICATION_SUBRIP, added.mimeType);
        player.finish();
    }

    private static void reply(HttpExchange ex, String text) throws java.io.IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The player opened as search opens it on the test's stream, once it is ready with tracks of trackType. */
    private VideoPlayerActivity openOnReady(int trackType) throws Exception {
        server = serveHlsWithSubtitles();
        PlaybackRequest request = new PlaybackRequest();
        request.category = NavigationTarget.GLOBAL_SEARCH;
        request.programDescription = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/100.m3u8";
        request.logoUrl = "News 0";
        request.groupName = "100";
        Intent launch = MediaUtils.buildEpgIntent(app, new PlaybackParams(request), false).setClass(app, VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, launch).setup().get();
        return waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getCurrentTracks().isTypeSupported(trackType) ? player : null);
    }

    /** MediaCodecList and MediaCodecUtil keep the codec list they read first (the application's start reads it). */
    private static void resetCodecLists() {
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static CodecProfileLevel aacLc() {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AACObjectLC;
        return level;
    }

    private static String selectedLanguage(VideoPlayerActivity player, int trackType) {
        for (Tracks.Group group : player.player.getCurrentTracks().getGroups()) {
            if (group.getType() == trackType && group.isSelected()) return group.getTrackFormat(0).language;
        }
        return null;
    }

    /** A multivariant playlist of an ADTS audio variant with English and French audio and WebVTT renditions, each one segment long. */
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
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"audio.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Français\",LANGUAGE=\"fr\",URI=\"audio_fr.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",AUDIO=\"aud\",SUBTITLES=\"subs\"\naudio.m3u8\n";
            } else if (path.endsWith(".m3u8")) {
                String segment = path.contains("audio") ? "a.aac" : path.substring(path.lastIndexOf('/') + 1, path.length() - 5) + ".vtt";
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
        int length = 7 + 16;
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
