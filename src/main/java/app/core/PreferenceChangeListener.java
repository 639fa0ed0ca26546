package app.core;

import android.content.SharedPreferences;

/**
 * Kind 0 watches the navigator appearance and theme keys. Any other kind watches the EPG timezone
 * keys.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;

    public PreferenceChangeListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0:
                boolean z = "wave_theme_mode".equals(str) || "wave_theme_custom_json".equals(str) || "wave_theme_player_mode".equals(str) || "wave_theme_selection_json".equals(str) || "wave_selector_selection_json".equals(str) || "wave_theme_active_config_json".equals(str) || "wave_theme_active_preset_id".equals(str);
                // A null key means all preferences were cleared
                if (str != null && !"navigator_channel_title_size".equals(str) && !"navigator_group_title_size".equals(str) && !"navigator_program_title_size".equals(str) && !"navigator_text_style".equals(str) && !"navigator_panel_style".equals(str) && !"navigator_panel_bg_color".equals(str) && !"navigator_panel_bg_alpha".equals(str) && !"navigator_focus_style".equals(str) && !"navigator_focus_color".equals(str) && !"navigator_resize_player_on_epg_panel_open".equals(str) && !z) {
                    return;
                }
                // Under the lock, bump the generation and drop every cached value so the next
                // reader rebuilds them.
                synchronized (NavigatorAppearance.lock) {
                    NavigatorAppearance.generation++;
                    NavigatorAppearance.cacheValid = false;
                    // MIN_VALUE marks that no color list key is cached.
                    NavigatorAppearance.cachedColorListKey = Integer.MIN_VALUE;
                    NavigatorAppearance.cachedColorList = null;
                    NavigatorAppearance.drawableCache.clear();
                }
                return;
            default:
                // Unlike kind 0, a null key (all preferences cleared) is ignored here.
                if (str != null) {
                    char c = 65535;
                    switch (str.hashCode()) {
                        case -698935170:
                            if (str.equals("epg_timezone_id")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 816968726:
                            if (str.equals("epg_timezone_offset_minutes")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 1991107386:
                            if (str.equals("epg_timezone_follow_system")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                        case 1:
                        case 2:
                            // Migrate first so the listeners read preferences that are already
                            // updated.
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
