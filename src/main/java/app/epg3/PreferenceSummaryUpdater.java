/*
 * Writes one preference summary into a TextView, reading the value from SharedPreferences; the
 * mode selects which preference. Absent keys fall back to "last" for startup_screen, 60000 ms and
 * false for the history settings, "auto" for buffer_preset and "all" for default_search_filter.
 * Mode 2 and the default branch do the same thing, both showing the buffer profile label.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceSummaryUpdater implements Runnable {
    public final SharedPreferences preferences;
    public final TextView summaryView;
    public final int mode;
    public final PreferencesFragment fragment;

    public PreferenceSummaryUpdater(final int mode, final SharedPreferences preferences, final TextView summaryView, final PreferencesFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
        this.summaryView = summaryView;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.summaryView.setText((CharSequence)this.fragment.getStartupScreenLabel(this.preferences.getString("startup_screen", "last")));
                return;
            }
            case 1: {
                final PreferencesFragment fragment = this.fragment;
                final SharedPreferences preferences = this.preferences;
                // Both the watch threshold (one minute by default) and the disabled flag go to
                // formatHistoryDelay, so the summary can reflect history being turned off.
                this.summaryView.setText((CharSequence)fragment.formatHistoryDelay(preferences.getLong("history_watch_threshold_ms", 60000L), preferences.getBoolean("history_disabled", false)));
                return;
            }
            case 2: {
                // The stored preset is normalized before use, so the label is chosen from the
                // normalized value rather than the raw stored string.
                final String normalizedPreset = PreferencesFragment.normalizePreset(this.preferences.getString("buffer_preset", "auto"));
                this.fragment.showBufferProfileLabel(this.summaryView, normalizedPreset);
                return;
            }
            case 3: {
                this.summaryView.setText((CharSequence)this.fragment.getSearchFilterLabel(this.preferences.getString("default_search_filter", "all")));
                return;
            }
            default: {
                final String normalizedPreset = PreferencesFragment.normalizePreset(this.preferences.getString("buffer_preset", "auto"));
                this.fragment.showBufferProfileLabel(this.summaryView, normalizedPreset);
                return;
            }
        }
    }
}
