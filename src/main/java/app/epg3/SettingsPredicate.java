/*
 * Adapts the settings activity's isItemEnabled to an IntPredicate, so an index passes exactly when
 * that settings item is enabled.
 */
package app.epg3;

import com.albevo.wave_iptv.SettingsActivity;

import java.util.function.IntPredicate;

public final class SettingsPredicate implements IntPredicate {
    public final SettingsActivity activity;

    public SettingsPredicate(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final boolean test(int i) {
        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        return this.activity.isItemEnabled(i);
    }
}
