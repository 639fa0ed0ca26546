/*
 * Applies a choice made in a theme selector and saves it. It reads the current theme snapshot,
 * builds a changed config plus mode and theme options, saves them through ThemeUtils and then runs
 * onApplied. Fields not changed here are taken from the snapshot, so the save carries them over.
 */
package app.theme2;

import android.content.Context;

public final class ThemeStateListener implements ChangeListener {

    public final int kind;
    public final Context context;
    public final Runnable onApplied;

    public ThemeStateListener(Context context, Runnable onApplied, int kind) {
        this.kind = kind;
        this.context = context;
        this.onApplied = onApplied;
    }

    @Override
    public final void onChange(SelectorChoice choice) {
        // Kind 0 applies a theme mode, any other kind a selector swatch.
        switch (kind) {
            case 0: {
                // Choosing the sentinel key saves nothing and does not run onApplied.
                if ("__active_theme_state__".equals(choice.key)) {
                    return;
                }
                ThemeMode mode = ThemeMode.fromKey(choice.key);
                Context context = this.context;
                ThemeSnapshot snapshot = ThemeUtils.getThemeSnapshot(context);
                ThemeConfig newConfig = snapshot.config.copy();
                newConfig.setBaseThemeMode(mode);
                // The new mode is saved as following the app. ofFollowingApp turns CUSTOM into a
                // fixed default mode, while the config keeps the mode as chosen.
                ThemeModeOption newModeOption = ThemeModeOption.ofFollowingApp(mode);
                // The theme option is taken from a fresh snapshot read and left unchanged.
                ThemeOption newThemeOption = ThemeUtils.getThemeSnapshot(context).themeOption.copy();
                // Migration must run before saveThemeSelection writes the new snapshot.
                ThemeUtils.ensureMigrated(context);
                ThemeUtils.saveThemeSelection(context, newModeOption, newThemeOption, newConfig, null);
                onApplied.run();
                return;
            }
            default: {
                if ("__active_selector_state__".equals(choice.key)) {
                    return;
                }
                ColorSwatch swatch = ColorSwatch.fromKey(choice.key);
                Context context = this.context;
                ThemeConfig newConfig = ThemeUtils.getThemeSnapshot(context).config.copy();
                // One swatch drives all four swatches of the config alike.
                newConfig.primarySwatch = swatch;
                newConfig.menuSwatch = swatch;
                newConfig.groupListSwatch = swatch;
                newConfig.actionButtonSwatch = swatch;
                // Here the mode option is kept, and the theme option follows the app with the
                // chosen swatch.
                ThemeModeOption newModeOption = ThemeUtils.getThemeSnapshot(context).modeOption.copy();
                ThemeOption newThemeOption = ThemeOption.ofFollowingApp(swatch);
                ThemeUtils.ensureMigrated(context);
                ThemeUtils.saveThemeSelection(context, newModeOption, newThemeOption, newConfig, null);
                onApplied.run();
                return;
            }
        }
    }
}
