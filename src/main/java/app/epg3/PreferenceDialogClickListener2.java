/*
 * Opens one of four player settings dialogs, chosen by the mode fixed at construction: clock
 * position (0), clock opacity (1), clock size (2) or the autoskip threshold (any other value).
 * Every mode first requires isPremiumActive and otherwise shows an error message built from the
 * setting's title string. Modes 0 to 2 also need the fragment to be attached and otherwise do
 * nothing. The current value is read from PlayerSettings, clamped or matched to a valid row, and
 * handed to a separate listener that applies the user's pick.
 */
package app.epg3;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.PlayerSettings;
import ui.DialogUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class PreferenceDialogClickListener2 implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView summaryView;
    public final PlayerSettings stateHolder;

    /**
     * Arguments come in a different order from the fields, so callers must pass the mode first and
     * the fragment third.
     */
    public PreferenceDialogClickListener2(int i, TextView textView, PreferencesFragment preferencesFragment, PlayerSettings appStateHolder) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.stateHolder = appStateHolder;
        this.summaryView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment4 = this.fragment;
                // A user without premium gets the error; a detached fragment with premium gets no
                // dialog and no message.
                if (!preferencesFragment4.isPremiumActive()) {
                    preferencesFragment4.showErrorMessage(preferencesFragment4.getString(R.string.player_clock_overlay_title));
                } else if (preferencesFragment4.isAdded()) {
                    if (!preferencesFragment4.isPremiumActive()) {
                        preferencesFragment4.showErrorMessage(preferencesFragment4.getString(R.string.player_clock_overlay_title));
                    } else {
                        String[] strArr4 = {preferencesFragment4.getString(R.string.player_clock_overlay_position_top_left), preferencesFragment4.getString(R.string.player_clock_overlay_position_top_right), preferencesFragment4.getString(R.string.player_clock_overlay_position_bottom_left), preferencesFragment4.getString(R.string.player_clock_overlay_position_bottom_right)};
                        PlayerSettings appStateHolder4 = this.stateHolder;
                        // Clamping keeps the checked row valid for the four labels; a stored -1
                        // gives 0 and 7 gives 3.
                        int iMax3 = Math.max(0, Math.min(3, appStateHolder4.getClockPosition()));
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder4 = preferencesFragment4.getBackupPreferences();
                        dialogBuilder4.setTitle(R.string.player_clock_overlay_position_title);
                        // Mode 1 of PreferenceDialogClickListener3 receives position picks; the
                        // size dialog below passes mode 0.
                        dialogBuilder4.setSingleChoiceItems(strArr4, iMax3, new PreferenceDialogClickListener3(1, this.summaryView, preferencesFragment4, appStateHolder4));
                        // The cancel button has no listener and only closes the dialog, so nothing
                        // is written.
                        PreferencesFragment.showDialog(dialogBuilder4.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                if (!preferencesFragment2.isPremiumActive()) {
                    preferencesFragment2.showErrorMessage(preferencesFragment2.getString(R.string.player_clock_overlay_title));
                } else if (preferencesFragment2.isAdded()) {
                    if (!preferencesFragment2.isPremiumActive()) {
                        preferencesFragment2.showErrorMessage(preferencesFragment2.getString(R.string.player_clock_overlay_title));
                    } else {
                        PlayerSettings appStateHolder2 = this.stateHolder;
                        // The opacity is clamped to 0 to 100 to match the seek bar range set
                        // below; a stored 130 shows as 100.
                        int iMax = Math.max(0, Math.min(100, appStateHolder2.getClockOpacity()));
                        // The layout is inflated and its colors are resolved through the themed
                        // context, so the slider follows the dialog theme.
                        androidx.appcompat.view.ContextThemeWrapper themedContext = DialogUtils.createThemedContext(0, preferencesFragment2.requireContext());
                        View viewInflate = LayoutInflater.from(themedContext).inflate(R.layout.dialog_clock_opacity, null, false);
                        TextView textView = (TextView) viewInflate.findViewById(R.id.textClockOpacityValue);
                        SeekBar seekBar = (SeekBar) viewInflate.findViewById(R.id.seekClockOpacity);
                        // Each view is null-checked, so a layout without these ids still opens
                        // without the label or the slider.
                        if (textView != null) {
                            textView.setText(PreferencesFragment.formatPercent(iMax));
                        }
                        if (seekBar != null) {
                            seekBar.setMax(100);
                            seekBar.setProgress(iMax);
                            // Each color is resolved from two theme attributes; the accent color
                            // tints the progress, secondary progress and thumb, and the normal
                            // color tints the track.
                            int accentColor = PreferencesFragment.resolveThemeColor(themedContext, R.attr.colorControlActivated, R.attr.waveColorAccent);
                            int normalColor = PreferencesFragment.resolveThemeColor(themedContext, R.attr.colorControlNormal, R.attr.waveColorTextSecondary);
                            seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
                            seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(accentColor));
                            seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
                            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(normalColor));
                            seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(preferencesFragment2, textView, 0));
                        }
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder2 = preferencesFragment2.getBackupPreferences();
                        dialogBuilder2.setTitle(R.string.player_clock_overlay_opacity_title);
                        // The OK listener gets the seek bar, which may be null, and the starting
                        // value iMax; Cancel writes nothing.
                        PreferencesFragment.showDialog(dialogBuilder2.setView(viewInflate).setPositiveButton(android.R.string.ok, new DialogClickListener(preferencesFragment2, this.summaryView, appStateHolder2, seekBar, iMax, 1)).setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            case 2:
                PreferencesFragment preferencesFragment3 = this.fragment;
                if (!preferencesFragment3.isPremiumActive()) {
                    preferencesFragment3.showErrorMessage(preferencesFragment3.getString(R.string.player_clock_overlay_title));
                } else if (preferencesFragment3.isAdded()) {
                    if (!preferencesFragment3.isPremiumActive()) {
                        preferencesFragment3.showErrorMessage(preferencesFragment3.getString(R.string.player_clock_overlay_title));
                    } else {
                        String[] strArr3 = {preferencesFragment3.getString(R.string.player_clock_overlay_size_small), preferencesFragment3.getString(R.string.player_clock_overlay_size_medium), preferencesFragment3.getString(R.string.player_clock_overlay_size_large)};
                        PlayerSettings appStateHolder3 = this.stateHolder;
                        // Clamped to 0 to 2 for the three size labels; 5 becomes 2.
                        int iMax2 = Math.max(0, Math.min(2, appStateHolder3.getClockSize()));
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder3 = preferencesFragment3.getBackupPreferences();
                        dialogBuilder3.setTitle(R.string.player_clock_overlay_size_title);
                        dialogBuilder3.setSingleChoiceItems(strArr3, iMax2, new PreferenceDialogClickListener3(0, this.summaryView, preferencesFragment3, appStateHolder3));
                        PreferencesFragment.showDialog(dialogBuilder3.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            default:
                // Only these four thresholds are offered, and the labels come from formatPercent
                // applied to each value.
                int[] iArr = {95, 98, 99, 100};
                String[] strArr2 = new String[4];
                PreferencesFragment preferencesFragment = this.fragment;
                if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_autoskip_threshold));
                } else if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_autoskip_threshold));
                } else {
                    PlayerSettings appStateHolder = this.stateHolder;
                    int threshold = appStateHolder.getAutoskipThreshold();
                    int selected = 0;
                    for (int i4 = 0; i4 < 4; i4++) {
                        strArr2[i4] = PreferencesFragment.formatPercent(iArr[i4]);
                        // If the stored threshold is none of the four, selected stays 0; a stored
                        // 97 checks the 95 row.
                        if (iArr[i4] == threshold) {
                            selected = i4;
                        }
                    }
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = preferencesFragment.getBackupPreferences();
                    dialogBuilder.setTitle(R.string.prefs_autoskip_threshold_dialog);
                    // The value array goes to the listener so a picked row index can be turned
                    // back into its percentage.
                    dialogBuilder.setSingleChoiceItems(strArr2, selected, new SettingsDialogClickListener(0, preferencesFragment, this.summaryView, appStateHolder, iArr));
                    PreferencesFragment.showDialog(dialogBuilder.setNegativeButton(android.R.string.cancel, null), null);
                }
                break;
        }
    }
}
