package app.core;

import android.graphics.drawable.GradientDrawable;

/**
 * Background presets of the navigator panel. key is the value stored under
 * "navigator_panel_style"; colors[0] is stored under "navigator_panel_bg_color". The order follows
 * the first eight ThemeMode constants (ThemeUtils maps legacy styles by ordinal).
 */
public enum PanelStyle {
    DEFAULT_WAVE("default_wave", new int[]{0xF0162A3A, 0xF0101F2C, 0xF00A141D}, 0x663FA7B8),
    SECOND_PANEL("panel_2", new int[]{0xF01C2233, 0xF0151A28, 0xF00E121C}, 0x667A8DA6),
    THIRD_PANEL("panel_3", new int[]{0xF0142E26, 0xF00F231D, 0xF00A1814}, 0x663BA776),
    FOURTH_PANEL("panel_4", new int[]{0xF02E2616, 0xF0231D10, 0xF018140B}, 0x66D1B36A),
    FIFTH_PANEL("panel_5", new int[]{0xF0301A1C, 0xF0251416, 0xF0190E0F}, 0x66D1645A),
    DEEP_OCEAN("deep_ocean", new int[]{0xF00F1F3D, 0xF00B1730, 0xF0070F21}, 0x664A6FD1),
    SEVENTH_PANEL("panel_7", new int[]{0xF0261A33, 0xF01D1428, 0xF0140E1C}, 0x66A866C9),
    EIGHTH_PANEL("panel_8", new int[]{0xF01E1E1E, 0xF0171717, 0xF0101010}, 0x66808080);

    public final String key;
    public final int[] colors;
    public final int borderColor;
    public final GradientDrawable.Orientation orientation;

    PanelStyle(String key, int[] colors, int borderColor) {
        this.key = key;
        this.colors = colors;
        this.borderColor = borderColor;
        this.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    }
}
