/*
 * Runnable that writes one stored preference into a TextView, with kind picking which. The two
 * limits are shown as plain numbers, while the EPG action button mode and the VOD buffer setting
 * are formatted through PreferencesFragment helpers.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.StringUtils;

public final class PrefsTextUpdater implements Runnable {
    public final int kind;
    public final TextView label;
    public final SharedPreferences prefs;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // History limit; shows 10 when the key has never been stored.
                this.label.setText(String.valueOf(this.prefs.getInt("history_max_count", 10)));
                return;
            case 1:
                // Falls back to "always" when the mode has never been stored.
                String string = this.prefs.getString("epg_action_buttons_visibility", "always");
                PreferencesFragment.setEpgActionButtonsModeText(this.label, string);
                return;
            case 2:
                // Favorites limit; shows 50 when unset.
                this.label.setText(String.valueOf(this.prefs.getInt("favorites_max_count", 50)));
                return;
            default:
                // Any kind other than 0 to 2 shows the buffer summary read for "vod".
                String value = StringUtils.readFormat(this.prefs, "vod");
                PreferencesFragment.setBufferSummary(this.label, value);
                return;
        }
    }

    public PrefsTextUpdater(int i, SharedPreferences sharedPreferences, TextView textView, PreferencesFragment preferencesFragment) {
        this.kind = i;
        this.label = textView;
        this.prefs = sharedPreferences;
    }

    public PrefsTextUpdater(TextView textView, SharedPreferences sharedPreferences, int i) {
        this.kind = i;
        this.label = textView;
        this.prefs = sharedPreferences;
    }
}
