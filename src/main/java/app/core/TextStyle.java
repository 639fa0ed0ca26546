package app.core;

import com.albevo.wavetvplayer.R;

/**
 * Font presets of the navigator texts. key is the value stored under "navigator_text_style";
 * fontFamily is passed to Typeface.create (null means the default family).
 */
public enum TextStyle {
    DEFAULT_CLASSIC("default_classic", R.string.navigator_text_style_default_classic, null),
    SANS("sans", R.string.navigator_text_style_sans, "sans-serif"),
    CONDENSED("condensed", R.string.navigator_text_style_condensed, "sans-serif-condensed"),
    LIGHT("light", R.string.navigator_text_style_light, "sans-serif-light"),
    MEDIUM("medium", R.string.navigator_text_style_medium, "sans-serif-medium"),
    SERIF("serif", R.string.navigator_text_style_serif, "serif"),
    MONO("mono", R.string.navigator_text_style_mono, "monospace");

    public final String key;
    public final int labelRes;
    public final String fontFamily;

    TextStyle(String key, int labelRes, String fontFamily) {
        this.key = key;
        this.labelRes = labelRes;
        this.fontFamily = fontFamily;
    }
}
