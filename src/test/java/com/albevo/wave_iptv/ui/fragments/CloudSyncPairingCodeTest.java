package com.albevo.wave_iptv.ui.fragments;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.openConnectionSlide;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cloud sync (jobs.md row 40): signed in and premium, the settings' cloud sync section in share mode asks the cloud
 * functions for a pairing code, shows it and pushes the playlist; deleted locally, the playlist is pulled back by the
 * import mode's wizard when the code is typed there; a code that the functions refuse shows the error in the wizard's
 * cloud card.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CloudSyncPairingCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        resetPremium(app);
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aPushedPlaylistDeletedLocallyIsPulledBack() throws Exception {
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(AppDatabase.getInstance(app)));
        onWorker(() -> SessionManager.getInstance(app).activateSession(ids[0], ids[1]));
        ShadowLooper.idleMainLooper();
        FirebaseAuth.getInstance().signInForTest("owner-1", false);
        grantPremium(app); // the cloud sync entry and its functions are premium
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
        Fragment sync = openCloudSync(hub);
        sync.requireView().findViewById(R.id.btnCloudSyncShareMode).performClick();
        ShadowLooper.idleMainLooper();
        // On a TV: DOWN from the share button reaches Generate Code, shown whole in the window, and OK asks for a code.
        View generate = sync.requireView().findViewById(R.id.btnGenerateCode);
        assertTrue(sync.requireView().findViewById(R.id.btnCloudSyncShareMode).requestFocus());
        for (int i = 0; i < 30 && !generate.isFocused(); i++) press(hub, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("DOWN never reaches Generate Code", generate.isFocused());
        Rect seen = new Rect();
        assertTrue("Generate Code is not shown whole", generate.getHeight() > 0 && generate.getGlobalVisibleRect(seen)
                && seen.height() == generate.getHeight() && seen.bottom <= generate.getRootView().getHeight());
        press(hub, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView code = d != null ? d.findViewById(R.id.tvDialogGeneratedCode) : null;
            return code != null && code.isShown() && code.getText().toString().matches("[A-Z0-9]{6}");
        });
        // The code starts the push of the selected playlist; the functions' answer links it to a remote uuid.
        AppDatabase db = AppDatabase.getInstance(app);
        waitFor(() -> call(() -> db.playlistSyncMappingDao().findMappingById(ids[1])) != null);
        // Deleted here, the playlist comes back when the import mode's wizard takes the code.
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogGeneratedCode)).getText().toString();
        onWorker(() -> { db.playlistDao().deleteById(ids[1]); return null; });
        assertTrue(call(() -> db.playlistDao().findByUser(ids[0])).isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        sync.requireView().findViewById(R.id.btnCloudSyncImportMode).performClick();
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, shadowOf(hub).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> intro.connectionMenuFragment.cloudCodeInput != null && intro.connectionMenuFragment.cloudCodeInput.isShown());
        intro.connectionMenuFragment.cloudCodeInput.setText(code);
        intro.connectionMenuFragment.cloudValidateButton.performClick();
        waitFor(400, () -> call(() -> db.playlistDao().findByUser(ids[0])).stream().anyMatch(p -> "Test".equals(p.getName())));
        // The pulled playlist becomes the profile's active one.
        long back = call(() -> db.playlistDao().findByUser(ids[0])).get(0).getPlaylistId();
        waitFor(() -> SessionManager.getInstance(app).getActivePlaylistId() == back);
        // Linked again, the screen's active status shows the link, and its manual pull pulls.
        Fragment status = openCloudSync(Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get());
        TextView state = status.requireView().findViewById(R.id.tvCloudSyncActiveState);
        waitFor(() -> state.getText().toString().equals(app.getString(R.string.cloud_sync_active_state_enabled)));
        View pull = status.requireView().findViewById(R.id.btnManualPull);
        assertTrue(pull.isShown() && status.requireView().findViewById(R.id.btnToggleSync).isShown());
        waitFor(() -> status.requireView().findViewById(R.id.cbBucketGroupSync).isShown()); // the bucket's settings loaded
        pull.performClick();
        TextView message = status.requireView().findViewById(R.id.tvStatusMessage);
        waitFor(() -> message.getText().toString().equals(app.getString(R.string.cloud_sync_pull_success)));
    }

    @Test
    public void aRefusedCodeShowsTheErrorInTheWizard() throws Exception {
        FirebaseAuth.getInstance().signInForTest("owner-1", false);
        grantPremium(app); // the wizard's cloud card is premium
        AppIntroActivity intro = openConnectionSlide(app);
        ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        slide.cloudImportButton.performClick();
        waitFor(() -> slide.cloudCodeInput != null && slide.cloudCodeInput.isShown());
        // A code that no device made: the functions refuse it, and the card says so.
        slide.cloudCodeInput.setText("ZZZZZZ");
        slide.cloudValidateButton.performClick();
        String error = app.getString(R.string.cloud_sync_error_generic);
        TextView status = slide.cloudSyncStatus;
        waitFor(() -> error.contentEquals(status.getText()) && status.isShown() && status.getHeight() > 0);
    }

    private static Fragment openCloudSync(SettingsActivity hub) throws Exception {
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(R.id.nav_cloud_sync, 0));
        return waitForValue(() -> {
            Fragment f = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            return f instanceof CloudSyncFragment && f.getView() != null ? f : null;
        });
    }
}
