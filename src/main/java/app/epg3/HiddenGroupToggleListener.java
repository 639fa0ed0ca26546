/*
 * Handles one group's switch for including hidden groups in discovery. Changes are ignored while
 * the fragment's running flag is set. Without an active premium state, it shows an error, reads
 * the stored value through AppUtils.includeHiddenGroups and resets the switch to it through
 * runGuarded. Otherwise it saves the checked state under a key for that group.
 */
package app.epg3;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.AppUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class HiddenGroupToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesFragment fragment;
    public final long groupId;
    public final SwitchCompat switchView;

    public HiddenGroupToggleListener(PreferencesFragment fragment, long groupId, SwitchCompat switchView) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        PreferencesFragment prefsFragment = this.fragment;
        if (prefsFragment.running) {
            return;
        }
        if (!prefsFragment.isPremiumActive()) {
            prefsFragment.showErrorMessage(prefsFragment.getString(R.string.pref_include_hidden_groups_in_discovery));
            boolean restored = AppUtils.includeHiddenGroups(prefsFragment.requireContext(), this.groupId);
            // CheckedRunnable kind 3 receives the switch and the stored value, so the switch ends
            // up showing what is saved rather than the refused toggle.
            prefsFragment.runGuarded(new CheckedRunnable(this.switchView, restored, 3));
            return;
        }
        Context context = prefsFragment.requireContext();
        long groupId = this.groupId;
        // Only positive group IDs are written. For example, group 42 is stored as
        // include_hidden_groups_42 in the private HiddenGroupContentPrefs file.
        if (groupId != -1 && groupId > 0) {
            context.getApplicationContext().getSharedPreferences("HiddenGroupContentPrefs", Context.MODE_PRIVATE).edit().putBoolean("include_hidden_groups_" + groupId, checked).apply();
        }
    }
}
