/*
 * Handles a flip of the autoplay switch on the preferences screen. When premium is active, it
 * saves the new value as flag 1 through the sync importer kept in the settings holder and then
 * rebinds the auto-skip views. Otherwise it shows an error that names the option and queues a
 * CheckedRunnable (kind 2), built from canUseFeatureOne(), through the fragment's runGuarded.
 * Nothing happens while the fragment's running flag is set.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.PlayerSettings;
import app.core.AppUtils;
import app.sync.SyncImporter;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class AutoplayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesFragment fragment;
    public final PlayerSettings prefs;
    public final SwitchCompat switchCompat;
    public final View view;

    public AutoplayCheckedListener(PreferencesFragment fragment, PlayerSettings prefs, SwitchCompat switchCompat, View view) {

        this.fragment = fragment;
        this.prefs = prefs;
        this.switchCompat = switchCompat;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Context context;
        // The fragment's running flag is checked first, so no save and no error message happen
        // while it is set.
        PreferencesFragment fragment = this.fragment;
        if (fragment.running) {
            return;
        }
        if (fragment.isPremiumActive()) {
            PlayerSettings appStateHolder = this.prefs;
            // The settings holder is used as untyped slots: tertiary must hold the SyncImporter
            // and secondary a Context, or these casts throw ClassCastException.
            SyncImporter syncImporter = (SyncImporter) appStateHolder.tertiary;
            context = (Context) appStateHolder.secondary;
            syncImporter.saveFlags(1, isChecked, AppUtils.isPremiumStatusSafe(context));
            // The views are rebound only after the flag is saved, so they are built from the
            // updated value.
            fragment.bindAutoSkipViews(this.view, this.prefs);
            return;
        }

        fragment.showErrorMessage(fragment.getString(R.string.ui_autoplay));
        // The switch, the canUseFeatureOne() result and kind 2 are handed to a CheckedRunnable,
        // which runs through runGuarded rather than directly.
        fragment.runGuarded(new CheckedRunnable(this.switchCompat, this.prefs.canUseFeatureOne(), 2));
    }
}
