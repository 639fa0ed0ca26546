package app.epg3;

import android.content.DialogInterface;
import android.widget.TextView;

import app.core.StringUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

/**
 * Stores values[which] as the preference the action picks, shows its label in summaryView and
 * closes the dialog. 0 is the integrated group menu layout, 1 the back destination after search
 * playback, 2 the channel logo mode.
 */
public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final String[] values;
    public final TextView summaryView;
    public final int action;

    public PreferenceChoiceListener(PreferencesFragment fragment, String[] values, TextView summaryView, int action) {
        this.fragment = fragment;
        this.values = values;
        this.summaryView = summaryView;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A which outside values, such as a button code, is ignored and the dialog stays open.
        if (which < 0 || which >= this.values.length) {
            return;
        }
        String value = this.values[which];
        switch (this.action) {
            case 0:
                StringUtils.getPrefs(this.fragment.requireContext()).edit().putString("integrated_group_menu_layout", value).apply();
                this.summaryView.setText("classic".equals(value)
                        ? R.string.prefs_integrated_group_menu_layout_classic
                        : R.string.prefs_integrated_group_menu_layout_grouped);
                break;
            case 1:
                StringUtils.getPrefs(this.fragment.requireContext()).edit().putString("search_playback_back_destination", value).apply();
                this.summaryView.setText("search_results".equals(value)
                        ? R.string.pref_search_playback_back_results
                        : R.string.pref_search_playback_back_tv_guide);
                break;
            default:
                StringUtils.getPrefs(this.fragment.requireContext()).edit().putString("channel_logo_source_mode", value).apply();
                PreferencesFragment.setChannelLogoModeText(this.summaryView, value);
                break;
        }
        dialog.dismiss();
    }
}
