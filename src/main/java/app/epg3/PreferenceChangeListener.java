/*
 * Reacts to SharedPreferences changes for an activity, in one of two modes. Mode 0 watches the
 * theme keys and, unless a restore is under way, calls runWhenWindowReady when the theme hash
 * differs from the one last applied. Any other mode reapplies text settings. A text size change
 * calls onStartHook, and a font change applies the configured font to every view under the
 * window's decor view.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.BaseActivity;

import app.core.AppUtils;
import app.core.FontApplier;
import app.core.UpdateSourceTracker;
import app.theme2.ThemeHelper;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BaseActivity activity;
    public final int mode;

    public PreferenceChangeListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = BaseActivity.ZERO_CODE;
                // Changes are skipped while UpdateSourceTracker reports a restore. A null key is
                // also skipped; newer Android versions pass null when all preferences are cleared.
                if (UpdateSourceTracker.isRestoring() || key == null) {
                    return;
                }
                // Only theme keys matter, and only when the theme really changed
                if (("wave_theme_mode".equals(key) || "wave_theme_custom_json".equals(key) || "wave_theme_player_mode".equals(key) || "wave_theme_migration_done".equals(key) || "wave_theme_selection_json".equals(key) || "wave_selector_selection_json".equals(key) || "wave_theme_active_config_json".equals(key) || "wave_theme_active_preset_id".equals(key) || "wave_theme_presets_json".equals(key) || "wave_theme_axis_migration_done".equals(key)) && ThemeHelper.themeConfigHash(baseActivity) != baseActivity.appliedTheme) {
                    // Comparing themeConfigHash with appliedTheme means a write that leaves the
                    // configuration unchanged does not trigger a re-theme. For example, saving the
                    // same preset id again does nothing.
                    baseActivity.runWhenWindowReady();
                    return;
                }
                return;
            default:
                int i2 = BaseActivity.ZERO_CODE;
                // Keys other than the text size and font keys are ignored in this mode.
                if ("ui_text_size".equals(key)) {
                    baseActivity.onStartHook();
                    return;
                } else if ("ui_text_font".equals(key)) {
                    // Any exception thrown while resolving the font or walking the views is caught
                    // and dropped, leaving the current fonts in place.
                    try {
                        // getWindow() can be null when the activity has no window yet; in that
                        // case nothing is applied.
                        View decorView = baseActivity.getWindow() != null ? baseActivity.getWindow().getDecorView() : null;
                        if (decorView != null) {
                            FontApplier.applyFontRecursively(AppUtils.getTextFontId(baseActivity), decorView);
                            return;
                        }
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
