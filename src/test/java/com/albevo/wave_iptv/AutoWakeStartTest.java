/*
 * Drives the settings hub to its preferences page, turns on the auto-wake switch, and checks that
 * a screen-on receiver appears. It then sends the screen-on broadcast and checks that nothing
 * starts at once, but the launcher activity starts after the looper clock moves 700 ms. Premium is
 * granted inside the test and removed after each test, and overlay drawing is allowed through the
 * shadow settings.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.widget.SwitchCompat;
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import nortador.ActionReceiver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Auto start on wake (job 49): the preferences screen's toggle (premium: the test's own grant; overlay permission
 * granted) registers the wake receiver; the system's screen-on broadcast then opens the program's launcher
 * screen 700 ms later, as a new task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AutoWakeStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs even when an assertion fails, so the premium grant never carries into other tests in
     * the same process.
     */
    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void toggleRegistersReceiverAndScreenOnOpensTheProgram() {
        grantPremium(app);
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Returns true only when the menu handles the preferences item id; the looper idles after
        // it so the fragment transaction commits before findFragmentById.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        PreferencesFragment prefsScreen = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        SwitchCompat toggle = prefsScreen.requireView().findViewById(R.id.switchAutoWake);
        // Checked before the click, so a registration can only come from the toggle.
        assertNull(wakeReceiver());
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(toggle.isChecked());
        assertNotNull("wake receiver registered", wakeReceiver());
        // Empties the started-activity queue, so later reads see only what the wake broadcast
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { } // what the settings screen opened

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Right after the broadcast nothing has started, because the start is delayed.
        assertNull("debounced", shadowOf(app).getNextStartedActivity());
        // Moving the main looper clock 700 ms runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("program opened on wake", opened);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Returns the first registered ActionReceiver whose filter holds ACTION_SCREEN_ON, or null
     * when there is none.
     */
    private ActionReceiver wakeReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ActionReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) {
                return (ActionReceiver) w.broadcastReceiver;
            }
        }
        return null;
    }
}
