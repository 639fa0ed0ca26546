package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import account.ParentalLockManager;
import account.SessionManager;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Parental lock (job 12), the settings' PIN row. A class of its own: the database outlives a test method, and the
 * PIN that ProfileSelectionPinTest makes would turn this row into a PIN change.
 */
// AppSandboxRunner: the PIN dialog reads its fields through the app's helper kotlin.collections.unsigned.CommonHelpers.
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsSecurityPinTest {

    /**
     * The PIN made in the settings' security section is the active profile's: as the second profile,
     * its parental code holds the PIN (the code its group locks read) and the section reads "set".
     */
    @Test
    public void theSettingsPinIsTheActiveProfiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long first = onWorker(() -> db.userDao().insertUser(new UserEntity("Parent", "profil55")));
        long second = onWorker(() -> db.userDao().insertUser(new UserEntity("Teen", "profil53")));
        SessionManager.getInstance(app).switchSession(second, -1L, false);
        // The PIN row's create step runs with premium, as the section's guarded rows do.
        JobTestSupport.grantPremium(app);
        try {
            createPinAsActiveProfile(app, first, second);
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    private void createPinAsActiveProfile(Application app, long first, long second) throws Exception {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        PreferencesFragment prefs = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        TextView status = prefs.requireView().findViewById(R.id.tvProfilePinStatus);
        waitFor(() -> prefs.pendingItems.stream().anyMatch(user -> ((UserEntity) user).getUserId() == second));
        assertEquals(app.getString(R.string.prefs_security_pin_status_not_set), status.getText().toString());

        assertTrue(prefs.requireView().findViewById(R.id.layoutProfilePinManage).performClick());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editTextCreatePin)).setText("1234");
        ((EditText) create.findViewById(R.id.editTextConfirmPin)).setText("1234");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !create.isShowing());

        ParentalLockManager locks = ParentalLockManager.getInstance(app);
        assertTrue(onWorker(() -> locks.isPinProtected(second)));
        assertFalse(onWorker(() -> locks.isPinProtected(first)));
        waitFor(() -> app.getString(R.string.prefs_security_pin_status_set).equals(status.getText().toString()));
    }

}
