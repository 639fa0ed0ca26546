package com.albevo.wave_iptv.player;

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
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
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
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerTrackChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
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
