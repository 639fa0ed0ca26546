/*
 * Robolectric tests that drive VideoPlayerActivity against loopback HttpServer instances.
 * serveHlsWithSubtitles answers every stream URL from one handler, and openOnReady or
 * openFilmOnReady launch the player and poll until it is ready with the wanted track type. Each
 * test then taps a player control, picks a row in the dialog or list it opens, and polls the
 * player's state until the chosen audio track, subtitle track, downloaded subtitle or related film
 * is in use. The server and api fields hold the servers that stop() shuts down after each test,
 * and stop() also clears the cached codec lists, because the audio test registers an extra
 * decoder.
 */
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
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ContentType;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.JobTestSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
import app.epg3.AppServices;
import app.media.model.OpenSubtitleCandidate;
import app.media.model.SubtitleSource;
import app.query.AppProvider;
import app.subtitles.OpenSubtitlesClient;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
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
 * The player's options: the audio and subtitles buttons list the stream's tracks (subtitles after "off"),
 * and the one chosen plays. The stream is an HLS one served from 127.0.0.1 with English and French audio and WebVTT
 * renditions; its ADTS audio decodes through a silent AAC decoder that the audio test registers as the device's
 * (without it, the audio isn't supported and the player's clock runs without it).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerTrackChoiceTest {
    /**
     * The Robolectric application, used to build intents, read strings and write shared
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The HLS server started by serveHlsWithSubtitles; it stays null in a test that never opens
     * the player.
     */
    private HttpServer server;
    /**
     * The second server, for the provider and subtitle API calls; only pickedSubtitleDownloads
     * sets it.
     */
    private HttpServer api;

    @After
    public void stop() {
        // stop(0) closes at once without waiting for open exchanges; the null checks cover tests
        // that never started that server.
        if (server != null) server.stop(0);
        if (api != null) api.stop(0);
        // The next test must not inherit the AAC decoder registered by chosenAudioTrackPlays
        // through a cached codec list.
        resetCodecLists();
    }

    @Test
    public void chosenAudioTrackPlays() throws Exception {
        // 44.1 kHz stereo AAC matches the ADTS frames that adts serves as the audio segment.
        MediaFormat aac = MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 44100, 2);
        // Registers a codec whose capabilities list AAC with the LC profile, so the codec list
        // reports the stream's mp4a.40.2 audio as decodable.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setProfileLevels(new CodecProfileLevel[] {aacLc()}).build()).build());
        // The shadow decoder writes up to 4096 zero bytes of output per call and moves the input
        // position to its limit, so each ADTS frame is fully consumed and decodes to silence.
        ShadowMediaCodec.addDecoder(MimeTypes.AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 8192, (in, out) -> {
            out.put(new byte[Math.min(out.remaining(), 4096)]);
            in.position(in.limit());
        }));
        // The codec lists were already read and cached when the application started, so they must
        // be cleared after the codec is added or the player would not see it.
        resetCodecLists();
        // Returns only once the audio track type is supported, which needs the decoder registered
        // above.
        VideoPlayerActivity player = openOnReady(C.TRACK_TYPE_AUDIO);

        assertTrue(player.findViewById(R.id.btnAudio).performClick());
        // The audio button opens an AlertDialog whose list has one row per audio track.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Stays -1 if no row matches; when several rows match, the last one wins.
        int french = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // startsWith rather than equals, so any text after the track name in a label still
            // matches.
            if (list.getItemAtPosition(i).toString().startsWith("Français")) french = i;
        }
        // performItemClick passes the row's view, position and id, just as a tap on the row would.
        list.performItemClick(list.getChildAt(french), french, list.getItemIdAtPosition(french));
        // Polls until the selected audio group's first format carries the language fr; returning
        // the player rather than null ends the wait.
        waitForValue(() -> "fr".equals(selectedLanguage(player, C.TRACK_TYPE_AUDIO)) ? player : null);
        // The position is taken after the switch, so the next wait proves playback moves on with
        // the French track.
        long at = player.player.getCurrentPosition();
        // Moving more than 300 ms past the recorded position while READY shows the player's clock
        // runs with the chosen audio.
        waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY && player.player.getCurrentPosition() > at + 300L ? player : null);
        player.finish();
    }

    @Test
    public void chosenSubtitleTrackPlays() throws Exception {
        // Waits until text tracks are supported, so the subtitle menu can list them.
        VideoPlayerActivity player = openOnReady(C.TRACK_TYPE_TEXT);

        // The subtitles button opens the subtitle menu on its tracks tab: "off", then the stream's tracks.
        assertTrue(player.findViewById(R.id.btnSubtitles).performClick());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.subtitle_dialog_options);
        // Three bound rows are expected, "off" plus the English and French renditions, and the
        // adapter must report the same count.
        assertEquals(3, waitForValue(() -> rows.getChildCount() == 3 ? rows : null).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.dialog_subtitles_off), label(rows, 0));
        assertEquals("Français", label(rows, 2));
        // Child index 2 is the French row, as the label check above confirms.
        rows.getChildAt(2).performClick();
        // Polls for the language of the selected text group, which must be fr.
        assertEquals("fr", waitForValue(() -> selectedLanguage(player, C.TRACK_TYPE_TEXT)));
        player.finish();
    }

    /**
     * Job 45: the subtitle menu's OpenSubtitles tab searches the test's server for the film playing (its TMDB id from
     * the provider's get_vod_info); the result picked in the list is downloaded by the player's subtitle load
     * (DispatchTask kind 25) and added to the playing item. The client's search and download start just behind its
     * signature check (searchSubtitles and downloadSubtitle answer with searchAllowed and downloadAllowed).
     */
    @Test
    public void pickedSubtitleDownloads() throws Exception {
        // Collects each search request's query string; the server handler runs on its own thread,
        // hence a CopyOnWriteArrayList.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + api.getAddress().getPort();
        // Every provider call gets the same info with tmdb_id 603, which the subtitle search is
        // expected to carry.
        api.createContext("/player_api.php", ex -> reply(ex, "{\"info\":{\"tmdb_id\":\"603\"}}"));
        api.createContext("/api/v1/subtitles", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            // One search result: a French file, release Film.FR, file id 6031.
            reply(ex, "{\"data\":[{\"attributes\":{\"language\":\"fr\",\"release\":\"Film.FR\",\"download_count\":10,"
                    + "\"feature_details\":{\"feature_type\":\"Movie\",\"tmdb_id\":603},\"files\":[{\"file_id\":6031,\"file_name\":\"6031.srt\"}]}}]}");
        });
        // The download answer links back to this server's /files/6031, so the file fetch also
        // stays on loopback.
        api.createContext("/api/v1/download", ex -> reply(ex, "{\"link\":\"" + base + "/files/6031\",\"file_name\":\"6031.srt\"}"));
        // A two-cue SubRip body; the first cue's text is looked for later in the saved file.
        api.createContext("/files/", ex -> reply(ex, "1\n00:00:01,000 --> 00:00:02,000\nline of file 6031\n\n2\n00:00:03,000 --> 00:00:04,000\nsecond line\n"));
        api.start();
        // Points the subtitle client at this server and marks it connected; commit() writes at
        // once, before the player starts and reads these settings.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("opensubtitles_api_base", base + "/api/v1/")
                .putString("opensubtitles_api_key", "key-1").putBoolean("open_subtitles_connected", true).commit();
        // The api server's base is passed as the provider URL, so the player's film info lookup
        // lands on /player_api.php above.
        VideoPlayerActivity player = openFilmOnReady(base);
        AppServices services = (AppServices) AppProvider.from(app);
        OpenSubtitlesClient client = (OpenSubtitlesClient) services.channels.get();
        // Stores a session token in the client's own preferences.
        client.getSessionStore().getPrefs().edit().putString("token", "t1").commit();
        // A dynamic SubtitleSource proxy. downloadSubtitle with a candidate goes to
        // downloadAllowed with its file id, language and continuation, searchSubtitles goes to
        // searchAllowed with its seven arguments, and every other call goes to the client
        // unchanged. The last argument of each is the Kotlin continuation of the suspend call.
        Object behindCheck = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SubtitleSource.class}, (proxy, method, args) ->
                method.getName().equals("downloadSubtitle") && args[0] instanceof OpenSubtitleCandidate
                        ? client.downloadAllowed(((OpenSubtitleCandidate) args[0]).getFileId(), ((OpenSubtitleCandidate) args[0]).getLanguage(), (Continuation) args[2])
                        : method.getName().equals("searchSubtitles")
                        ? client.searchAllowed((String) args[0], (String) args[1], (ContentType) args[2], (Integer) args[3], (Integer) args[4], (List<String>) args[5], (Continuation) args[6])
                        : method.invoke(client, args));
        // Replaces the holder's instance, so later lookups through services.channels get the
        // proxy.
        ReflectionHelpers.setField(services.channels, "instance", behindCheck);

        // The subtitles button, then the OpenSubtitles tab and its search row.
        assertTrue(player.findViewById(R.id.btnSubtitles).performClick());
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.subtitle_dialog_tab_open_subtitles).performClick();
        RecyclerView rows = menu.findViewById(R.id.subtitle_dialog_options);
        // Waits for the tab to show two rows, the second being the search row.
        waitFor(() -> rows.getChildCount() == 2 && app.getString(R.string.subtitle_dialog_search).equals(label(rows, 1)));
        rows.getChildAt(1).performClick();
        // The results appear in a new AlertDialog; waiting for its list view covers the search
        // round trip.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        // The first search request must carry the TMDB id from get_vod_info; on failure, the
        // message shows the whole query.
        assertTrue(asked.get(0), asked.get(0).contains("tmdb_id=603"));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The server's single result is listed at position 1.
        assertEquals("Film.FR", list.getItemAtPosition(1).toString());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The load ends (the search flag clears) once the chosen file is saved from the test's server and added to the
        // playing item as a SubRip track.
        waitFor(() -> !player.searchRunning);
        // The saved name is built from the file id and the language: opensub_6031_fr.srt in the
        // cache directory.
        File saved = new File(app.getCacheDir(), "opensub_6031_fr.srt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("line of file 6031"));
        // The downloaded file is the first subtitle configuration of the item now playing.
        MediaItem.SubtitleConfiguration added = player.player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
        // The id is the prefix plus the file id, and the MIME type is SubRip.
        assertEquals("opensubtitles:6031", added.id);
        assertEquals(MimeTypes.APPLICATION_SUBRIP, added.mimeType);
        player.finish();
    }

    /**
     * A film picked in the player's related list (the playlist's films with the playing one's description) plays in
     * place, as itself: its own stream from its start, its own id for the progress kept on exit.
     */
    @Test
    public void relatedFilmPlaysInPlace() throws Exception {
        // Both films' URLs end in 100.m3u8, so this server gives both the same multivariant
        // playlist; the second film's relative URIs resolve under /105/.
        server = serveHlsWithSubtitles();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ArrayList<FilmEntity> seeded = new ArrayList<>();
        // ids[0] and ids[1] are passed below as the userId and playlistId extras.
        long[] ids = JobTestSupport.seedFilmsAndSession(app, seeded);
        FilmEntity playing = JobTestSupport.film(104, "Night Train", ids[0], ids[1], seeded.get(0).fileSize, 3);
        // The film's stream URL is kept in originalTitle, which is also sent as videoUrl.
        playing.originalTitle = base + "/movie/u/p/100.m3u8";
        FilmEntity next = JobTestSupport.film(105, "Night Train II", ids[0], ids[1], seeded.get(0).fileSize, 4);
        next.originalTitle = base + "/movie/u/p/105/100.m3u8";
        next.streamUrl = "Jane Doe"; // its director
        playing.imageUrl = next.imageUrl = "A night ride"; // their plot
        // Both films are inserted into the database before the player starts, so the related list
        // can find them.
        JobTestSupport.onWorker(() -> { AppDatabase.getInstance(app).filmDao().insertFilms(new ArrayList<>(List.of(playing, next))); return null; });
        // Starts the first film at 6000 ms with resume on; the later assertion checks that the
        // related film does not inherit this position.
        Intent launch = new Intent(app, VideoPlayerActivity.class).putExtra("filmId", 104).putExtra("filmName", "Night Train")
                .putExtra("videoUrl", playing.originalTitle).putExtra("userId", ids[0]).putExtra("playlistId", ids[1])
                .putExtra("start_position", 6000L).putExtra("should_resume", true)
                .putExtra("serverUrl", base).putExtra("username", "u").putExtra("password", "p");
        // visible() gives the views a layout, so list rows can be bound and clicked.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, launch).setup().visible().get();
        // Two related items are expected, the playing film and the one sharing its plot.
        waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY && player.relatedAdapter.getItemCount() == 2);
        player.showControls();
        player.showEpisodeList();
        RecyclerView list = player.findViewById(R.id.rvEpisodes);
        // The type field holds the film id set by film(); at becomes 0 or 1, whichever adapter
        // position holds film 105.
        int at = ((FilmEntity) ((app.epg3.RelatedItem) player.relatedAdapter.items.get(0)).entity).type == 105 ? 0 : 1;
        list.scrollToPosition(at);
        // Scrolling binds the row; waitForValue waits for its view holder before the click.
        waitForValue(() -> list.findViewHolderForAdapterPosition(at)).itemView.performClick();

        // The player now plays the second film's own stream URL.
        assertEquals(next.originalTitle, player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue("the related film resumes at the first one's position", player.player.getCurrentPosition() < 6000L);
        assertEquals("Night Train II", ((TextView) player.findViewById(R.id.tvFilmName)).getText().toString());
        // exitPlayer sets the activity result, whose filmId must be the related film's, 105.
        player.exitPlayer();
        assertEquals(105, org.robolectric.Shadows.shadowOf(player).getResultIntent().getIntExtra("filmId", -1));
    }

    /** The player opened on a film of the user's playlist, with its provider's login, as its details screen opens it. */
    private VideoPlayerActivity openFilmOnReady(String provider) throws Exception {
        server = serveHlsWithSubtitles();
        // The path carries the u and p passed below as username and password.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie/u/p/100.m3u8";
        ArrayList<FilmEntity> seeded = new ArrayList<>();
        long[] ids = JobTestSupport.seedFilmsAndSession(app, seeded);
        FilmEntity film = JobTestSupport.film(104, "Night Train", ids[0], ids[1], seeded.get(0).fileSize, 3);
        film.originalTitle = url;
        JobTestSupport.onWorker(() -> { AppDatabase.getInstance(app).filmDao().insertFilms(new ArrayList<>(List.of(film))); return null; });
        Intent launch = new Intent(app, VideoPlayerActivity.class).putExtra("filmId", 104).putExtra("filmName", "Night Train")
                .putExtra("videoUrl", url).putExtra("userId", ids[0]).putExtra("playlistId", ids[1])
                .putExtra("serverUrl", provider).putExtra("username", "u").putExtra("password", "p");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, launch).setup().get();
        // Waits for text tracks as well as READY, since the subtitle menu works on them.
        return waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getCurrentTracks().isTypeSupported(C.TRACK_TYPE_TEXT) ? player : null);
    }

    /** The label of the subtitle menu's row at position. */
    private static String label(RecyclerView rows, int position) {
        // getChildAt takes a child index, which matches the adapter position only while the list
        // is unscrolled from its start.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.subtitleDialogOptionLabel)).getText().toString();
    }

    /**
     * Sends status 200 with the body's exact length, then writes it and closes the exchange, which
     * completes the response.
     */
    private static void reply(HttpExchange ex, String text) throws java.io.IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The player opened as search opens it on the test's stream, once it is ready with tracks of trackType. */
    private VideoPlayerActivity openOnReady(int trackType) throws Exception {
        // Each call replaces the server field, so stop() shuts down the latest server.
        server = serveHlsWithSubtitles();
        PlaybackRequest request = new PlaybackRequest();
        request.category = NavigationTarget.GLOBAL_SEARCH;
        // programDescription carries the stream URL on the live path.
        request.programDescription = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/100.m3u8";
        request.logoUrl = "News 0";
        request.groupName = "100";
        // setClass sends the built intent to VideoPlayerActivity whatever class buildEpgIntent
        // set.
        Intent launch = MediaUtils.buildEpgIntent(app, new PlaybackParams(request), false).setClass(app, VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, launch).setup().get();
        // Returns only once the player is READY and reports the given track type as supported.
        return waitForValue(() -> player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getCurrentTracks().isTypeSupported(trackType) ? player : null);
    }

    /** MediaCodecList and MediaCodecUtil keep the codec list they read first (the application's start reads it). */
    private static void resetCodecLists() {
        // Clearing both static caches makes the next MediaCodecList read rebuild from the shadow
        // list, now including any added codec.
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        // The player library keeps its own decoder lookups; without clearing them too, it would
        // still answer from the old list.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static CodecProfileLevel aacLc() {
        // Only the profile is set; the level keeps its default 0.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AACObjectLC;
        return level;
    }

    /**
     * Returns the first format's language from the first selected group of trackType, or null when
     * no group of that type is selected.
     */
    private static String selectedLanguage(VideoPlayerActivity player, int trackType) {
        for (Tracks.Group group : player.player.getCurrentTracks().getGroups()) {
            if (group.getType() == trackType && group.isSelected()) return group.getTrackFormat(0).language;
        }
        return null;
    }

    /** A multivariant playlist of an ADTS audio variant with English and French audio and WebVTT renditions, each one segment long. */
    private static HttpServer serveHlsWithSubtitles() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the handler serve the playlist, audio and subtitle loads in parallel.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String text = null;
            // Any path ending in 100.m3u8, including /105/100.m3u8, gets the multivariant
            // playlist.
            if (path.endsWith("100.m3u8")) {
                text = "#EXTM3U\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Français\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"audio.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Français\",LANGUAGE=\"fr\",URI=\"audio_fr.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",AUDIO=\"aud\",SUBTITLES=\"subs\"\naudio.m3u8\n";
            } else if (path.endsWith(".m3u8")) {
                // Audio playlists point to a.aac; the others take the file name without ".m3u8" (5
                // characters) plus .vtt, e.g. fr.m3u8 gives fr.vtt.
                String segment = path.contains("audio") ? "a.aac" : path.substring(path.lastIndexOf('/') + 1, path.length() - 5) + ".vtt";
                // A single 10-second VOD segment, ended by ENDLIST so the player does not reload
                // the playlist.
                text = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:10.0,\n" + segment + "\n#EXT-X-ENDLIST\n";
            } else if (path.endsWith(".vtt")) {
                // One cue covering 0 to 9 seconds of the segment.
                text = "WEBVTT\n\n00:00:00.000 --> 00:00:09.000\nHello\n";
            }
            // Every other path, such as a.aac, gets 431 frames: 431 × 1024 samples / 44100 Hz ≈
            // 10.0 s, matching the segment's duration.
            byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8) : adts(431);
            exchange.sendResponseHeaders(200, body.length);
            // try-with-resources closes the body stream, which ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** frames AAC-LC 44.1 kHz stereo ADTS frames (1024 samples each) with empty payloads. */
    static byte[] adts(int frames) {
        // Each frame is a 7-byte header followed by 16 zero bytes, 23 bytes in all; 431 frames
        // make 9913 bytes.
        int length = 7 + 16;
        byte[] out = new byte[frames * length];
        for (int i = 0; i < frames; i++) {
            int at = i * length;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xF1;
            out[at + 2] = (byte) 0x50;
            // The frame length is split across three bytes: 23 >> 11 gives 0 here, 23 >> 3 gives 2
            // in the next byte, and 23 & 7 = 7 goes into the top three bits of the one after.
            out[at + 3] = (byte) (0x80 | (length >> 11));
            out[at + 4] = (byte) ((length >> 3) & 0xFF);
            out[at + 5] = (byte) (((length & 7) << 5) | 0x1F);
            out[at + 6] = (byte) 0xFC;
        }
        return out;
    }
}
