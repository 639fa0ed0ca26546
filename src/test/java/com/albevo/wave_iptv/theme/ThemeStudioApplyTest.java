/*
 * Drives the theme studio from the preferences screen to an applied theme. The studio row is
 * clicked twice: first without premium, where only the paywall appears and nothing starts, then
 * after a grant, which yields the intent the studio is built from. In the studio, click opens a
 * chooser from a row and pick selects one entry in it by key. The test checks the back prompt
 * while edits are unapplied and reaches Apply with the D-pad. It then checks the stored keys,
 * ThemeUtils, a freshly themed context and, once the studio's result is fed back to the hub, the
 * row summary.
 */
package com.albevo.wave_iptv.theme;

import static com.albevo.wave_iptv.JobTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.theme2.ColorSwatch;
import app.theme2.SelectorChoice;
import app.theme2.ThemeConfig;
import app.theme2.ThemeHelper;
import app.theme2.ThemeMode;
import app.theme2.ThemeOptionAdapter;
import app.theme2.ThemeUtils;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wavetvplayer.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Theme studio (jobs.md row 38): the preferences screen's studio row (premium: the paywall first, then
 * the test's own grant) starts the studio for a result; the user picks a base theme and a primary
 * colour in the studio's own choosers (leaving before applying asks to discard), applies and goes back. The stored
 * theme keys, the program's theme reader (ThemeUtils), a newly themed screen's accent and the preferences row's
 * summary then give the chosen values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ThemeStudioApplyTest {
    /**
     * One Application for the whole test; the preference file, string lookups and the premium and
     * theme singletons all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The premium manager is a process-wide singleton: the grant made below must not outlive this test. */
    @After
    public void dropGrant() {
        PremiumManager.getInstance(app).resetPremium(false);
    }

    @Test
    public void chosenThemeAndColourAreApplied() throws Exception {
        // setup() runs create, start and resume, and visible() attaches the window, which clicks
        // and key focus need.
        ActivityController<SettingsActivity> hubScreen = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible();
        SettingsActivity hub = hubScreen.get();
        // Runs the tasks posted during setup so the hub's fragments are attached before the menu
        // is used.
        ShadowLooper.idleMainLooper();
        // performIdentifierAction returns true only when the item is handled; the preferences
        // fragment is then found in settings_container.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        PreferencesFragment prefsScreen = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        View studioRow = prefsScreen.requireView().findViewById(R.id.layoutThemeStudio);
        assertTrue(studioRow.performClick());
        ShadowLooper.idleMainLooper();
        // The latest dialog can be null or an older one, so the check looks for the paywall's own
        // title view rather than for any dialog.
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
        // getNextStartedActivity takes the oldest queued intent, so null here means the unpaid
        // click started nothing.
        assertEquals("unpaid: no studio", null, shadowOf(hub).getNextStartedActivity());
        paywall.dismiss();
        // The grant lives on the shared manager until dropGrant resets it; the idle lets anything
        // it posts run before the second click.
        PremiumManager.getInstance(app).grantPremium(null, "lifetime", null, true, null);
        ShadowLooper.idleMainLooper();
        assertTrue(studioRow.performClick());
        ShadowLooper.idleMainLooper();
        // The intent is kept to build the studio and, at the end, to route the studio's result
        // back to the hub through receiveResult.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertNotNull("the studio is not started", opened);
        assertEquals(ThemeStudioActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric does not stack activities, so the hub is paused and stopped by hand here and
        // restarted by hand once the studio finishes.
        hubScreen.pause().stop(); // the studio covers the preferences screen
        ThemeStudioActivity studio = Robolectric.buildActivity(ThemeStudioActivity.class, opened).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = studio.getSupportFragmentManager().findFragmentById(R.id.themeStudioFragmentContainer);
        assertTrue("studio not shown: " + shown, shown instanceof ThemeStudioFragment);
        ThemeStudioFragment fragment = (ThemeStudioFragment) shown;

        // Mode chooser keys are ThemeMode names and swatch chooser keys are ColorSwatch names, so
        // name() is the key that pick matches.
        pick(click(fragment.modeRow), ThemeMode.DEEP_OCEAN.name());
        pick(click(fragment.swatchRow), ColorSwatch.CHAMPAGNE_GOLD.name());
        // TRUE means there are unapplied edits, which is what makes back ask to discard instead of
        // finishing.
        assertEquals(Boolean.TRUE, fragment.viewModel.dirtyLiveData.getValue());
        studio.onBackPressed(); // the edit is not applied yet: the discard prompt, and the studio stays
        ShadowLooper.idleMainLooper();
        // The prompt's text is read from android.R.id.message, the standard message view of an
        // alert dialog.
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.theme_studio_discard_message),
                ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        assertFalse(studio.isFinishing());
        // Dismissing, rather than confirming, keeps both picks in place for the Apply that
        // follows.
        discard.dismiss();
        // The remote: DOWN to Apply, shown whole once the studio scrolls to it, then OK.
        for (int i = 0; i < 20 && !fragment.applyButton.isFocused(); i++) press(studio, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("DOWN never shows Apply whole", fragment.applyButton.isFocused()
                && JobTestSupport.wholeOnScreen(fragment.applyButton, fragment.applyButton.getText().toString()));
        // CENTER on the focused Apply button stands for the remote's OK key.
        press(studio, KeyEvent.KEYCODE_DPAD_CENTER);

        // The same preference file that the Trakt tests use for their settings; the theme keys are
        // read straight from it.
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        assertEquals("custom", prefs.getString("wave_theme_mode", null));
        // The "{}" fallback keeps the parse from failing when the key is absent, so the contains
        // check fails instead and prints what was stored.
        JSONObject stored = new JSONObject(prefs.getString("wave_theme_active_config_json", "{}"));
        assertTrue(stored.toString(), stored.toString().contains(ColorSwatch.CHAMPAGNE_GOLD.key));
        assertEquals(ThemeMode.DEEP_OCEAN, ThemeUtils.getEffectiveThemeMode(app));
        // The snapshot's config field is cast to ThemeConfig, and its swatch and base mode are
        // compared with the picks.
        ThemeConfig read = ((ThemeConfig) ThemeUtils.getThemeSnapshot(app).config).copy();
        assertEquals(ColorSwatch.CHAMPAGNE_GOLD, read.primarySwatch);
        assertEquals(ThemeMode.DEEP_OCEAN, read.baseThemeMode);
        // A screen themed now (as each screen is) takes the applied colour as its accent.
        assertEquals(app.getColor(R.color.color_swatch_champagne_gold),
                ThemeUtils.resolveThemeColor(ThemeHelper.createThemedContext(app).getTheme(), R.attr.waveColorAccent));
        // Applying clears the dirty flag, so the next back finishes the studio without prompting.
        assertEquals(Boolean.FALSE, fragment.viewModel.dirtyLiveData.getValue());
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(studio).getResultCode());
        // Hands the hub the studio's code and data for the kept intent, as onActivityResult would
        // receive them.
        shadowOf(hub).receiveResult(opened, shadowOf(studio).getResultCode(), shadowOf(studio).getResultIntent());
        hubScreen.restart().resume();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up again so the summary is read from whatever holds the container
        // after the restart.
        prefsScreen = (PreferencesFragment) hubScreen.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
        TextView summary = prefsScreen.requireView().findViewById(R.id.tvThemeStudioStatus);
        assertEquals(app.getString(R.string.prefs_theme_studio_summary_format, app.getString(R.string.theme_studio_summary_customized)),
                summary.getText().toString());
    }

    /**
     * Clicks a row, runs the posted work and returns the latest dialog; it fails if the row is
     * null, the click is not handled or no dialog exists.
     */
    private static Dialog click(View row) {
        assertNotNull(row);
        assertTrue(row.performClick());
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no chooser", dialog);
        return dialog;
    }

    /**
     * Finds the option whose SelectorChoice key equals the given key and clicks its item view; if
     * keys repeat, the last match wins because the loop does not break.
     */
    private static void pick(Dialog chooser, String key) {
        RecyclerView choices = chooser.findViewById(R.id.dialog_recycler_view);
        assertNotNull("not a chooser", choices);
        ThemeOptionAdapter adapter = (ThemeOptionAdapter) choices.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.options.size(); i++) {
            if (key.equals(((SelectorChoice) adapter.options.get(i)).key)) {
                position = i;
            }
        }
        assertTrue("no choice " + key, position >= 0);
        // A detached RecyclerView creates no view holders until it is measured and laid out. The
        // 600 by 2400 pixel box lets the items that fit there be bound, and an item beyond it
        // fails the assertion below.
        choices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 600, 2400);
        RecyclerView.ViewHolder holder = choices.findViewHolderForAdapterPosition(position);
        assertNotNull("choice " + position + " not laid out", holder);
        assertTrue(holder.itemView.performClick());
        ShadowLooper.idleMainLooper();
    }
}
