/*
 * Handles on/off changes of the settings switches in PreferencesFragment, with one listener class
 * serving eight boolean settings chosen by the mode given at construction. On each change it first
 * checks the fragment's running flag and does nothing while that flag is set. Otherwise, if
 * isPremiumActive is false, it shows an error built from the setting's label string and passes the
 * switch back to fragment.bindSwitch with the setting's key. If premium is active, it stores the
 * new checked state under that key with an asynchronous apply().
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

/**
 * Switch listener factorisé.
 *
 * Chaque PrefSwitchListener écoute un SwitchCompat donné et, en cas de
 * modification, déclenche l'écriture selon l'état de gating (running +
 * isPremiumActive) du PreferencesFragment.
 */
public final class PrefSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects which setting this listener handles and should be one of the MODE_ constants; any
     * other value falls to the default branch and is handled as MODE_EXIT_WITHOUT_CONFIRMATION.
     */
    public final int mode;
    public final PreferencesFragment fragment;
    /**
     * Store written by most branches. MODE_LOGO_ONLY and MODE_HIDE_COLLAPSED open the IPTVPrefs
     * file themselves instead, so if this object is another file those two keys are stored
     * separately from the rest.
     */
    public final SharedPreferences preferences;
    /**
     * Only handed to bindSwitch when a change is refused; the saved value comes from the checked
     * argument, not from reading this view.
     */
    public final SwitchCompat switchView;

    public PrefSwitchListener(
            final PreferencesFragment fragment,
            final SharedPreferences preferences,
            final SwitchCompat switchView,
            final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preferences = preferences;
        this.switchView = switchView;
    }

    /**
     * Mode values 0 to 7, one for each preference key below, selecting a case in onCheckedChanged.
     */
    static final int MODE_TWO_LINES = 0;
    static final int MODE_SHOW_NUMBERS = 1;
    static final int MODE_LOGO_ONLY = 2;
    static final int MODE_LEFT_LIVE_OPENS_GROUPS = 3;
    static final int MODE_BACK_RETURNS_TO_LIVE = 4;
    static final int MODE_HIDE_COLLAPSED = 5;
    static final int MODE_SHOW_DRAWER_BUTTONS = 6;
    static final int MODE_EXIT_WITHOUT_CONFIRMATION = 7;

    /**
     * File name used by the MODE_HIDE_COLLAPSED branch; the MODE_LOGO_ONLY branch writes the same
     * name as a literal.
     */
    private static final String PREFS_NAME = "IPTVPrefs";
    private static final String PREF_EPG_CHANNEL_NAME_TWO_LINES = "epg_channel_name_two_lines";
    private static final String PREF_EPG_SHOW_CHANNEL_NUMBERS = "epg_show_channel_numbers";
    private static final String PREF_EPG_LIST_CHANNEL_LOGO_ONLY = "epg_list_channel_logo_only";
    private static final String PREF_EPG_LEFT_LIVE_OPENS_GROUPS = "epg_left_live_opens_groups";
    private static final String PREF_EPG_BACK_RETURNS_TO_LIVE = "epg_back_returns_to_live";
    private static final String PREF_STATIC_MENU_HIDE_COLLAPSED = "static_menu_hide_collapsed";
    private static final String PREF_SHOW_DRAWER_BUTTONS = "show_drawer_buttons";
    private static final String PREF_EXIT_WITHOUT_CONFIRMATION = "exit_without_confirmation";

    /**
     * buttonView is ignored, and the fixed mode plus the checked argument decide the outcome.
     * While fragment.running is true every mode returns without writing or rebinding, so the
     * switch keeps its new position unsaved.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
        switch (mode) {
            case MODE_TWO_LINES:
                if (!fragment.running) {
                    // Non-premium path: this setting's label goes to showErrorMessage, and
                    // bindSwitch gets the key with false. MODE_SHOW_NUMBERS,
                    // MODE_SHOW_DRAWER_BUTTONS and MODE_EXIT_WITHOUT_CONFIRMATION pass true
                    // instead.
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_epg_channel_name_two_lines));
                        fragment.bindSwitch(preferences, switchView, PREF_EPG_CHANNEL_NAME_TWO_LINES, false);
                    } else {
                        // apply() updates the in-memory values at once and writes the file in the
                        // background, so a read right after sees the new value.
                        preferences.edit().putBoolean(PREF_EPG_CHANNEL_NAME_TWO_LINES, checked).apply();
                    }
                }
                break;
            case MODE_SHOW_NUMBERS:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_epg_show_channel_numbers));
                        fragment.bindSwitch(preferences, switchView, PREF_EPG_SHOW_CHANNEL_NUMBERS, true);
                    } else {
                        preferences.edit().putBoolean(PREF_EPG_SHOW_CHANNEL_NUMBERS, checked).apply();
                    }
                }
                break;
            case MODE_LOGO_ONLY:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_epg_list_channel_logo_only));
                        fragment.bindSwitch(preferences, switchView, PREF_EPG_LIST_CHANNEL_LOGO_ONLY, false);
                    } else {
                        // Goes through the application context instead of the preferences field;
                        // requireContext() throws IllegalStateException if the fragment is not
                        // attached when the switch changes.
                        fragment.requireContext()
                            .getApplicationContext()
                            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(PREF_EPG_LIST_CHANNEL_LOGO_ONLY, checked)
                            .apply();
                    }
                }
                break;
            case MODE_LEFT_LIVE_OPENS_GROUPS:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_epg_left_live_opens_groups));
                        fragment.bindSwitch(preferences, switchView, PREF_EPG_LEFT_LIVE_OPENS_GROUPS, false);
                    } else {
                        preferences.edit().putBoolean(PREF_EPG_LEFT_LIVE_OPENS_GROUPS, checked).apply();
                    }
                }
                break;
            case MODE_BACK_RETURNS_TO_LIVE:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_epg_back_returns_to_live));
                        fragment.bindSwitch(preferences, switchView, PREF_EPG_BACK_RETURNS_TO_LIVE, false);
                    } else {
                        preferences.edit().putBoolean(PREF_EPG_BACK_RETURNS_TO_LIVE, checked).apply();
                    }
                }
                break;
            case MODE_HIDE_COLLAPSED:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_hide_collapsed_static_menu));
                        fragment.bindSwitch(preferences, switchView, PREF_STATIC_MENU_HIDE_COLLAPSED, false);
                    } else {
                        // Uses the fragment's own context with PREFS_NAME and, like the LOGO_ONLY
                        // branch, bypasses the preferences field.
                        fragment.requireContext()
                            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(PREF_STATIC_MENU_HIDE_COLLAPSED, checked)
                            .apply();
                    }
                }
                break;
            case MODE_SHOW_DRAWER_BUTTONS:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_show_drawer_buttons));
                        fragment.bindSwitch(preferences, switchView, PREF_SHOW_DRAWER_BUTTONS, true);
                    } else {
                        preferences.edit().putBoolean(PREF_SHOW_DRAWER_BUTTONS, checked).apply();
                    }
                }
                break;
            case MODE_EXIT_WITHOUT_CONFIRMATION:
            // The default label shares this branch, so an unknown mode saves or refuses the
            // exit-without-confirmation key instead of being ignored.
            default:
                if (!fragment.running) {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_exit_without_confirmation));
                        fragment.bindSwitch(preferences, switchView, PREF_EXIT_WITHOUT_CONFIRMATION, true);
                    } else {
                        preferences.edit().putBoolean(PREF_EXIT_WITHOUT_CONFIRMATION, checked).apply();
                    }
                }
                break;
        }
    }
}
