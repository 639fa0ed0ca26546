/*
 * Handles choices in preference dialogs shown by a PreferencesFragment. Mode 0 stores a boolean
 * under the fullscreen-on-click key, true only for the first option, then rebinds the anchor view.
 * Any other mode turns the chosen index into a controls auto-hide delay in seconds, saves it,
 * rebinds the anchor and notifies the fragment. Both modes dismiss the dialog.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.mywave.MyWaveUtils;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final PreferencesFragment fragment;
    public final View anchor;

    public PreferenceDialogClickListener(PreferencesFragment fragment, View anchor, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                PreferencesFragment fragment = this.fragment;
                // which == 0 stores true; any other option stores false.
                MyWaveUtils.getPrefs(fragment.requireContext())
                        .edit()
                        .putBoolean("tv_my_wave_channel_fullscreen_on_click", which == 0)
                        .apply();
                fragment.bindTvChannelClick(anchor);
                dialog.dismiss();
                break;
            }
            default: {
                PreferencesFragment fragment2 = this.fragment;
                // Indexes 0 to 27 are accepted; a detached fragment or an index outside that range
                // just dismisses the dialog.
                if (!fragment2.isAdded() || which < 0 || which >= 28) {
                    dialog.dismiss();
                } else {
                    // Index 0 maps to 3 seconds and index 27 to 30.
                    int seconds = which + 3;
                    fragment2.requireContext().getApplicationContext()
                            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt(
                                    "player_controls_auto_hide_seconds",
                                    // falls back to 5 seconds outside the 3..30 range
                                    seconds < 3 || seconds > 30 ? 5 : seconds
                            )
                            .apply();
                    fragment2.bindAutoHide(anchor);
                    fragment2.notifyPreferencesChanged();
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
