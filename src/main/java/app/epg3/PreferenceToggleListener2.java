/*
 * Handles taps on three premium-only preference rows, chosen by action: 0 toggles
 * subtitles_enabled_default, 1 toggles vod_all_group_enabled, and any other value toggles
 * vod_hide_metadata_panel. Without an active premium state, a tap shows an error built from that
 * row's string and writes nothing. Otherwise the stored boolean is read and written back negated,
 * and the indicator image is shown exactly when the new value is true.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import app.groupmenu.GroupMenuCache;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

/**
 * Click listener that toggles a boolean preference and updates its indicator view.
 */
public final class PreferenceToggleListener2 implements View.OnClickListener {

    public final int action;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;
    public final ImageView target;
    public PreferenceToggleListener2(PreferencesFragment fragment, SharedPreferences preferences, ImageView target,
                                     int action) {
        this.action = action;
        this.fragment = fragment;
        this.preferences = preferences;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_subtitles_enabled));
                    } else {
                        // An unset preference reads as false, so the first tap stores true and
                        // shows the indicator.
                        boolean enabled = preferences.getBoolean("subtitles_enabled_default", false);
                        com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(preferences, "subtitles_enabled_default",
                                !enabled);
                        // enabled holds the old value; true means the new value is false, so the
                        // indicator is set to GONE.
                        target.setVisibility(enabled ? View.GONE : View.VISIBLE);
                    }
                    return;
                }

            case 1:
                {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_vod_group_all));
                    } else {
                        // The current value is read through the helper rather than read directly.
                        // The group menu cache is invalidated after the write so VOD groups reflect
                        // the new setting (as the TV all-group toggle does).
                        boolean enabled = PreferencesFragment.isVodAllGroupEnabled(preferences);
                        com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(preferences, "vod_all_group_enabled", !enabled);
                        target.setVisibility(!enabled ? View.VISIBLE : View.GONE);
                        GroupMenuCache.getInstance(fragment.requireContext()).invalidateAll();
                    }
                    return;
                }

            default:
                {
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.prefs_vod_hide_metadata_panel));
                    } else {
                        // hidden already holds the new, negated value, so the same variable is
                        // both written and used for visibility.
                        boolean hidden = !preferences.getBoolean("vod_hide_metadata_panel", false);
                        // Unlike the other branches, this one writes through
                        // SharedPreferences.edit().apply(), which commits asynchronously.
                        preferences.edit().putBoolean("vod_hide_metadata_panel", hidden).apply();
                        PreferencesFragment.setImageVisible(target, hidden);
                    }
                    return;
                }
        }
    }
}
