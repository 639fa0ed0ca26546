// Kinds of PreferencesUpdater2 that nothing in this tree builds (every caller passes mode 0 to 4) and that cannot compile here; set apart as they are, out of the build.
// Also mode 0 (the backup tables summary, run by PreferencesFragment.onCreateView on its background executor):
// StringUtils.readBackupStats reads the full backup's options (tables and playlists per user), whose store exists
// nowhere in the tree (app.core.SyncPayload.fromJson has no caller and no stored JSON); the summary text stays empty.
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

public final class PreferencesUpdater2UnbuiltKinds implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView textView;

    public PreferencesUpdater2UnbuiltKinds(PreferencesFragment preferencesFragment, TextView textView, int i) {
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
                    // Reports the number of tables and the number of distinct values across all
                    // tables; for example, {a:{1,2}, b:{2,3}} gives 2 and 3.
                    SyncPayload backupTableStats = StringUtils.readBackupStats(preferencesFragment.requireContext());
                    HashMap tables = backupTableStats.playlistsByUser;
                    int size = new HashSet(tables.keySet()).size();
                    HashSet hashSet = new HashSet();
                    for (Set set : (Collection<Set>) tables.values()) {
                        hashSet.addAll(set);
                    }
                    String string = preferencesFragment.getString(backupTableStats.includePreferences ? R.string.prefs_backup_yes : R.string.prefs_backup_no);
                    String string2 = preferencesFragment.getString(R.string.prefs_backup_tables_value_v2, Integer.valueOf(size), Integer.valueOf(hashSet.size()), string);
                    // Results are posted only while the fragment is attached and are dropped
                    // otherwise. Failures post mode 2's error text under the same check.
                    if (preferencesFragment.isAdded()) {
                        preferencesFragment.requireActivity().runOnUiThread(new TextSetTask(view, string2, 1));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (preferencesFragment.isAdded()) {
                        preferencesFragment.requireActivity().runOnUiThread(new PreferencesUpdater2(preferencesFragment, view, 2));
                        return;
                    }
                    return;
                }
            default:
                this.fragment.refreshLabel(this.textView);
                return;
        }
    }
}
