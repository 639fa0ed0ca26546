package com.albevo.wave_iptv.opensubtitles;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import app.epg2.SubtitleFetcher;
import app.media.model.OpenSubtitleCandidate;
import app.media.model.OpenSubtitleFile;
import app.subtitles.OpenSubtitlesClient;
import app.ui.ContentType;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * OpenSubtitles settings (jobs.md row 45): the preferences' OpenSubtitles row opens the panel, its login dialog stores
 * the login; the player's subtitle search logs in with it (and the API key setting) against a server on 127.0.0.1, and
 * the panel's quota refresh then shows what the server counts for that account. The search and download (the code
 * behind their release-signature check) find the film's subtitles by its TMDB id and save the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class OpenSubtitlesLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the server's handler thread and read by the test thread, hence a concurrent map;
     * each successful login adds one entry.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> user
    private HttpServer server;

    @After
    public void stop() {
        resetPremium(app);
        // The server is null when the test failed before creating it.
        if (server != null) server.stop(0);
    }

    @Test
    public void storedLoginSignsInAndShowsQuota() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().getPort()
        // wherever a URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::answer);
        server.createContext("/files/", ex -> { // a file's text is made from its id, its first cue a sound label
            // substring(7) drops the seven characters of "/files/", so a request for /files/6031
            // yields a file whose first cue reads "line of file 6031".
            byte[] srt = ("1\n00:00:01,000 --> 00:00:02,000\n[music] line of file " + ex.getRequestURI().getPath().substring(7) + "\nsecond line\n")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, srt.length);
            ex.getResponseBody().write(srt);
            ex.close();
        });
        server.start();
        // commit writes synchronously, so the panel opened next already reads the local base URL,
        // key-1 and automatic download off.
        app.getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("opensubtitles_api_base", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/")
                .putString("opensubtitles_api_key", "key-1").putBoolean("open_subtitles_auto_download", false).commit();
        OpenSubtitlesSettingsFragment panel = openPanel();

        panel.requireView().findViewById(R.id.btnOpenSubtitlesLogin).performClick();
        // Runs the click's posted work so the login dialog is shown before getLatestDialog looks
        // for it.
        ShadowLooper.idleMainLooper();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.etOpenSubtitlesUsername)).setText(" ana ");
        ((EditText) login.findViewById(R.id.etOpenSubtitlesPassword)).setText("pw-ana");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turns subtitles on; the reopened panel checks this switch at the end.
        panel.requireView().findViewById(R.id.layoutOpenSubtitlesEnabled).performClick();
        waitFor(() -> panel.getViewModel().getLanguages().getValue().size() == 2); // languages come with the key alone

        // The player's search (the playback path) signs in with the stored login first.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> SubtitleFetcher.INSTANCE.loadSubtitles(
                panel.getViewModel().getRepository(), "Film", null, ContentType.MOVIE, null, null,
                Collections.singletonList("en"), new LinkedHashMap<>(), cont));
        // The server accepts a login only when the password is "pw-" plus the username, so " ana "
        // with its spaces would be refused; one stored user "ana" shows the sign-in happened with
        // the spaces dropped.
        assertEquals("ana", tokens.values().iterator().next());

        // The cast holds only while the panel's repository is an OpenSubtitlesClient; otherwise it
        // throws ClassCastException.
        OpenSubtitlesClient client = (OpenSubtitlesClient) panel.getViewModel().getRepository();
        List<OpenSubtitleCandidate> found = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                client.searchAllowed("603", null, ContentType.MOVIE, null, null, Arrays.asList("fr", "en"), cont));
        // The expected ids mean the request's languages value read en,fr: index 0 gives 6030 for
        // en, index 1 gives 6031 for fr. The extra 6039 carries tmdb_id 1, not 603, so it is
        // absent.
        assertEquals("[6030:en, 6031:fr]", found.stream().map(c -> c.getFileId() + ":" + c.getLanguage()).collect(Collectors.toList()).toString());
        OpenSubtitleFile file = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                client.downloadAllowed(6031L, "fr", cont));
        // The saved file's text comes from the /files/ context, so "line of file 6031" shows the
        // download followed the link for the chosen id.
        assertTrue(new String(Files.readAllBytes(new File(file.getUri().getPath()).toPath()), StandardCharsets.UTF_8).contains("line of file 6031"));

        panel.requireView().findViewById(R.id.btnOpenSubtitlesRefreshQuota).performClick();
        TextView quota = panel.requireView().findViewById(R.id.tvOpenSubtitlesQuota);
        // The server reports 20 allowed and 20 minus the username's length remaining, so "ana"
        // gives 20 and 17.
        waitFor(() -> quota.getText().toString().equals(app.getString(R.string.opensubtitles_quota_details, 20, 17)));

        // Opened again, the panel shows the stored switches: subtitles on (as turned on above), automatic download off.
        View again = openPanel().requireView();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchOpenSubtitlesEnabled)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchOpenSubtitlesAutoDownload)).isChecked());
    }

    /** The preferences' OpenSubtitles row clicked in the settings hub (the row is premium); its panel once shown. */
    private OpenSubtitlesSettingsFragment openPanel() throws Exception {
        // Granted before the hub is built, because the OpenSubtitles row is a premium one.
        grantPremium(app);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Shows PreferencesFragment in settings_container; the idle that follows lets its view be
        // created before the row is looked up.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        PreferencesFragment prefs = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        prefs.requireView().findViewById(R.id.layoutOpenSubtitlesSettings).performClick();
        // Polls until the panel is attached under its tag and has a view, since the row's click
        // may show it later.
        return waitForValue(() -> {
            OpenSubtitlesSettingsFragment f = (OpenSubtitlesSettingsFragment) hub.getSupportFragmentManager()
                    .findFragmentByTag(SettingsActivity.SUBTITLES_PANEL_TAG);
            return f != null && f.getView() != null ? f : null;
        });
    }

    private static String query(HttpExchange ex, String name) {
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            // Decoding turns an encoded comma (%2C) in the languages value into a plain one before
            // the caller splits it.
            if (pair.startsWith(name + "=")) return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        // An absent parameter reads as "", so a search without tmdb_id fails in Long.parseLong and
        // is answered 401 by the catch.
        return "";
    }

    /**
     * Builds one search result; the client keeps or drops it by feature_details.tmdb_id, and
     * file_id is the number later sent to download.
     */
    private static JSONObject item(String fileId, long tmdb, String lang, int downloads) throws org.json.JSONException {
        return new JSONObject().put("attributes", new JSONObject().put("language", lang).put("download_count", downloads)
                .put("feature_details", new JSONObject().put("feature_type", "Movie").put("tmdb_id", tmdb))
                .put("files", new org.json.JSONArray().put(new JSONObject().put("file_id", Long.parseLong(fileId)))));
    }

    /** The API's login, languages, search, download and user-info calls; a wrong key or token is refused. */
    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v1/".length());
        // String.valueOf turns a missing header into "null", which never matches a "t"-numbered
        // token, so such calls are refused.
        String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        String body = null;
        try {
            // A wrong or missing key leaves body null, which becomes a 401 for every path, login
            // included.
            if (!"key-1".equals(ex.getRequestHeaders().getFirst("Api-Key"))) {
                body = null;
            } else if (path.equals("login")) {
                JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A password other than "pw-" plus the username leaves body null, so the login is
                // refused.
                if (("pw-" + in.getString("username")).equals(in.getString("password"))) {
                    // Tokens are numbered by map size: the first login gets t0, the next t1.
                    String token = "t" + tokens.size();
                    tokens.put(token, in.getString("username"));
                    body = new JSONObject().put("token", token).put("base_url", "127.0.0.1").toString();
                }
            } else if (path.equals("infos/languages")) {
                body = "{\"data\":[{\"language_code\":\"en\",\"language_name\":\"English\"},"
                        + "{\"language_code\":\"fr\",\"language_name\":\"French\"}]}";
            } else if (path.equals("subtitles") && tokens.containsKey(bearer)) {
                // One file per asked language, numbered from the TMDB id; one of another film, which the client drops.
                String tmdb = query(ex, "tmdb_id");
                // Added before the asked languages, so the client must filter it out by tmdb_id
                // rather than by position.
                org.json.JSONArray data = new org.json.JSONArray().put(item(tmdb + "9", 1, "en", 1));
                String[] langs = query(ex, "languages").split(",");
                // Download counts fall with the index (10, 9, ...), and each file id is the TMDB
                // id followed by the language's index.
                for (int i = 0; i < langs.length; i++) data.put(item(tmdb + i, Long.parseLong(tmdb), langs[i], 10 - i));
                body = new JSONObject().put("data", data).toString();
            } else if (path.equals("download") && tokens.containsKey(bearer)) {
                JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // The link points back at this server's /files/ context, named after the requested
                // file id.
                body = new JSONObject().put("link", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + in.getLong("file_id"))
                        .put("file_name", in.getLong("file_id") + ".srt").toString();
            } else if (path.equals("infos/user") && tokens.containsKey(bearer)) {
                // Remaining downloads are derived from the logged-in username's length, giving the
                // test a number it can predict per account.
                body = new JSONObject().put("data", new JSONObject().put("allowed_downloads", 20)
                        .put("remaining_downloads", 20 - tokens.get(bearer).length())).toString();
            }
        } catch (Exception e) {
            // Any JSON or parsing error is answered like a refusal.
            body = null;
        }
        byte[] out = (body != null ? body : "{\"message\":\"refused\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // Status follows body: 200 with the built JSON, or 401 with the refused message.
        ex.sendResponseHeaders(body != null ? 200 : 401, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
