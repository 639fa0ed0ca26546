package app.theme2;

import app.core.PanelStyle;

import com.albevo.wavetvplayer.R;

/**
 * Base themes of the theme studio. key is the value stored under "wave_theme_mode"; the first
 * eight follow the legacy panel styles in order. CUSTOM stands for a user-built theme and resolves
 * to DEFAULT_WAVE when a style is needed.
 */
public enum ThemeMode {
    DEFAULT_WAVE("default_wave", R.string.theme_mode_default_wave, R.style.ThemeOverlay_Wave_Mode_Wave, ColorSwatch.SLATE_CYAN),
    SECOND_PANEL_THEME("panel_2", R.string.theme_mode_panel_2, R.style.ThemeOverlay_Wave_Mode_Panel2, ColorSwatch.SLATE_CYAN),
    THIRD_PANEL_THEME("panel_3", R.string.theme_mode_panel_3, R.style.ThemeOverlay_Wave_Mode_Panel3, ColorSwatch.SLATE_CYAN),
    FOURTH_PANEL_THEME("panel_4", R.string.theme_mode_panel_4, R.style.ThemeOverlay_Wave_Mode_Panel4, ColorSwatch.SLATE_CYAN),
    FIFTH_PANEL_THEME("panel_5", R.string.theme_mode_panel_5, R.style.ThemeOverlay_Wave_Mode_Panel5, ColorSwatch.SLATE_CYAN),
    DEEP_OCEAN("deep_ocean", R.string.theme_mode_deep_ocean, R.style.ThemeOverlay_Wave_Mode_DeepOcean, ColorSwatch.NOCTURNE_BLUE),
    SEVENTH_PANEL_THEME("panel_7", R.string.theme_mode_panel_7, R.style.ThemeOverlay_Wave_Mode_Panel7, ColorSwatch.SLATE_CYAN),
    EIGHTH_PANEL_THEME("panel_8", R.string.theme_mode_panel_8, R.style.ThemeOverlay_Wave_Mode_Panel8, ColorSwatch.SLATE_CYAN),
    CLASSIC("classic", R.string.theme_mode_classic, R.style.ThemeOverlay_Wave_Mode_Classic, ColorSwatch.STEEL_BLUE),
    AMOLED_BLACK("amoled_black", R.string.theme_mode_amoled_black, R.style.ThemeOverlay_Wave_Mode_AmoledBlack, ColorSwatch.STEEL_BLUE),
    CUSTOM("custom", R.string.theme_mode_custom, R.style.ThemeOverlay_Wave_Mode_Wave, ColorSwatch.SLATE_CYAN);

    public final String key;
    public final int label;
    public final int styleRes;
    /** The swatch whose colour stands for this mode when modes are sorted by hue. */
    public final ColorSwatch swatch;
    /** The navigator panel style of the same ordinal; CLASSIC, AMOLED_BLACK and CUSTOM take DEFAULT_WAVE's. */
    public final PanelStyle panelStyle;

    ThemeMode(String key, int label, int styleRes, ColorSwatch swatch) {
        this.key = key;
        this.label = label;
        this.styleRes = styleRes;
        this.swatch = swatch;
        this.panelStyle = ordinal() < PanelStyle.values().length ? PanelStyle.values()[ordinal()] : PanelStyle.DEFAULT_WAVE;
    }

    /** The mode with that key, ignoring case; an unknown or null key gives DEFAULT_WAVE. */
    public static ThemeMode fromKey(String key) {
        if (key != null) {
            for (ThemeMode mode : values()) {
                if (mode.key.equalsIgnoreCase(key)) {
                    return mode;
                }
            }
        }
        return DEFAULT_WAVE;
    }
}
