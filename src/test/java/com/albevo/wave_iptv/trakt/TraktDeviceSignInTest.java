/*
 * Signs a profile in to Trakt through the device-code flow against an HttpServer on the loopback
 * address that stands in for the API. Every answer is derived from the request: client id abc123
 * gives device code dev-abc123 and user code ABC123, that code gives token tok-dev-abc123, and
 * that token gives username viewer-dev-abc123. The test writes the client id, the secret and the
 * API base to preferences, seeds and activates a profile, grants premium and opens the Trakt
 * settings fragment. It then follows connect, the code dialog, polling and Sync now, checking each
 * value in that chain. waitForTrakt and find are also used by TraktListSyncTest.
 */
package com.albevo.wave_iptv.trakt;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import account.SessionManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Trakt sign-in (jobs.md row 42) from the settings' My Wave section: the device code that a server on 127.0.0.1 gives
 * for the test's client id shows in the connect dialog; the token it gives for that code, once polled, signs the
 * profile in under the account name the server gives for that token; Sync now then reads the account's lists with it.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TraktDeviceSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void deviceCodeSignsTheProfileIn() throws Exception {
        // Written on the server's handler thread and read on the test thread, hence a
        // copy-on-write list.
        List<String> historyAskedBy = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back through getAddress(); a backlog of
        // 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read for every path, so GET requests simply yield an empty string.
            String in = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out;
            int status = 200;
            try {
                if (path.equals("/oauth/device/code")) {
                    String client = new JSONObject(in).getString("client_id");
                    // With client id abc123 this answers device_code dev-abc123 and user_code
                    // ABC123, which the dialog must show.
                    out = "{\"device_code\":\"dev-" + client + "\",\"user_code\":\"" + client.toUpperCase() + "\",\"verification_url\":\"http://127.0.0.1/activate\"}";
                } else if (path.equals("/oauth/device/token")) {
                    JSONObject ask = new JSONObject(in);
                    // A token is granted only when the code is "dev-" plus the sent client id and
                    // the secret equals the one written to preferences below; otherwise the status
                    // is 400 with the same body.
                    boolean known = ask.getString("code").equals("dev-" + ask.getString("client_id")) && ask.getString("client_secret").equals("s3cret");
                    status = known ? 200 : 400;
                    // For code dev-abc123 the token is tok-dev-abc123.
                    out = "{\"access_token\":\"tok-" + ask.getString("code") + "\",\"refresh_token\":\"r\",\"expires_in\":7776000}";
                } else if (!path.equals("/users/settings")) {
                    // Lists (history, watchlist, discovery): empty, and who asked for the history is noted.
                    if (path.startsWith("/sync/history/")) historyAskedBy.add(exchange.getRequestHeaders().getFirst("Authorization"));
                    out = "[]";
                } else {
                    // Stripping the "Bearer tok-" prefix from tok-dev-abc123 leaves dev-abc123, so
                    // the username becomes viewer-dev-abc123. A missing header throws and is
                    // answered with 500.
                    String token = exchange.getRequestHeaders().getFirst("Authorization").substring("Bearer tok-".length());
                    out = "{\"user\":{\"username\":\"viewer-" + token + "\",\"ids\":{\"slug\":\"viewer\"}}}";
                }
            } catch (Exception e) {
                // Any missing field or bad JSON is answered with status 500 and the exception
                // text, so the app sees a failure.
                status = 500;
                out = e.toString();
            }
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what the header must carry, not the
            // character count.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // commit() writes synchronously, so the client id, secret and API base are in place
            // before any screen reads them; the base points at the local server's port.
            app.getSharedPreferences("IPTVPrefs", 0).edit().putString("trakt_client_id", "abc123").putString("trakt_client_secret", "s3cret")
                    .putString("trakt_api_base", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            // ids[0] and ids[1] go to activateSession as the user and the playlist, and both calls
            // run through onWorker.
            long[] ids = onWorker(() -> seedM3uUserAndPlaylist(AppDatabase.getInstance(app)));
            onWorker(() -> SessionManager.getInstance(app).activateSession(ids[0], ids[1]));
            ShadowLooper.idleMainLooper();

            grantPremium(app); // the My Wave settings entry is offered with premium only
            SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
            hub.openTraktOrPrivaVia(true);
            ShadowLooper.idleMainLooper();
            Fragment trakt = waitForTrakt(hub);
            trakt.requireView().findViewById(R.id.btnTraktConnect).performClick();
            // The wait needs the code value view, so an unrelated dialog that happens to be the
            // latest does not end it.
            waitFor(400, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTraktDeviceCodeValue) != null);
            Dialog code = ShadowDialog.getLatestDialog();
            assertEquals("ABC123", ((TextView) code.findViewById(R.id.tvTraktDeviceCodeValue)).getText().toString());
            // button1 is the positive button of an alert dialog.
            code.findViewById(android.R.id.button1).performClick(); // "code entered": the poll starts
            TextView user = trakt.requireView().findViewById(R.id.tvTraktUsernameValue);
            // viewer-dev-abc123 can only appear after the poll has exchanged dev-abc123 for its
            // token and the settings call has been made with that token.
            waitFor(400, () -> user.getText().toString().equals("viewer-dev-abc123"));
            assertEquals(app.getString(R.string.trakt_status_connected),
                    ((TextView) trakt.requireView().findViewById(R.id.tvTraktStatusValue)).getText().toString());

            // Sync now reads the account's lists with its token and reports success.
            trakt.requireView().findViewById(R.id.btnTraktSyncNow).performClick();
            waitFor(400, () -> ShadowToast.shownToastCount() > 0);
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text);
            assertEquals(app.getString(R.string.trakt_sync_success), message.getText().toString());
            // Exactly two history requests arrived, and both carried the token obtained by the
            // poll.
            assertEquals(List.of("Bearer tok-dev-abc123", "Bearer tok-dev-abc123"), historyAskedBy);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /** The panel opens its screen at the next layout pass: the clock moves on until it shows. */
    static Fragment waitForTrakt(SettingsActivity hub) throws InterruptedException {
        return waitForValue(() -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
                Fragment hit = find(f);
                if (hit != null) return hit;
            }
            return null;
        });
    }

    /**
     * Depth-first search through child fragment managers; a fragment with no view yet is skipped
     * so callers can use requireView().
     */
    private static Fragment find(Fragment f) {
        if (f instanceof TraktSettingsFragment && f.getView() != null) return f;
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            Fragment hit = find(child);
            if (hit != null) return hit;
        }
        return null;
    }
}
