/*
 * Fills preference summary TextViews of a PreferencesFragment, one mode per summary. Mode 0 reads
 * the sync payload, counts distinct users and distinct entries, and posts the text to the UI
 * thread only while the fragment is added. If that fails it posts mode 2, which shows the backup
 * error text. Modes 1, 3 and 4 show a stored numeric value, a percentage or the stream format, and
 * any other mode refreshes the recording padding summary.
 */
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

    public PreferencesUpdater2(PreferencesFragment preferencesFragment, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                TextView view = this.textView;
                try {
                    SyncPayload backupTableStats = StringUtils.loadSyncPayload(preferencesFragment.requireContext());
                    HashMap tables = backupTableStats.playlistsByUser;
                    // The entry count is a union of every user's set, so an entry listed under two
                    // users counts once. For example, {u1:{a,b}, u2:{b}} gives 2 users and 2
                    // entries.
                    int size = new HashSet(tables.keySet()).size();
                    HashSet hashSet = new HashSet();
                    for (Set set : (Collection<Set>) tables.values()) {
                        hashSet.addAll(set);
                    }
                    // The third format argument is the yes or no text for includePreferences.
                    String string = preferencesFragment.getString(backupTableStats.includePreferences ? R.string.prefs_backup_yes : R.string.prefs_backup_no);
                    String string2 = preferencesFragment.getString(R.string.prefs_backup_tables_value_v2, Integer.valueOf(size), Integer.valueOf(hashSet.size()), string);
                    // isAdded is checked because requireActivity throws once the fragment is
                    // detached.
                    if (preferencesFragment.isAdded()) {
                        preferencesFragment.requireActivity().runOnUiThread(new TextSetTask(view, string2, 1));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // The error path checks isAdded too, and does nothing if the fragment is gone.
                    if (preferencesFragment.isAdded()) {
                        preferencesFragment.requireActivity().runOnUiThread(new PreferencesUpdater2(preferencesFragment, view, 2));
                        return;
                    }
                    return;
                }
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
                this.fragment.updateRecordingPaddingSummary(this.textView);
                return;
        }
    }
}
