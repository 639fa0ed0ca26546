package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;
import account.SessionManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppUtils;
import app.core.PlayerSettings;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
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
 * Settings hub (jobs.md row 37): the hub opens as the films screen's menu opens it (a plain intent),
 * the user picks its Preferences entry, and a setting is changed through the fragment's own row and
 * chooser; the stored value is then the one the rest of the program reads. The menu names the app's version, and the
 * text-size section shows its sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsHubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

    /** The premium manager is a process-wide singleton: the grant made below must not outlive this test. */
    @After
    public void dropGrant() {
        resetPremium(app);
    }

    /** Time format (open to every user): 24h picked, AppUtils' clock format follows. */
    @Test
    public void timeFormatChosenInPreferences() {
        Fragment shown = openPreferences();
        Dialog chooser = clickRow(shown, R.id.layoutTimeFormat);
        pick(chooser, 2); // system, 12h, 24h
        assertEquals("24h", prefs.getString("time_format_preference", "system"));
        assertTrue(AppUtils.is24HourTimeFormat(app));
        assertEquals("HH:mm", AppUtils.getTimeFormatPattern(app));
        TextView value = shown.requireView().findViewById(R.id.tvTimeFormatValue);
        assertEquals(app.getString(R.string.prefs_time_format_24h_short), value.getText().toString());
    }

    /** Guide autoplay mode: the row names the stored mode; "select only" picked, stored, and the row names it. */
    @Test
    public void guideAutoplayModeChosenInPreferences() {
        Fragment shown = openPreferences();
        TextView value = shown.requireView().findViewById(R.id.tvEpgAutoPlayLastChannelOnGuideEntryValue);
        assertEquals(app.getString(R.string.guide_autoplay_mode_play_last), value.getText().toString());
        ListView modes = ((AlertDialog) clickRow(shown, R.id.layoutEpgAutoPlayLastChannelOnGuideEntry)).getListView();
        assertEquals(app.getString(R.string.guide_autoplay_mode_off), modes.getAdapter().getItem(2).toString());
        modes.performItemClick(null, 1, 1); // play last, select only, off
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppUtils.getGuideAutoplayMode(app));
        assertFalse(prefs.getBoolean("live_auto_play_last_channel_on_guide_entry", true));
        assertEquals(app.getString(R.string.guide_autoplay_mode_select_only), value.getText().toString());
    }

    /** History switch (premium): reset and refused while unpaid; once the test grants premium, "disable history" turns the guide's history off. */
    @Test
    public void historyDisabledInPreferences() {
        assertFalse("starts unpaid", PremiumManager.getInstance(app).isPremiumActive());
        prefs.edit().putBoolean("history_disabled", true).apply(); // left by a premium that lapsed
        Fragment shown = openPreferences();
        View row = shown.requireView().findViewById(R.id.layoutHistoryThreshold);
        assertTrue(row.performClick());
        ShadowLooper.idleMainLooper();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
        assertTrue("unpaid: history stays on", EpgFragment.isHistoryEnabled());
        assertFalse(prefs.contains("history_disabled"));

        paywall.dismiss();
        grantPremium(app);
        Dialog chooser = clickRow(shown, R.id.layoutHistoryThreshold);
        assertNotSame("the chooser opens once premium", paywall, chooser);
        pick(chooser, 0); // disable history, no delay, 30 s, 1 min ...
        assertTrue(prefs.getBoolean("history_disabled", false));
        assertFalse(EpgFragment.isHistoryEnabled());
    }

    /** Audio passthrough (premium, granted by the test): the row's dialog stores the switch; while the device's surround output is "never", a notice says the system owns it. */
    @Test
    public void audioPassthroughSwitchedInPreferences() {
        grantPremium(app);
        Fragment shown = openPreferences();
        Dialog dialog = clickRow(shown, R.id.layoutAudioPassthrough);
        assertTrue(dialog.findViewById(R.id.container_passthrough_toggle).performClick());
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(PlayerSettings.getInstance(app).isAudioPassthroughEnabled());

        android.provider.Settings.Global.putInt(app.getContentResolver(), "encoded_surround_output", 1);
        Dialog notice = clickRow(shown, R.id.layoutAudioPassthrough);
        assertEquals(app.getString(R.string.prefs_audio_passthrough_shared_message),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, notice.findViewById(R.id.switch_audio_passthrough));
    }

    /** The menu names the installed version; the text-size section shows its sizes, and a tapped one is checked and stored. */
    @Test
    public void versionAndTextSizeShown() {
        Fragment shown = open(SettingsActivity.NAV_TEXT_SIZE);
        SettingsActivity hub = (SettingsActivity) shown.requireActivity();
        assertEquals(app.getString(R.string.app_version_current, "2.2.4"),
                hub.navigationView.getMenu().findItem(SettingsActivity.NAV_APP_VERSION).getTitle().toString());
        assertTrue("text size not shown: " + shown, shown instanceof TextSizeSettingsFragment);
        View large = shown.requireView().findViewById(R.id.layoutTextSizeLarge);
        assertEquals(app.getString(R.string.prefs_text_size_large), ((TextView) ((ViewGroup) large).getChildAt(0)).getText().toString());
        assertTrue(large.performClick());
        assertEquals(3, AppUtils.getTextSizeId(app));
        assertEquals(View.VISIBLE, shown.requireView().findViewById(R.id.ivTextSizeLargeCheck).getVisibility());
        assertEquals(View.GONE, shown.requireView().findViewById(R.id.ivTextSizeNormalCheck).getVisibility());
    }

    /** On a TV, Right on a focused section row of Preferences opens that section's options beside the list: the hub hands the key to the screen's panel, which hides the menu and focuses the section's first option. */
    @Test
    public void rightOnASectionRowOpensItsOptions() {
        PreferencesFragment shown = (PreferencesFragment) openPreferences();
        SettingsActivity hub = (SettingsActivity) shown.requireActivity();
        View options = shown.requireView().findViewById(R.id.settingsOptionsPanel);
        View row = shown.loaderState.sectionsList.getChildAt(1);
        assertTrue(row.requestFocus());
        shadowOf(hub).setCurrentFocus(row); // Robolectric's activity reports only the focus it is told
        assertTrue(hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("options hidden", options.isShown() && options.getAlpha() == 1f);
        assertEquals(View.GONE, hub.navigationView.getVisibility());
        View focus = hub.getWindow().getDecorView().findFocus();
        assertTrue("focus not in the options: " + focus, SettingsActivity.isDescendant(focus, options));
        assertEquals(1, shown.loaderState.selectedIndex);

        // Back from the options goes back to the section list; the panel stays open until a second Back.
        shadowOf(hub).setCurrentFocus(focus);
        hub.handleBack();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, hub.navigationView.getVisibility());
        assertTrue("options closed", options.isShown());
    }

    /** Subtitle appearance (in the Subtitles section): "Top center" picked in the row's dialog; once the dialog closes, the position status names it and the row has the focus back. */
    @Test
    public void subtitlePositionShownAfterAppearanceDialog() {
        PreferencesFragment shown = (PreferencesFragment) openPreferences();
        shown.loaderState.sectionsList.scrollBy(0, 400); // the last sections lie below the list's end
        View section = withText(shown.loaderState.sectionsList, app.getString(R.string.ui_subtitles));
        while (section.getParent() != shown.loaderState.sectionsList) section = (View) section.getParent();
        assertTrue(section.performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = clickRow(shown, R.id.layoutSubtitleAppearance);
        assertTrue(((View) withText(dialog.getWindow().getDecorView(), app.getString(R.string.subtitle_position_top_center)).getParent()).performClick());
        assertTrue(dialog.findViewById(R.id.btnSubtitleAppearanceClose).performClick());
        ShadowLooper.idleMainLooper();
        TextView status = shown.requireView().findViewById(R.id.tvSubtitlePositionValue);
        assertEquals(app.getString(R.string.subtitle_position_top_center), status.getText().toString());
        assertTrue(shown.requireView().findViewById(R.id.layoutSubtitleAppearance).isFocused());
    }

    /** General on a TV (two playlists): DOWN from the section's first control reaches "Active playlist", shown whole; OK opens the playlist choice. */
    @Test
    public void activePlaylistReachedWithTheRemoteInGeneral() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(db));
        onWorker(() -> {
            PlaylistEntity second = new PlaylistEntity();
            second.setUserOwnerId(ids[0]);
            second.setName("Second");
            second.setType("M3U");
            second.setServerUrl("http://127.0.0.1:9/second.m3u");
            second.setDisplayOrder(1);
            second.setAddedDate(new Date());
            return db.playlistDao().insertPlaylist(second);
        });
        onWorker(() -> SessionManager.getInstance(app).activateSession(ids[0], ids[1]));
        Fragment shown = open(SettingsActivity.NAV_GENERAL);
        View selector = shown.requireView().findViewById(R.id.layoutActivePlaylistSelector);
        waitFor(selector::isEnabled);
        assertTrue(shown.requireView().findViewById(R.id.btnUpdateContent).requestFocus());
        for (int i = 0; i < 40 && !selector.isFocused(); i++) press(shown.requireActivity(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("DOWN never reaches Active playlist", selector.isFocused());
        assertTrue("Active playlist is not shown whole", wholeInWindow(selector));
        press(shown.requireActivity(), KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue("no playlist choice", choice instanceof AlertDialog && choice.isShowing());
        assertEquals(2, ((AlertDialog) choice).getListView().getAdapter().getCount());
    }

    /** Playlist settings on a TV: DOWN in the section list picks Update, RIGHT moves into its options; the focused option lies in the section, shown whole, and DOWN reaches the update button, shown whole. */
    @Test
    public void updateOptionsReachedWithTheRemoteInPlaylistSettings() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(db));
        onWorker(() -> SessionManager.getInstance(app).activateSession(ids[0], ids[1]));
        PlaylistSettingsFragment shown = (PlaylistSettingsFragment) open(SettingsActivity.NAV_PLAYLIST);
        waitFor(() -> shown.jaldaVik.canOpenPicker());
        Activity hub = shown.requireActivity();
        assertTrue(shown.navigationController.sectionsList.getChildAt(0).requestFocus());
        remote(hub, KeyEvent.KEYCODE_DPAD_DOWN);
        remote(hub, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View focus = hub.getWindow().getDecorView().findFocus();
        assertTrue("RIGHT left the focus outside Update's options: " + focus, SettingsActivity.isDescendant(focus, shown.updateContent));
        assertTrue("the first option is not shown whole", wholeInWindow(focus));
        for (int i = 0; i < 10 && !shown.updateButton.isFocused(); i++) remote(hub, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("DOWN never reaches the update button", shown.updateButton.isFocused());
        assertTrue("the update button is not shown whole", wholeInWindow(shown.updateButton));
    }

    /** A key as the remote sends it; a DOWN that the screen leaves unused moves focus down as the framework does. */
    private static void press(Activity activity, int key) {
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)) && focused != null && key == KeyEvent.KEYCODE_DPAD_DOWN) {
            View next = focused.focusSearch(View.FOCUS_DOWN);
            if (next != null) next.requestFocus(View.FOCUS_DOWN);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** press, the activity first told its window's focus, as a real activity reports it (Robolectric's reports only the focus it is told). */
    private static void remote(Activity activity, int key) {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        press(activity, key);
    }

    /** Shown whole: laid out with a height and lying inside the window after the scroll focus caused. */
    private static boolean wholeInWindow(View view) {
        Rect seen = new Rect();
        View root = view.getRootView();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight()
                && seen.bottom <= root.getHeight();
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        return found.get(0);
    }

    /** Opened on the subtitles panel (the hub's subtitles extra): the user closes it; a recreation (a theme or language change) leaves it closed. */
    @Test
    public void closedSubtitlesPanelStaysClosedWhenTheHubIsRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_OPEN_SUBTITLES_SETTINGS, true)).setup().visible();
        ShadowLooper.idleMainLooper();
        assertTrue("the extra opens the panel", controller.get().subtitlesPanelOpen);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("Back closes the panel", controller.get().subtitlesPanelOpen);

        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse("the closed panel opens again", controller.get().subtitlesPanelOpen);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(SettingsActivity.SUBTITLES_PANEL_TAG));
    }

    private Fragment openPreferences() {
        Fragment shown = open(SettingsActivity.NAV_PREFERENCES);
        assertTrue("preferences not shown: " + shown, shown instanceof PreferencesFragment);
        return shown;
    }

    private Fragment open(int section) {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(section, 0));
        ShadowLooper.idleMainLooper();
        return hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static Dialog clickRow(Fragment shown, int rowId) {
        View row = shown.requireView().findViewById(rowId);
        assertNotNull(row);
        assertTrue(row.performClick());
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no chooser", dialog);
        return dialog;
    }

    private static void pick(Dialog chooser, int position) {
        RecyclerView choices = chooser.findViewById(R.id.dialog_recycler_view);
        assertNotNull("not a chooser", choices);
        choices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 600, 600);
        RecyclerView.ViewHolder holder = choices.findViewHolderForAdapterPosition(position);
        assertNotNull("choice " + position + " not laid out", holder);
        assertTrue(holder.itemView.performClick());
        ShadowLooper.idleMainLooper();
    }
}
