package app.color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic used by the theme code: alpha replacement, blending, compositing and WCAG
 * contrast.
 */
public final class ColorMath {
    private ColorMath() {}

    /** Sets the alpha of color to alpha (0..255). */
    public static int setAlphaComponent(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int setAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /** Blends from to by ratio: 0 gives from, 1 gives to. */
    public static int blend(float ratio, int from, int to) {
        return ColorUtils.blendARGB(from, to, ratio);
    }

    /** Composites foreground over background. */
    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int composite(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /** Contrast ratio of foreground against an opaque background. */
    public static double contrastRatio(int foreground, int background) {
        return ColorUtils.calculateContrast(foreground, background);
    }

    public static double contrast(int foreground, int background) {
        return ColorUtils.calculateContrast(foreground, background);
    }
}
