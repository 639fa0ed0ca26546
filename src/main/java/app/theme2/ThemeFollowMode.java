/*
 * Two theme-follow modes, each with a stored string key. fromKey matches keys case-insensitively
 * and falls back to FOLLOW_APP_THEME for null or unknown keys.
 */
package app.theme2;

public enum ThemeFollowMode {
    FOLLOW_APP_THEME("follow_app_theme"),
    CUSTOM_OVERRIDE("custom_override");

    public final String key;

    ThemeFollowMode(String key) {
        this.key = key;
    }

    public static ThemeFollowMode fromKey(String key) {
        if (key != null) {
            for (ThemeFollowMode v : values()) {
                if (v.key.equalsIgnoreCase(key)) return v;
            }
        }
        return FOLLOW_APP_THEME;
    }
}
