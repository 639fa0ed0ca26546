package app.theme2;

import app.core.FocusStyle;

import android.graphics.Color;

import com.albevo.wavetvplayer.R;

/**
 * Accent colours of the theme studio. key is stored in theme prefs (as "swatch:<key>" and in the
 * serialized options); the order follows the legacy focus styles.
 */
public enum ColorSwatch {
    SLATE_CYAN("slate_cyan", 0xFF3FA7B8, R.string.color_swatch_slate_cyan, R.style.ThemeOverlay_Wave_Swatch_SlateCyan),
    NOCTURNE_BLUE("nocturne_blue", 0xFF4A6FD1, R.string.color_swatch_nocturne_blue, R.style.ThemeOverlay_Wave_Swatch_NocturneBlue),
    EMERALD_SLATE("emerald_slate", 0xFF3BA776, R.string.color_swatch_emerald_slate, R.style.ThemeOverlay_Wave_Swatch_EmeraldSlate),
    CHAMPAGNE_GOLD("champagne_gold", 0xFFD1B36A, R.string.color_swatch_champagne_gold, R.style.ThemeOverlay_Wave_Swatch_ChampagneGold),
    FIFTH_FOCUS_SWATCH("focus_5", 0xFFD1645A, R.string.color_swatch_focus_5, R.style.ThemeOverlay_Wave_Swatch_Focus5),
    SIXTH_FOCUS_SWATCH("focus_6", 0xFFA866C9, R.string.color_swatch_focus_6, R.style.ThemeOverlay_Wave_Swatch_Focus6),
    SEVENTH_FOCUS_SWATCH("focus_7", 0xFFE08A3C, R.string.color_swatch_focus_7, R.style.ThemeOverlay_Wave_Swatch_Focus7),
    STEEL_BLUE("steel_blue", 0xFF7A8DA6, R.string.color_swatch_steel_blue, R.style.ThemeOverlay_Wave_Swatch_SteelBlue);

    public final String key;
    public final int color;
    public final int labelRes;
    public final int styleRes;
    /** The navigator focus style of the same ordinal (the inverse of ThemeUtils.migrateControlsTheme). */
    public final FocusStyle focusStyle;

    ColorSwatch(String key, int color, int labelRes, int styleRes) {
        this.key = key;
        this.color = color;
        this.labelRes = labelRes;
        this.styleRes = styleRes;
        this.focusStyle = FocusStyle.values()[ordinal()];
    }

    /** The swatch with that key, ignoring case; an unknown or null key gives SLATE_CYAN. */
    public static ColorSwatch fromKey(String key) {
        if (key != null) {
            for (ColorSwatch swatch : values()) {
                if (swatch.key.equalsIgnoreCase(key)) {
                    return swatch;
                }
            }
        }
        return SLATE_CYAN;
    }

    /** The swatch whose colour is nearest to the given one in RGB space. */
    public static ColorSwatch fromColor(int color) {
        ColorSwatch nearest = SLATE_CYAN;
        long best = Long.MAX_VALUE;
        for (ColorSwatch swatch : values()) {
            long dr = Color.red(color) - Color.red(swatch.color);
            long dg = Color.green(color) - Color.green(swatch.color);
            long db = Color.blue(color) - Color.blue(swatch.color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < best) {
                best = distance;
                nearest = swatch;
            }
        }
        return nearest;
    }
}
