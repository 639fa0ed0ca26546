package app.epg3;

import android.widget.TextView;

import app.core.StringUtils;
import app.core.SyncPayload;
import app.onboarding.callbacks.TextSetTask;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PreferencesUpdater2 implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView textView;

    /**
     * Mode 0 reads the stats and posts the result to the UI thread. Modes 1 to 4 and the default
     * write straight into the view.
     */
    public PreferencesUpdater2(PreferencesFragment preferencesFragment, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The backup tables summary (StringUtils.readBackupStats: the full backup's options
                // store exists nowhere) is in PreferencesUpdater2UnbuiltKinds.
                return;
            case 1:
                PreferencesFragment.setFormattedValueText(this.textView, StringUtils.getNumericPreference(this.fragment.requireContext()));
                return;
            case 2:
                this.textView.setText(this.fragment.getString(R.string.prefs_backup_error));
                return;
            case 3:
                this.textView.setText(PreferencesFragment.formatPercent(StringUtils.getPreferenceValue(this.fragment.requireContext())));
                return;
            case 4:
                PreferencesFragment preferencesFragment2 = this.fragment;
                preferencesFragment2.setStreamFormatLabel(this.textView, StringUtils.getStreamFormat(preferencesFragment2.requireContext()));
                return;
            default:
                // kinds nothing builds
                return;
        }
    }
}
