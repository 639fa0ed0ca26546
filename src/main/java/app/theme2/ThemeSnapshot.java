package app.theme2;

/**
 * The stored theme selection as last read by ThemeUtils.getThemeSnapshot: the three raw JSON strings
 * it was built from (the cache key) and the parsed mode option, selector option and active config.
 * The same instances go to every caller until the stored JSON changes, so callers copy() them
 * before changing anything.
 */
public final class ThemeSnapshot {
    public String selectionJson;
    public String selectorJson;
    public String configJson;
    public ThemeModeOption modeOption;
    public ThemeOption themeOption;
    public ThemeConfig config;
}
