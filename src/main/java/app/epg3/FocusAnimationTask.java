/*
 * Applies a choice from one of two preference pickers, where options holds the picker's values and
 * index selects the chosen one. Mode 0 stores the VOD focus animation mode and a zoom flag, then
 * rebinds the row. The other mode stores the new-content window in hours and refreshes its row.
 * Both write to the IPTVPrefs shared preferences with apply(), which saves in the background, and
 * then tell the fragment that VOD display settings changed.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import app.core.FocusAnimationPrefs;
import com.albevo.wave_iptv.PreferencesFragment;
import app.core.StringUtils;

public final class FocusAnimationTask implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final int[] options;
    public final int index;
    public final View row;

    public FocusAnimationTask(PreferencesFragment preferencesFragment, int[] options, int index, View row, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
        this.options = options;
        this.index = index;
        this.row = row;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                Context requireContext = preferencesFragment.requireContext();
                int option = this.options[this.index];
                // Option value 3 stores zoom as disabled; every other value stores it as enabled.
                boolean zoomEnabled = option != 3;
                int[] focusModes = FocusAnimationPrefs.focusModes;
                // animationModeKey turns the option value into the string stored under the mode
                // key.
                requireContext.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("vod_focus_animation_mode", StringUtils.animationModeKey(option)).putBoolean("vod_focus_zoom_enabled", zoomEnabled).apply();
                preferencesFragment.bindFocusAnimation(this.row);
                preferencesFragment.onVodDisplaySettingsChanged();
                return;
            default:
                PreferencesFragment preferencesFragment2 = this.fragment;
                Context requireContext2 = preferencesFragment2.requireContext();
                // windowHours converts the chosen option value into the stored hour count.
                int hours = StringUtils.windowHours(this.options[this.index]);
                requireContext2.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("vod_new_content_window_hours", hours).apply();
                preferencesFragment2.refreshVodNewContentRow(this.row);
                preferencesFragment2.onVodDisplaySettingsChanged();
                return;
        }
    }
}
