// Statements of ProgramGuideViewHolder.bind that stay out of the build. The UI-scale level came back (it is the guide's
// card size setting, StringUtils.getEpgListCardSize, with ScaleValues.toFactor as uiScaleFactor); its
// StringUtils.ensureScaleLoaded stays here: the level is read from the settings file on each bind, so nothing is left
// to load. Also the simplified-theme palette (ThemeHelper.isSimplifiedTheme, below).
package app.epg3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.core.StringUtils;
import app.color.ColorMath;
import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

final class ProgramGuideViewHolderUnbuiltKinds {
    // In bind, after the scale level is read.
    static void itemScale(Context context) {
            StringUtils.ensureScaleLoaded(context);
    }

    // In bind's palette build (non-classic themes): a "simplified" (flat) theme, read through
    // ThemeHelper.isSimplifiedTheme, which exists nowhere (no simplified/flat theme attribute, preference or ThemeMode
    // value in the tree). The flag and the statements it drove stand here as they were; the staying palette is the
    // one a non-simplified theme gets (the gradients, glows and focus highlight below the flag's false arm).
    static void simplifiedPalette(Context themedContext, boolean selectedTranslucent, int cardSelected, int defaultSchedule,
            int past, int selected, int channelStart, int buttonFocused, int focusHighlight,
            int[] activeColors, int[] futureColors, int[] pastColors, int[] focusedActiveColors, int[] focusedFutureColors,
            int[] focusedPastColors, int[] channelColors, int[] channelActiveColors, int[] channelSelectedColors,
            int[] badgeColors, int[] badgeActiveColors, int[] badgeSelectedColors) {
                    boolean flat = ThemeHelper.isSimplifiedTheme(themedContext);
                    // Simplified themes replace every gradient with a single-colour array, so the
                    // blends above have no effect on the result.
                    if (flat) {
                        activeColors = ThemeUtils.repeatColor(cardSelected);
                        futureColors = ThemeUtils.repeatColor(defaultSchedule);
                        pastColors = ThemeUtils.repeatColor(past);
                        focusedActiveColors = ThemeUtils.repeatColor(selected);
                        focusedFutureColors = ThemeUtils.repeatColor(selected);
                        focusedPastColors = ThemeUtils.repeatColor(selected);
                        channelColors = ThemeUtils.repeatColor(channelStart);
                        channelActiveColors = ThemeUtils.repeatColor(cardSelected);
                        channelSelectedColors = ThemeUtils.repeatColor(selected);
                        badgeColors = ThemeUtils.repeatColor(cardSelected);
                        badgeActiveColors = ThemeUtils.repeatColor(cardSelected);
                        badgeSelectedColors = ThemeUtils.repeatColor(selected);
                    }
                    if (flat) {
                        // Simplified themes get no focus highlight. A translucent selected colour
                        // keeps the theme's focus highlight unchanged.
                        focusHighlight = 0;
                    } else if (!selectedTranslucent) {
                        int highlightBase = ColorMath.blend(0.36F, buttonFocused, focusHighlight);
                        focusHighlight = ColorMath.setAlphaComponent(highlightBase, Math.max(Color.alpha(highlightBase), 56));
                    }
                    int selectedGlow;
                    if (flat) {
                        selectedGlow = 0;
                    } else {
                        selectedGlow = ThemeUtils.withClampedAlpha(buttonFocused, 26);
                    }
                    int channelGlow;
                    if (flat) {
                        channelGlow = 0;
                    } else {
                        channelGlow = ThemeUtils.withClampedAlpha(buttonFocused, 26);
                    }
                    // In the programme background and the channel and badge drawables:
                    int activatedGlow = flat ? 0 : ThemeUtils.withClampedAlpha(0, 24);
                    int futureGlow = flat ? 0 : ThemeUtils.withClampedAlpha(0, 18);
                    int channelHighlight = flat ? 0 : ThemeUtils.withClampedAlpha(focusHighlight, 22);
                    int badgeGlow = flat ? 0 : ThemeUtils.withClampedAlpha(channelGlow, 2);
                    int badgeHighlight = flat ? 0 : ThemeUtils.withClampedAlpha(focusHighlight, 30);
    }
}
