/*
 * Handles shared-preference changes in one of two ways, chosen by kind. Kind 0 throws away
 * NavigatorAppearance's cached appearance data when a navigator layout or theme key changes, or
 * when all preferences are cleared. Any other kind reacts only to the three EPG timezone keys: it
 * migrates the preferences and then notifies EpgTimezone listeners. Keys outside those sets are
 * ignored.
 */
package app.core;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;

    public PreferenceChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (this.kind) {
            case 0:
                // Seven theme keys also count as appearance changes for kind 0.
                boolean themeKeyChanged = "wave_theme_mode".equals(key) || "wave_theme_custom_json".equals(key) || "wave_theme_player_mode".equals(key) || "wave_theme_selection_json".equals(key) || "wave_selector_selection_json".equals(key) || "wave_theme_active_config_json".equals(key) || "wave_theme_active_preset_id".equals(key);
                // A null key means all preferences were cleared
                if (key != null && !"navigator_channel_title_size".equals(key) && !"navigator_group_title_size".equals(key) && !"navigator_program_title_size".equals(key) && !"navigator_text_style".equals(key) && !"navigator_panel_style".equals(key) && !"navigator_panel_bg_color".equals(key) && !"navigator_panel_bg_alpha".equals(key) && !"navigator_focus_style".equals(key) && !"navigator_focus_color".equals(key) && !"navigator_resize_player_on_epg_panel_open".equals(key) && !themeKeyChanged) {
                    return;
                }
                // The generation bump and every cache reset happen together under
                // NavigatorAppearance.lock, so no reader holding that lock sees a new generation
                // alongside old cached entries.
                synchronized (NavigatorAppearance.lock) {
                    NavigatorAppearance.generation++;
                    NavigatorAppearance.cacheValid = false;
                    NavigatorAppearance.cachedColorListKey = Integer.MIN_VALUE;
                    NavigatorAppearance.cachedColorList = null;
                    NavigatorAppearance.drawableCache.clear();
                }
                return;
            default:
                // In this branch a null key, meaning preferences were cleared, is ignored, unlike
                // in kind 0.
                if (key != null) {
                    char c = 65535;
                    // Standard string-switch form: the hash picks a case and equals confirms it.
                    // Every other key leaves c at 65535 and falls to the default case.
                    switch (key.hashCode()) {
                        case -698935170:
                            if (key.equals("epg_timezone_id")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 816968726:
                            if (key.equals("epg_timezone_offset_minutes")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 1991107386:
                            if (key.equals("epg_timezone_follow_system")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                        case 1:
                        case 2:
                            // Migration runs before notification, so listeners that read the
                            // preferences afterwards see the migrated values.
                            EpgTimezone.migratePreferences(sharedPreferences);
                            EpgTimezone.notifyListeners();
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }
}
