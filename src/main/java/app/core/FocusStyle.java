package app.core;

import android.graphics.drawable.GradientDrawable;

/**
 * Focus highlight presets of the navigator. key is the value stored under
 * "navigator_focus_style"; colors[0] is stored under "navigator_focus_color". The order follows
 * the legacy focus swatches (ThemeUtils.migrateControlsTheme maps by ordinal).
 */
public enum FocusStyle {
    FROST("frost", new int[]{0xE63FA7B8, 0xD9358E9C, 0xCC2B7480}, 0xCC9FD9E2),
    NOCTURNE("nocturne", new int[]{0xE64A6FD1, 0xD93F5EB2, 0xCC344D93}, 0xCCA9BBEC),
    EMERALD("emerald", new int[]{0xE63BA776, 0xD9328E65, 0xCC297553}, 0xCC9FD9BE),
    CHAMPAGNE("champagne", new int[]{0xE6D1B36A, 0xD9B2985A, 0xCC927D4A}, 0xCCEDDDB5),
    FIFTH_FOCUS("focus_5", new int[]{0xE6D1645A, 0xD9B2554D, 0xCC92463F}, 0xCCEDB3AE),
    SIXTH_FOCUS("focus_6", new int[]{0xE6A866C9, 0xD98F57AB, 0xCC76478D}, 0xCCD8B7E8),
    SEVENTH_FOCUS("focus_7", new int[]{0xE6E08A3C, 0xD9BF7533, 0xCC9D612A}, 0xCCF2C79F),
    STEEL("steel", new int[]{0xE67A8DA6, 0xD9687885, 0xCC55636E}, 0xCCC3CCD8);

    public final String key;
    public final int[] colors;
    public final int strokeColor;
    public final GradientDrawable.Orientation orientation;

    FocusStyle(String key, int[] colors, int strokeColor) {
        this.key = key;
        this.colors = colors;
        this.strokeColor = strokeColor;
        this.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    }
}
