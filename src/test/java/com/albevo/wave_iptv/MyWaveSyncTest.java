package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
import app.ui.ContentType;
import app.ui.PendingTask;
import app.ui.SyncRepository;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import trakt.sync.TraktAuthStore;
import trakt.sync.TraktSyncManager;

/**
 * My Wave's sync button (job 27): with the profile signed in to Trakt (a server on 127.0.0.1) and My Wave's source on
 * Trakt, the button asks a Trakt sync of the active profile and playlist, which reads the profile's Trakt lists with
 * its token and stores the sync time.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MyWaveSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
        SyncRepository.instance = null;
    }

    @Test
    public void syncButtonSyncsTheTraktLists() throws Exception {
        List<String> historyAskedBy = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/sync/history/")) historyAskedBy.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (path.equals("/users/settings") ? "{\"user\":{\"username\":\"viewer\",\"ids\":{\"slug\":\"viewer\"}}}" : "[]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            app.getSharedPreferences("IPTVPrefs", 0).edit().putString("trakt_client_id", "abc123").putString("trakt_client_secret", "s3cret")
                    .putString("trakt_api_base", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            long[] ids = seedFilmsAndSession(app, new ArrayList<>());
            long userId = ids[0];
            // The profile's Trakt session and finished first import, as sign-in and the import store them.
            new TraktAuthStore(app).saveSession(userId, System.currentTimeMillis() + 86_400_000L, "tok", "r", "viewer", "viewer");
            onWorker(() -> { new TraktSyncManager(app).saveLastImport(userId); return null; });
            grantPremium(app); // the integrations are premium features
            Intent open = new Intent(app, FilmsActivity.class).putExtra("openMyWave", true)
                    .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
            FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
            MyWaveFragment[] home = new MyWaveFragment[1];
            waitFor(() -> (home[0] = (MyWaveFragment) screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                    && !home[0].isBusy());
            // My Wave's source switcher is not wired in this tree: the source is set through the fragment's own setter.
            home[0].setSourceMode(ContentType.MOVIE, 2);
            waitFor(() -> !home[0].isBusy() && home[0].viewModel.sourceMode == 2);

            home[0].requireView().findViewById(R.id.btnMyWaveSync).performClick();
            SyncRepository repo = SyncRepository.getInstance(app);
            waitFor(() -> repo.knownItems != null && ((MutableLiveData<?>) repo.syncState).getValue() != null);
            PendingTask task = (PendingTask) repo.knownItems;
            assertEquals(2, task.mode);
            assertEquals(ids[0], task.groupId);
            assertEquals(ids[1], task.startTime);
            // SyncTask's premium check needs the release signature (AppUtils.isAppSignatureValid), in force here: the
            // test starts just behind it, at the Trakt sync that SyncTask then runs for the button's task.
            repo.runSync(task, false);
            waitFor(400, () -> new TraktSyncManager(app).syncSettings.loadState(ids[0]).lastSyncAt > 0);
            assertTrue(historyAskedBy.size() > 0);
            assertTrue(historyAskedBy.stream().allMatch("Bearer tok"::equals));
            // The chosen source is the profile's My Wave display mode: My Wave opened again starts on Trakt.
            screen.finish();
            FilmsActivity again = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
            waitFor(() -> (home[0] = (MyWaveFragment) again.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                    && !home[0].isBusy() && home[0].viewModel.contentType != null);
            assertEquals(2, home[0].viewModel.sourceMode);
        } finally {
            server.stop(0);
        }
    }

    /** My Wave settings (job 27, premium granted by the test): a switch turned, then "reset" puts it back, with a toast that says so. */
    @Test
    public void resetButtonPutsTheDefaultsBack() {
        grantPremium(app);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(R.id.nav_my_wave_settings, 0));
        ShadowLooper.idleMainLooper();
        MyWaveSettingsFragment shown = (MyWaveSettingsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        boolean initial = shown.showHeroSwitch.isChecked();
        assertTrue(shown.showHeroRow.performClick());
        assertEquals(!initial, shown.showHeroSwitch.isChecked());
        assertTrue(shown.resetDefaultsButton.performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(initial, shown.showHeroSwitch.isChecked());
        assertEquals(app.getString(R.string.prefs_my_wave_reset_done),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text)).getText().toString());
    }
}
