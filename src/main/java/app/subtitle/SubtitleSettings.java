/*
 * Holds the subtitle appearance choices and builds them from SharedPreferences, passing each
 * stored value through a helper that bounds it before it reaches the UI.
 */
package app.subtitle;

import android.content.SharedPreferences;

public final class SubtitleSettings {
    public int size;
    public int background;
    public int textColor;
    public int font;
    public int position;
    public int textOpacity;
    public int backgroundOpacity;
    /**
     * Custom position fractions, used when position is 3, the custom choice.
     */
    public float customPositionX;
    public float customPositionY;

    /**
     * Keys must match those written by SubtitleAppearanceController.savePreferences. Defaults are
     * 0 for every choice, 100 for both opacities, 0.5 for customPositionX and 0.88 for
     * customPositionY. clampInt uses 0 to 3 for size and background, 0 to 5 for text color, 0 to 6
     * for font and 0 to 100 for the opacities, while position goes through validateOptionIndex and
     * the fractions through clampFraction.
     */
    public static SubtitleSettings load(SharedPreferences preferences) {
        SubtitleSettings settings = new SubtitleSettings();
        settings.size =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_size",
                                0),
                        0,
                        3);
        settings.background =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_background",
                                0),
                        0,
                        3);
        settings.textColor =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_text_color",
                                0),
                        0,
                        5);
        settings.font =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_font",
                                0),
                        0,
                        6);
        settings.position =
                SubtitleAppearanceHelper.validateOptionIndex(
                        preferences.getInt(
                                "pref_subtitle_position",
                                0));
        settings.textOpacity =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_text_opacity",
                                100),
                        0,
                        100);
        settings.backgroundOpacity =
                SubtitleAppearanceHelper.clampInt(
                        preferences.getInt(
                                "pref_subtitle_background_opacity",
                                100),
                        0,
                        100);
        settings.customPositionX =
                SubtitleAppearanceHelper.clampFraction(
                        preferences.getFloat(
                                "pref_subtitle_custom_position_x",
                                0.5f));
        settings.customPositionY =
                SubtitleAppearanceHelper.clampFraction(
                        preferences.getFloat(
                                "pref_subtitle_custom_position_y",
                                0.88f));
        return settings;
    }
}
