/*
 * Handles the premium-only switches on the preferences screen. Kind 0 stores whether the player
 * resizes when the EPG panel opens, and every other kind stores whether the update status
 * indicator is shown. Both write a boolean to the IPTVPrefs shared preferences when premium is
 * active. Otherwise they show an error naming the option and queue a CheckedRunnable, holding the
 * stored value, through runGuarded. Nothing happens while the fragment's running flag is set.
 */
package app.epg3;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.NavigatorAppearance;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class PreferencesSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PreferencesFragment fragment;
    public final SwitchCompat switchCompat;

    public PreferencesSwitchListener(PreferencesFragment prefs, SwitchCompat switchCompat, int kind) {
        this.kind = kind;
        this.fragment = prefs;
        this.switchCompat = switchCompat;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        SwitchCompat switchCompat = this.switchCompat;
        PreferencesFragment prefsFragment = this.fragment;
        switch (this.kind) {
            // Kind 0 writes navigator_resize_player_on_epg_panel_open, opening the file with mode
            // 0, which is the value of Context.MODE_PRIVATE, so both branches use the same
            // preferences file in the same way.
            case 0:
                if (!prefsFragment.running) {
                    if (prefsFragment.isPremiumActive()) {
                        Context context = prefsFragment.requireContext();
                        Object lock = NavigatorAppearance.lock;
                        context.getSharedPreferences("IPTVPrefs", 0).edit().putBoolean("navigator_resize_player_on_epg_panel_open", value).apply();
                    } else {
                        prefsFragment.showErrorMessage(prefsFragment.getString(R.string.navigator_live_settings_option_resize_player_on_open));
                        // The runnable gets the switch, the value stored on disk and code 4; the
                        // new value is never written in this case.
                        CheckedRunnable runnable = new CheckedRunnable(switchCompat, NavigatorAppearance.isResizePlayerOnEpgOpen(prefsFragment.requireContext()), 4);
                        prefsFragment.runGuarded(runnable);
                    }
                }
                break;
            // Every kind other than 0 handles the update status indicator.
            default:
                if (!prefsFragment.running) {
                    if (!prefsFragment.isPremiumActive()) {
                        prefsFragment.showErrorMessage(prefsFragment.getString(R.string.prefs_update_status_indicator_title));
                        // The value stored for the indicator is read back and handed to a
                        // CheckedRunnable with code 0.
                        boolean showIndicator = PlaylistUtils.shouldShowUpdateIndicator(prefsFragment.requireContext());
                        CheckedRunnable runnable = new CheckedRunnable(switchCompat, showIndicator, 0);
                        prefsFragment.runGuarded(runnable);
                    } else {
                        Context context = prefsFragment.requireContext();
                        if (context != null) {
                            // apply() writes show_update_status_indicator in the background, so a
                            // read right after it in this process already sees the new value.
                            context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("show_update_status_indicator", value).apply();
                        }
                    }
                }
                break;
        }
    }
}
