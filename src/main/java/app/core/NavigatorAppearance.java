/*
 * Builds the navigator's themed drawables, text color lists and fonts from the "IPTVPrefs"
 * preferences combined with theme attributes and the current accent swatch. Preference readers
 * tolerate values stored under an unexpected type, and style lookups fall back from an explicit
 * key, to the preset nearest a stored color, to a fixed default. getAppearanceSignature folds
 * every relevant preference, the theme hash and the display configuration into one int, and
 * buildCacheKey mixes that signature with a variant id and parameters, so any appearance change
 * yields fresh cache keys. Drawable factories check the shared cache first, then build gradients
 * and state lists from small color helpers and store the result's ConstantState. Every static
 * cache field is read and written under a single lock.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import app.ui.TypedLruCache;
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;
import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

import java.util.Arrays;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Only static members are declared here and the class is abstract, so it serves as a holder of
 * helpers and shared caches rather than something to instantiate.
 */
public abstract class NavigatorAppearance {
    /**
     * Guards every mutable static below: prefs, generation, the signature cache, the color-list
     * cache and drawableCache. Work that reads preferences or builds drawables is done outside it,
     * so only short critical sections hold it.
     */
    public static final Object lock = new Object();
    /**
     * Maps a long key from buildCacheKey to a Drawable.ConstantState. Keys embed the appearance
     * signature, so entries built under an older appearance are simply no longer looked up; only a
     * swap of the preferences instance clears them here.
     */
    public static final TypedLruCache drawableCache = new TypedLruCache(0.75f, 16, 13, true);
    /**
     * Last text ColorStateList, valid only while cachedColorListKey equals the current appearance
     * signature.
     */
    public static ColorStateList cachedColorList;
    /**
     * Starts at Integer.MIN_VALUE, meaning no color list has been cached yet.
     */
    public static int cachedColorListKey = Integer.MIN_VALUE;
    /**
     * Configuration part of the last computed signature; a cached hash is reused only when the
     * current configuration gives the same key.
     */
    public static int cachedConfigKey = Integer.MIN_VALUE;
    public static int cachedHash;
    public static boolean cacheValid;
    /**
     * Bumped under the lock whenever the preferences instance is replaced; getAppearanceSignature
     * compares it before and after hashing to discard a hash computed across a change.
     */
    public static long generation;
    /**
     * The preferences instance the listener is currently registered on, so registration moves with
     * it rather than piling up.
     */
    public static SharedPreferences prefs;
    public static final PreferenceChangeListener prefsListener = new PreferenceChangeListener(0);

    /**
     * Converts density-independent pixels to raw pixels, e.g. 8 dp at density 2.0 gives 16.0 px;
     * the result is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns an int that changes whenever any navigator appearance input changes, used as cache
     * key material and as a per-view tag. The first block ensures the listener sits on the
     * preferences instance of this context; if that instance differs from the stored one, every
     * cache is dropped and generation is bumped so an in-flight hash is rejected.
     */
    public static int getAppearanceSignature(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", 0);
        synchronized (lock) {
            SharedPreferences sharedPreferences = prefs;
            if (sharedPreferences != sp) {
                if (sharedPreferences != null) {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
                }
                prefs = sp;
                sp.registerOnSharedPreferenceChangeListener(prefsListener);
                generation++;
                cacheValid = false;
                cachedColorListKey = Integer.MIN_VALUE;
                cachedColorList = null;
                drawableCache.clear();
            }
        }
        // Combines density, the uiMode bits selected by mask 48 and layout direction with the
        // usual multiply-by-31 scheme, so rotation-independent changes such as a night-mode or
        // density switch force a fresh hash.
        Configuration config = context.getResources().getConfiguration();
        int configKey = (((config.densityDpi * 31) + (config.uiMode & 48)) * 31) + config.getLayoutDirection();
        // The hash is computed outside the lock; retry if the preferences changed meanwhile.
        while (true) {
            long startGeneration;
            synchronized (lock) {
                // While cacheValid holds, a matching configKey returns the stored hash without
                // re-reading preferences or calling themeConfigHash; only a generation bump, a
                // reset of cacheValid or a new configuration forces recomputation.
                if (cacheValid && cachedConfigKey == configKey) {
                    return cachedHash;
                }
                // Snapshot taken under the lock; if generation moves before the result is
                // published, the loop discards the hash and starts over.
                startGeneration = generation;
            }
            // Each input is added then multiplied by 31 in a fixed order; reordering these steps
            // changes every signature and therefore every drawable cache key, though results stay
            // consistent within one run.
            int hash = ThemeHelper.themeConfigHash(context) * 31;
            hash = (hashString(getStringPref(sp, "navigator_channel_title_size")) + hash) * 31;
            hash = (hashString(getStringPref(sp, "navigator_group_title_size")) + hash) * 31;
            hash = (hashString(getStringPref(sp, "navigator_program_title_size")) + hash) * 31;
            hash = (hashString(getStringPref(sp, "navigator_text_style")) + hash) * 31;
            hash = (hashString(getStringPref(sp, "navigator_panel_style")) + hash) * 31;
            Integer bgColor = getIntPref(sp, "navigator_panel_bg_color");
            // A missing color contributes 0 and a missing opacity contributes 78, matching the
            // default getPanelBgAlpha uses, so an absent value and an explicit default hash the
            // same.
            hash = ((bgColor != null ? bgColor : 0) + hash) * 31;
            Integer opacity = getIntPref(sp, "navigator_panel_bg_alpha");
            hash = ((opacity != null ? opacity : 78) + hash) * 31;
            hash = (hashString(getStringPref(sp, "navigator_focus_style")) + hash) * 31;
            Integer focus_color = getIntPref(sp, "navigator_focus_color");
            hash = ((focus_color != null ? focus_color : 0) + hash) * 31;
            int resize;
            // Mirrors isResizePlayerOnEpgOpen: a value stored as another type falls back to the
            // raw map, and anything that is not a Boolean counts as true (1).
            try {
                resize = sp.getBoolean("navigator_resize_player_on_epg_panel_open", true) ? 1 : 0;
            } catch (ClassCastException e) {
                Object raw = sp.getAll().get("navigator_resize_player_on_epg_panel_open");
                resize = raw instanceof Boolean ? (((Boolean) raw).booleanValue() ? 1 : 0) : 1;
            }
            int hashcode = (resize + hash) * 31 + configKey;
            synchronized (lock) {
                // Another thread changed the preferences instance while hashing ran, so this hash
                // may mix old and new values and is not stored.
                if (startGeneration != generation) {
                    continue;
                }
                cachedHash = hashcode;
                cachedConfigKey = configKey;
                cacheValid = true;
                return hashcode;
            }
        }
    }

    /**
     * Shortcut for the base focus color of the currently selected focus style.
     */
    public static int getFocusColor(Context context) {
        return getFocusBaseColor(context, getFocusStyle(context));
    }

    /**
     * Resolves the focus style in three steps: a case-insensitive match of the stored style key
     * against each preset key; otherwise, if a raw focus color is stored, the preset whose first
     * color is nearest to it by colorDistance; otherwise FROST.
     */
    public static FocusStyle getFocusStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String focus_style_str = getStringPref(sp, "navigator_focus_style");
        FocusStyle style = null;
        if (focus_style_str != null) {
            FocusStyle[] values = FocusStyle.values();
            for (FocusStyle focusStyle : values) {
                if (focusStyle.key.equalsIgnoreCase(focus_style_str)) {
                    style = focusStyle;
                    break;
                }
            }
        }
        if (style != null) {
            return style;
        }
        Integer focusColor = getIntPref(sp, "navigator_focus_color");
        if (focusColor != null) {
            int color = focusColor;
            FocusStyle best = FocusStyle.FROST;
            long bestDistance = Long.MAX_VALUE;
            FocusStyle[] values2 = FocusStyle.values();
            for (FocusStyle focusStyle2 : values2) {
                long distance = colorDistance(color, focusStyle2.colors[0]);
                // Strict comparison keeps the earliest preset in enum order when two presets are
                // equally distant.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = focusStyle2;
                }
            }
            return best;
        }
        return FocusStyle.FROST;
    }

    /**
     * Stored opacity percentage, defaulting to 78 when absent and clamped into 0..100, so an
     * out-of-range stored value such as 150 reads as 100.
     */
    public static int getPanelBgAlpha(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        Integer alpha = getIntPref(sp, "navigator_panel_bg_alpha");
        return clampInt(alpha != null ? alpha : 78, 100);
    }

    /**
     * Same resolution order as getFocusStyle: explicit style key, then the preset whose first
     * color is closest to a stored background color, then DEFAULT_WAVE. A preset with no colors is
     * compared as if its first color were 0.
     */
    public static PanelStyle getPanelStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String panel_style_str = getStringPref(sp, "navigator_panel_style");
        PanelStyle style = null;
        if (panel_style_str != null) {
            PanelStyle[] values = PanelStyle.values();
            for (PanelStyle panelStyle : values) {
                if (panelStyle.key.equalsIgnoreCase(panel_style_str)) {
                    style = panelStyle;
                    break;
                }
            }
        }
        if (style == null && getIntPref(sp, "navigator_panel_bg_color") != null) {
            Integer bgColor = getIntPref(sp, "navigator_panel_bg_color");
            int color = bgColor != null ? bgColor : 0;
            style = PanelStyle.DEFAULT_WAVE;
            long bestDistance = Long.MAX_VALUE;
            PanelStyle[] values2 = PanelStyle.values();
            for (PanelStyle panelStyle2 : values2) {
                int[] colors = panelStyle2.colors;
                long distance = colorDistance(color, colors.length > 0 ? colors[0] : 0);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    style = panelStyle2;
                }
            }
        }
        if (style == null) {
            return PanelStyle.DEFAULT_WAVE;
        }
        return style;
    }

    /**
     * Maps opacity to a brightness factor between 0.3 and 1.0 on a curved scale: (1 - alpha/100)
     * raised to 0.78, times 0.7, subtracted from 1. At the default 78: 0.22^0.78 ≈ 0.307, times
     * 0.7 ≈ 0.215, giving about 0.785; at 100 it is 1.0 and at 0 it is 0.3.
     */
    public static float getPanelTintFactor(Context context) {
        return 1.0f - (((float) Math.pow(1.0f - (((float) clampInt(getPanelBgAlpha(context), 100)) / 100.0f), 0.78f)) * 0.7f);
    }

    /**
     * Case-insensitive match of the stored key against each TextStyle key; missing or unknown keys
     * give DEFAULT_CLASSIC.
     */
    public static TextStyle getTextStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String styleKey = getStringPref(sp, "navigator_text_style");
        if (styleKey != null) {
            TextStyle[] values = TextStyle.values();
            for (TextStyle s : values) {
                if (s.key.equalsIgnoreCase(styleKey)) {
                    return s;
                }
            }
        }
        return TextStyle.DEFAULT_CLASSIC;
    }

    /**
     * Defaults to true; if the key holds a non-Boolean, getBoolean throws ClassCastException and
     * the raw map is consulted, and any non-Boolean value still counts as true.
     */
    public static boolean isResizePlayerOnEpgOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        try {
            return sp.getBoolean("navigator_resize_player_on_epg_panel_open", true);
        } catch (ClassCastException e) {
            Object raw = sp.getAll().get("navigator_resize_player_on_epg_panel_open");
            if (raw instanceof Boolean) {
                return ((Boolean) raw).booleanValue();
            }
            return true;
        }
    }

    /**
     * Returns null when the key is absent so callers can tell an unset value from 0. A value of
     * another type makes getInt throw; then any stored Number is narrowed with intValue (a Long or
     * Float is truncated), and anything else, such as a String, yields null.
     */
    public static Integer getIntPref(SharedPreferences sp, String key) {
        try {
            if (sp.contains(key)) {
                return Integer.valueOf(sp.getInt(key, 0));
            }
            return null;
        } catch (ClassCastException e) {
            Object raw = sp.getAll().get(key);
            if (raw instanceof Number) {
                return Integer.valueOf(((Number) raw).intValue());
            }
            return null;
        }
    }

    /**
     * Null for a missing key; a value stored under another type throws from getString and is
     * returned only if the raw map holds a String, otherwise null.
     */
    public static String getStringPref(SharedPreferences sp, String key) {
        try {
            return sp.getString(key, null);
        } catch (ClassCastException e) {
            Object raw = sp.getAll().get(key);
            if (raw instanceof String) {
                return (String) raw;
            }
            return null;
        }
    }

    /**
     * Resolves a color attribute against a themed wrapper of the context, so the navigator theme
     * applies even when the given context uses another theme.
     */
    public static int resolveThemeColor(int attr, Context context) {
        return ThemeHelper.resolveColorAttr(attr, ThemeHelper.createThemedContext(context));
    }

    /**
     * Scales a fraction of 204 into an alpha: negatives become 0 and results are capped at 255.
     * For example 0.96 gives 195.84, rounded to 196; 1.1 gives 224.4, rounded to 224.
     */
    public static int alphaFromFraction(float fraction) {
        return clampInt(Math.round(Math.max(0.0f, fraction) * 204.0f), 255);
    }

    /**
     * Keeps the preset's per-stop alpha but replaces its RGB with a three-point theme gradient
     * (elevated card, card background, dark card). The preset copy is returned untouched if any of
     * the three attributes resolves to 0 or the preset has no stops.
     */
    public static int[] getPanelColors(Context context, PanelStyle style) {
        int[] colors = style.colors.clone();
        ContextThemeWrapper themed = ThemeHelper.createThemedContext(context);
        int themeTop = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardElevated, themed);
        int themeAccent = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardBackground, themed);
        int themeBottom = ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackgroundDark, themed);
        if (themeTop == 0 || themeAccent == 0 || themeBottom == 0 || colors.length == 0) {
            return colors;
        }
        boolean amoled = ThemeHelper.isAmoledEnabled(themed);
        int[] resolved = new int[colors.length];
        // In AMOLED mode every stop becomes fully opaque themeBottom, ignoring the preset alphas.
        if (amoled) {
            Arrays.fill(resolved, withAlpha(themeBottom, 255));
            return resolved;
        }
        // Position t runs from 0 at the first stop to 1 at the last; the first half blends top
        // into accent and the second half accent into bottom. With three stops: t = 0 gives
        // themeTop, 0.5 gives themeAccent, 1 gives themeBottom. Math.max keeps a single-stop
        // preset from dividing by zero, giving t = 0 and themeTop.
        int last = Math.max(1, colors.length - 1);
        for (int i2 = 0; i2 < colors.length; i2++) {
            float t = ((float) i2) / ((float) last);
            int blended = t <= 0.5f ? blendColors(t * 2.0f, themeTop, themeAccent) : blendColors((t - 0.5f) * 2.0f, themeAccent, themeBottom);
            resolved[i2] = withAlpha(blended, Color.alpha(colors[i2]));
        }
        return resolved;
    }

    /**
     * First themed panel color; since getPanelColors returns a same-length array, the later
     * fallbacks only matter when the preset has no colors, in which case 0 is returned.
     */
    public static int getPanelPrimaryColor(Context context, PanelStyle style) {
        int[] colors = getPanelColors(context, style);
        if (colors.length > 0) {
            return colors[0];
        }
        if (style.colors.length > 0) {
            return style.colors[0];
        }
        return 0;
    }

    /**
     * Derives focus gradient stops from the accent swatch rather than the preset's RGB; only the
     * preset's per-stop alpha is kept. If the swatch lookup throws a RuntimeException, the
     * preset's first color is used as the base instead.
     */
    public static int[] getFocusColors(Context context, FocusStyle style) {
        int baseColor;
        try {
            baseColor = ThemeUtils.getEffectiveSwatch(context).color;
        } catch (RuntimeException ex) {
            baseColor = style.colors[0];
        }
        int accent = baseColor;
        int[] colors = style.colors.clone();
        if (colors.length == 0) {
            return new int[]{withAlpha(accent, 114)};
        }
        int[] resolved = new int[colors.length];
        int last = colors.length - 1;
        for (int i = 0; i < colors.length; i++) {
            // Each stop is pulled toward the fixed color -1 by a weight: 0.18 for the first, 0.3
            // for the last and 0.08 for middle stops, which are then darkened to 88%. A
            // single-stop preset takes the first-stop weight because i == 0 is tested first.
            float accentWeight = i == 0 ? 0.18f : i == last ? 0.3f : 0.08f;
            int tinted = blendColors(accentWeight, accent, -1);
            if (i > 0 && i < last) {
                tinted = scaleRgb(0.88f, tinted);
            }
            resolved[i] = withAlpha(tinted, Color.alpha(colors[i]));
        }
        return resolved;
    }

    /**
     * Accent swatch color, or the preset's first color if the swatch lookup throws, with the
     * preset's first-stop alpha applied.
     */
    public static int getFocusBaseColor(Context context, FocusStyle style) {
        int baseColor;
        try {
            baseColor = ThemeUtils.getEffectiveSwatch(context).color;
        } catch (RuntimeException ex) {
            baseColor = style.colors[0];
        }
        return withAlpha(baseColor, Color.alpha(style.colors[0]));
    }

    /**
     * Accent blended 52% toward the fixed color -1, then given the alpha of the preset's
     * strokeColor.
     */
    public static int getFocusStrokeColor(Context context, FocusStyle style) {
        int baseColor;
        try {
            baseColor = ThemeUtils.getEffectiveSwatch(context).color;
        } catch (RuntimeException ex) {
            baseColor = style.colors[0];
        }
        return withAlpha(blendColors(0.52f, baseColor, -1), Color.alpha(style.strokeColor));
    }

    /**
     * Dimension resource in pixels, never below 1 so a stroke stays visible even if the resource
     * rounds to 0.
     */
    public static int getFocusStrokeWidth(Context context) {
        return Math.max(1, context.getResources().getDimensionPixelSize(R.dimen.wave_focus_stroke_width));
    }

    /**
     * Replaces only the alpha channel, clamped into 0..255, so a request for 300 yields 255 and -5
     * yields 0.
     */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(clampInt(alpha, 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Clamps to 0..100 before writing; apply() commits asynchronously, so a read immediately
     * afterwards on another instance may not see it yet.
     */
    public static void setPanelBgAlpha(int percent, Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("navigator_panel_bg_alpha", clampInt(percent, 100)).apply();
    }

    /**
     * Expands gradient stops by inserting blended colors so banding is reduced. Each segment
     * contributes midPoints colors at fractions 0, 1/midPoints, ..., and the final stop is
     * appended once. Example: 3 stops with midPoints 3 give (2 × 3) + 1 = 7 colors, at fractions
     * 0, 1/3, 2/3 of each segment plus the last stop. Fewer than two stops or midPoints ≤ 1 return
     * a copy unchanged.
     */
    public static int[] interpolateColors(int midPoints, int[] stops) {
        if (stops.length < 2 || midPoints <= 1) {
            return stops.clone();
        }
        int result[] = new int[(((stops.length - 1) * midPoints) + 1)];
        int out = 0;
        for (int i2 = 0; i2 < stops.length - 1; i2++) {
            int startColor = stops[i2];
            int endColor = stops[i2 + 1];
            for (int j = 0; j < midPoints; j++) {
                result[out] = blendColors(((float) j) / ((float) midPoints), startColor, endColor);
                out++;
            }
        }
        result[out] = stops[stops.length - 1];
        return result;
    }

    /**
     * Null maps to 0 so an unset string preference and a hash of 0 contribute the same amount to
     * the signature.
     */
    public static int hashString(String m) {
        return m != null ? m.hashCode() : 0;
    }

    /**
     * Multiplies only the alpha by the factor, clamped into 0..1; RGB is kept, so 0.5 applied to
     * alpha 200 yields 100.
     */
    public static int scaleAlpha(float factor, int color) {
        float clamped = Math.max(0.0f, Math.min(1.0f, factor));
        return Color.argb(Math.round(((float) Color.alpha(color)) * clamped), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Clamps into 0..max with 0 as the fixed lower bound.
     */
    public static int clampInt(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Squared Euclidean distance over all four ARGB channels, used only for ranking presets, so no
     * square root is taken; alpha differences count as much as color differences.
     */
    public static long colorDistance(int color1, int color2) {
        long dr = Color.red(color1) - Color.red(color2);
        long dg = Color.green(color1) - Color.green(color2);
        long db = Color.blue(color1) - Color.blue(color2);
        long da = Color.alpha(color1) - Color.alpha(color2);
        return (dr * dr) + (dg * dg) + (db * db) + (da * da);
    }

    /**
     * Focus stops are expanded threefold before building the rounded 8 dp gradient with the focus
     * stroke.
     */
    public static Drawable createFocusDrawable(Context context, FocusStyle style) {
        GradientDrawable base = new GradientDrawable(style.orientation, interpolateColors(3, getFocusColors(context, style)));
        base.setShape(0);
        base.setCornerRadius(dpToPx(8.0f, context));
        base.setDither(true);
        base.setStroke(getFocusStrokeWidth(context), getFocusStrokeColor(context, style));
        return DitheredGradientDrawable.wrap(base);
    }

    /**
     * Builds the list-item state background once per appearance signature (cache variant 1).
     * StateListDrawable picks the first entry whose states all match, so the disabled entry must
     * stay first and the wildcard last; combined states must precede their single-state
     * counterparts or they would never be reached.
     */
    public static Drawable createItemBackground(Context context) {
        long key = buildCacheKey(context, 1, 0, 0);
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        FocusStyle style = getFocusStyle(context);
        int rest = ThemeHelper.resolveColorResource(R.color.navigator_item_default_bg, ThemeHelper.createThemedContext(context));
        StateListDrawable drawable = new StateListDrawable();
        // Disabled items reuse the rest color with alpha capped at 72, never raising an already
        // lower alpha.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(withAlpha(rest, Math.min(Color.alpha(rest), 72))));
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, createFocusDrawable(context, style));
        drawable.addState(new int[]{android.R.attr.state_pressed}, createHeaderBackground(context));
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, createFocusDrawable(context, style));
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, createFocusDrawable(context, style));
        drawable.addState(new int[]{android.R.attr.state_focused}, createFocusDrawable(context, style));
        drawable.addState(new int[]{android.R.attr.state_selected}, createHeaderBackground(context));
        drawable.addState(new int[]{android.R.attr.state_activated}, createHeaderBackground(context));
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(rest));
        return cacheDrawable(context, key, drawable);
    }

    /**
     * Polynomial mix of signature, variant and two parameters in long arithmetic. Callers pass
     * Float.floatToIntBits for radii so distinct radii map to distinct keys.
     */
    public static long buildCacheKey(Context context, int variant, int field1, int field2) {
        return (((((((long) getAppearanceSignature(context)) * 31) + ((long) variant)) * 31) + ((long) field1)) * 31) + ((long) field2);
    }

    /**
     * Only the map lookup is locked; each hit produces a new mutated instance, so bounds or state
     * set on it by one view do not leak into other views sharing the cached state.
     */
    public static Drawable getCachedDrawable(Context context, long key) {
        Drawable.ConstantState ds;
        synchronized (lock) {
            ds = (Drawable.ConstantState) drawableCache.get(key);
        }
        return ds != null ? ds.newDrawable(context.getResources()).mutate() : null;
    }

    /**
     * A drawable without ConstantState cannot be shared and is returned as is without caching.
     * Otherwise the caller receives a fresh mutated copy rather than the instance just built,
     * matching what cache hits return.
     */
    public static Drawable cacheDrawable(Context context, long key, Drawable drawable) {
        Drawable.ConstantState ds = drawable.getConstantState();
        if (ds == null) {
            return drawable;
        }
        synchronized (lock) {
            drawableCache.put(key, ds);
        }
        return ds.newDrawable(context.getResources()).mutate();
    }

    /**
     * Cached separately from drawableCache, keyed by the appearance signature alone.
     */
    public static ColorStateList getTextColorList(Context context) {
        int signature = getAppearanceSignature(context);
        synchronized (lock) {
            if (cachedColorList != null && cachedColorListKey == signature) {
                return cachedColorList;
            }
        }
        int primary = resolveThemeColor(R.attr.waveColorTextPrimary, context);
        int secondary = resolveThemeColor(R.attr.waveColorTextSecondary, context);
        int accent = resolveThemeColor(R.attr.waveColorNavigatorTextSelected, context);
        // Theme attributes resolving to 0 are replaced: primary by -1, secondary by a fixed
        // fallback, accent by primary.
        if (primary == 0) {
            primary = -1;
        }
        if (secondary == 0) {
            secondary = -6247746;
        }
        if (accent == 0) {
            accent = primary;
        }
        // State order matches createItemBackground so text and background react to the same
        // states: disabled uses secondary at alpha 102, focus combinations use primary, selected
        // or activated without focus use accent, everything else secondary.
        ColorStateList list = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, new int[]{android.R.attr.state_focused}, new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_activated}, StateSet.WILD_CARD}, new int[]{withAlpha(secondary, 102), primary, primary, primary, primary, accent, accent, secondary});
        // Two threads may build a list at the same time; the later write simply wins, and both
        // lists are equivalent for the same signature.
        synchronized (lock) {
            cachedColorListKey = signature;
            cachedColorList = list;
        }
        return list;
    }

    /**
     * Panel background, not cached. r is in dp and r ≤ 0 leaves square corners.
     */
    public static Drawable createPanelBackground(float r, Context context) {
        PanelStyle lime = getPanelStyle(context);
        boolean resizeEnabled = isResizePlayerOnEpgOpen(context);
        ContextThemeWrapper themed = ThemeHelper.createThemedContext(context);
        // When resizing on EPG open and AMOLED are both active the panel is drawn at full stored
        // alpha; otherwise the opacity percentage scales it, so the default 78 gives a factor of
        // 0.78.
        float alphaFactor = isResizePlayerOnEpgOpen(context) && ThemeHelper.isAmoledEnabled(themed) ? 1.0f : ((float) getPanelBgAlpha(context)) / 100.0f;
        int[] stops = getPanelColors(context, lime);
        int[] adjustedStops = new int[stops.length];
        for (int i2 = 0; i2 < stops.length; i2++) {
            // With resizing off each stop is forced opaque first, so the final alpha is exactly
            // the opacity fraction of 255; with resizing on the themed stop alpha is scaled
            // instead.
            adjustedStops[i2] = scaleAlpha(alphaFactor, resizeEnabled ? stops[i2] : withAlpha(stops[i2], 255));
        }
        GradientDrawable panel = new GradientDrawable(lime.orientation, interpolateColors(3, adjustedStops));
        panel.setShape(0);
        panel.setDither(true);
        float radiusPx = r > 0.0f ? dpToPx(r, context) : 0.0f;
        if (radiusPx > 0.0f) {
            panel.setCornerRadius(radiusPx);
        }
        // The theme's menu border wins over the preset border; the stroke is skipped entirely when
        // scaling leaves it fully transparent, and its width is the density rounded, never below 1
        // px.
        int themedBorder = ThemeHelper.resolveColorAttr(R.attr.waveColorBorderMenu, ThemeHelper.createThemedContext(context));
        int borderColor = themedBorder != 0 ? themedBorder : lime.borderColor;
        int scaledBorder = scaleAlpha(alphaFactor, borderColor);
        if (Color.alpha(scaledBorder) > 0) {
            panel.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)), scaledBorder);
        }
        return DitheredGradientDrawable.wrap(panel);
    }

    /**
     * Transparent rounded rectangle showing only the focus stroke; radius is already in pixels
     * here, and strokeAlpha is clamped into 0..255 before replacing the stroke color's alpha.
     */
    public static GradientDrawable createOutlineDrawable(Context context, FocusStyle style, float radius, int strokeAlpha) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(Color.TRANSPARENT);
        d.setCornerRadius(radius);
        d.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), clampInt(strokeAlpha, 255)));
        return d;
    }

    /**
     * Selector for panel rows (cache variant 5 plus the radius bits). Unlike the panel background,
     * r ≤ 0 means the default 8 dp radius rather than square corners.
     */
    public static Drawable createSelectorDrawable(float r, Context context) {
        long key = buildCacheKey(context, 5, Float.floatToIntBits(r), 0);
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        FocusStyle style = getFocusStyle(context);
        PanelStyle panelStyle = getPanelStyle(context);
        float tintFactor = getPanelTintFactor(context);
        float radiusPx = r > 0.0f ? dpToPx(r, context) : dpToPx(8.0f, context);
        int focusColor = getFocusBaseColor(context, style);
        int panelPrimaryColor = getPanelPrimaryColor(context, panelStyle);
        // Panel color darkened by 72% of the tint factor, never below 26%: at the default tint of
        // about 0.785 this is about 0.565.
        int normalBase = scaleRgb(Math.max(0.26f, tintFactor * 0.72f), panelPrimaryColor);
        // These give alphas 196, 212 and 224 from fractions 0.96, 1.04 and 1.1 of 204.
        int normalTop = alphaFromFraction(0.96f);
        int normalBottom = alphaFromFraction(1.04f);
        int normalHighlight = alphaFromFraction(1.1f);
        // Resting state: the darkened panel base at 84% and then 72% brightness, with the end
        // alpha raised by 12 (196 to 208).
        GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.84f, normalBase), normalTop), withAlpha(scaleRgb(0.72f, normalBase), clampInt(normalTop + 12, 255))}));
        normal.setShape(0);
        normal.setCornerRadius(radiusPx);
        normal.setDither(true);
        // Used only for the selected-without-focus state; focus combinations use
        // createPressedDrawable instead.
        GradientDrawable focused = new GradientDrawable(style.orientation, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.7f, focusColor), normalBottom), withAlpha(scaleRgb(0.54f, focusColor), normalHighlight)}));
        focused.setShape(0);
        focused.setCornerRadius(radiusPx);
        focused.setDither(true);
        focused.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), alphaFromFraction(1.1f)));
        // Same colors as the resting gradient, with the drawable alpha dropped to 96 for the
        // disabled look.
        GradientDrawable disabledBase = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.84f, normalBase), normalTop), withAlpha(scaleRgb(0.72f, normalBase), clampInt(normalTop + 12, 255))}));
        disabledBase.setShape(0);
        disabledBase.setCornerRadius(radiusPx);
        disabledBase.setDither(true);
        disabledBase.setAlpha(96);
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{-android.R.attr.state_enabled}, DitheredGradientDrawable.wrap(disabledBase));
        d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, createPressedDrawable(context, style, radiusPx));
        d.addState(new int[]{android.R.attr.state_pressed}, createSubtleDrawable(context, style, radiusPx));
        d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, createPressedDrawable(context, style, radiusPx));
        d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, createPressedDrawable(context, style, radiusPx));
        d.addState(new int[]{android.R.attr.state_focused}, createPressedDrawable(context, style, radiusPx));
        d.addState(new int[]{android.R.attr.state_selected}, DitheredGradientDrawable.wrap(focused));
        d.addState(new int[]{android.R.attr.state_activated}, createSubtleDrawable(context, style, radiusPx));
        d.addState(StateSet.WILD_CARD, DitheredGradientDrawable.wrap(normal));
        return cacheDrawable(context, key, d);
    }

    /**
     * Focus stops darkened to 68% with alpha 208 (1.02 × 204 rounded), and a stroke at alpha 233
     * (1.14 × 204 = 232.56 rounded); radius is in pixels.
     */
    public static Drawable createPressedDrawable(Context context, FocusStyle style, float radius) {
        int[] press = getFocusColors(context, style);
        int[] pressStops = new int[press.length];
        for (int i2 = 0; i2 < press.length; i2++) {
            pressStops[i2] = withAlpha(scaleRgb(0.68f, press[i2]), alphaFromFraction(1.02f));
        }
        GradientDrawable pressed = new GradientDrawable(style.orientation, interpolateColors(3, pressStops));
        pressed.setShape(0);
        pressed.setCornerRadius(radius);
        pressed.setDither(true);
        pressed.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), alphaFromFraction(1.14f)));
        return DitheredGradientDrawable.wrap(pressed);
    }

    /**
     * Focus gradient that mixes panel and accent: the panel base (at least 44% brightness) is
     * blended 52% toward the first focus stop and 66% toward the last, then darkened. Alphas are
     * 220, 233 and 253 for top, bottom and border, derived from fractions of 204.
     */
    public static Drawable createFocusedDrawable(Context context, FocusStyle style, PanelStyle panelStyle, float tintFactor, float radius) {
        int focusTop = alphaFromFraction(1.08f);
        int focusBottom = alphaFromFraction(1.14f);
        int focusBorder = alphaFromFraction(1.24f);
        int[] press = getFocusColors(context, style);
        // An empty focus stop array falls back to the base focus color for both ends.
        int firstPressed = press.length > 0 ? press[0] : getFocusBaseColor(context, style);
        int lastPressed = press.length > 0 ? press[press.length - 1] : firstPressed;
        int panelPrimaryColor = getPanelPrimaryColor(context, panelStyle);
        int panelFocusBase = scaleRgb(Math.max(0.44f, tintFactor * 0.84f), panelPrimaryColor);
        GradientDrawable focused = new GradientDrawable(style.orientation, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.78f, blendColors(0.52f, panelFocusBase, firstPressed)), focusTop), withAlpha(scaleRgb(0.64f, blendColors(0.66f, panelFocusBase, lastPressed)), focusBottom)}));
        focused.setShape(0);
        focused.setCornerRadius(radius);
        focused.setDither(true);
        focused.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), focusBorder));
        return DitheredGradientDrawable.wrap(focused);
    }

    /**
     * Outline-only selector (cache variant 4): disabled and rest states are fully transparent, and
     * each active state shows the focus stroke with its own alpha, strongest (255) when pressed
     * and focused, weakest (208) for selected or activated alone.
     */
    public static Drawable createTransparentSelector(float r, Context context) {
        long key = buildCacheKey(context, 4, Float.floatToIntBits(r), 0);
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        FocusStyle style = getFocusStyle(context);
        float radiusPx = r > 0.0f ? dpToPx(r, context) : dpToPx(8.0f, context);
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(0));
        d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, createOutlineDrawable(context, style, radiusPx, 255));
        d.addState(new int[]{android.R.attr.state_pressed}, createOutlineDrawable(context, style, radiusPx, 220));
        d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, createOutlineDrawable(context, style, radiusPx, 244));
        d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, createOutlineDrawable(context, style, radiusPx, 244));
        d.addState(new int[]{android.R.attr.state_focused}, createOutlineDrawable(context, style, radiusPx, 236));
        d.addState(new int[]{android.R.attr.state_selected}, createOutlineDrawable(context, style, radiusPx, 208));
        d.addState(new int[]{android.R.attr.state_activated}, createOutlineDrawable(context, style, radiusPx, 208));
        d.addState(StateSet.WILD_CARD, new ColorDrawable(0));
        return cacheDrawable(context, key, d);
    }

    /**
     * Cached under variant 3 with the fixed radius 8 and the value 204 as parameters, so it never
     * collides with other button variants; the builder itself is not cached.
     */
    public static Drawable createDefaultButtonDrawable(Context context) {
        long key = buildCacheKey(context, 3, Float.floatToIntBits(8.0f), 204);
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        return cacheDrawable(context, key, createButtonDrawable(context, false, 8.0f));
    }

    /**
     * Progress bar layers (cache variant 6). The ids background and progress let ProgressBar find
     * the track and the fill, and the ClipDrawable reveals the fill in proportion to its level.
     */
    public static Drawable createProgressDrawable(Context context) {
        long key = buildCacheKey(context, 6, 0, 0);
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        FocusStyle style = getFocusStyle(context);
        PanelStyle panelStyle = getPanelStyle(context);
        float tintFactor = getPanelTintFactor(context);
        int panelPrimaryColor = getPanelPrimaryColor(context, panelStyle);
        // Track uses the same darkened panel base as createSelectorDrawable, darkened further to
        // 64%, with alphas 114 and 135 (0.56 and 0.66 of 204).
        int trackBase = scaleRgb(Math.max(0.26f, tintFactor * 0.72f), panelPrimaryColor);
        int progressBase = scaleRgb(0.64f, trackBase);
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{withAlpha(progressBase, alphaFromFraction(0.56f)), withAlpha(scaleRgb(0.82f, progressBase), alphaFromFraction(0.66f))});
        track.setShape(0);
        track.setCornerRadius(dpToPx(2.0f, context));
        track.setDither(true);
        int[] focusColors = getFocusColors(context, style);
        // getFocusColors never returns an empty array, so this fallback only guards against future
        // changes of that method.
        if (focusColors.length == 0) {
            focusColors = new int[]{getFocusBaseColor(context, style)};
        }
        int[] progressStops = new int[focusColors.length];
        for (int i2 = 0; i2 < focusColors.length; i2++) {
            progressStops[i2] = withAlpha(scaleRgb(0.7f, focusColors[i2]), alphaFromFraction(1.05f));
        }
        GradientDrawable progress = new GradientDrawable(style.orientation, interpolateColors(2, progressStops));
        progress.setShape(0);
        progress.setCornerRadius(dpToPx(2.0f, context));
        progress.setDither(true);
        LayerDrawable d = new LayerDrawable(new Drawable[]{DitheredGradientDrawable.wrap(track), new ClipDrawable(DitheredGradientDrawable.wrap(progress), 8388611, 1)});
        d.setId(0, android.R.id.background);
        d.setId(1, android.R.id.progress);
        d.setDither(true);
        return cacheDrawable(context, key, d);
    }

    /**
     * Weaker counterpart of createFocusedDrawable: the panel base (at least 48% brightness) takes
     * only 10% and 18% of the focus colors, with alphas 188, 200 and 175 for top, bottom and
     * border.
     */
    public static Drawable createActiveDrawable(Context context, FocusStyle style, PanelStyle panelStyle, float tintFactor, float radius) {
        int activeTop = alphaFromFraction(0.92f);
        int activeBottom = alphaFromFraction(0.98f);
        int activeBorder = alphaFromFraction(0.86f);
        int[] press = getFocusColors(context, style);
        int firstPressed = press.length > 0 ? press[0] : getFocusBaseColor(context, style);
        int lastPressed = press.length > 0 ? press[press.length - 1] : firstPressed;
        int panelPrimaryColor = getPanelPrimaryColor(context, panelStyle);
        int panelActiveBase = scaleRgb(Math.max(0.48f, tintFactor * 0.9f), panelPrimaryColor);
        GradientDrawable active = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.92f, blendColors(0.1f, panelActiveBase, firstPressed)), activeTop), withAlpha(scaleRgb(0.78f, blendColors(0.18f, panelActiveBase, lastPressed)), activeBottom)}));
        active.setShape(0);
        active.setCornerRadius(radius);
        active.setDither(true);
        active.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), activeBorder));
        return DitheredGradientDrawable.wrap(active);
    }

    /**
     * Three stops taken from the first, middle (index length/2) and last focus color, darkened
     * progressively and given fixed alphas 190, 202 and 214; interpolating by 2 yields five
     * colors.
     */
    public static Drawable createSubtleDrawable(Context context, FocusStyle style, float radius) {
        int[] press = getFocusColors(context, style);
        int firstPressed = press.length > 0 ? press[0] : getFocusBaseColor(context, style);
        int middlePressed = press.length > 1 ? press[press.length / 2] : firstPressed;
        int lastPressed = press.length > 0 ? press[press.length - 1] : firstPressed;
        GradientDrawable subtle = new GradientDrawable(style.orientation, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.52f, firstPressed), 190), withAlpha(scaleRgb(0.44f, middlePressed), 202), withAlpha(scaleRgb(0.36f, lastPressed), 214)}));
        subtle.setShape(0);
        subtle.setCornerRadius(radius);
        subtle.setDither(true);
        subtle.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, style), 184));
        return DitheredGradientDrawable.wrap(subtle);
    }

    /**
     * Panel surface for five variants (1 to 5), cached under variant id 2 with the mapped variant
     * and the radius bits. Each switch assigns per-variant constants; any variant outside 1 to 5
     * reaches throw null, which raises a NullPointerException before anything is built or cached.
     */
    public static Drawable createVariantDrawable(Context context, int variant, float r) {
        long key = buildCacheKey(context, 2, ActionCodes.ordinalOf(variant), Float.floatToIntBits(r));
        Drawable cached = getCachedDrawable(context, key);
        if (cached != null) {
            return cached;
        }
        PanelStyle style = getPanelStyle(context);
        ContextThemeWrapper themed = ThemeHelper.createThemedContext(context);
        boolean amoledMode = ThemeHelper.isAmoledEnabled(themed);
        int darkSurface = ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, themed);
        float tintFactor = getPanelTintFactor(context);
        // Same curve as getPanelTintFactor but with exponent 0.84 and no rescaling, so more
        // opacity means less texture: at 78 it is 0.22^0.84 ≈ 0.28, and at 100 it is 0.
        float alphaMix = (float) Math.pow(1.0f - (((float) clampInt(getPanelBgAlpha(context), 100)) / 100.0f), 0.84f);
        float darkenScale;
        switch (variant) {
            case 1:
                darkenScale = 0.9f;
                break;
            case 2:
                darkenScale = 0.88f;
                break;
            case 3:
                darkenScale = 0.84f;
                break;
            case 4:
                darkenScale = 0.72f;
                break;
            case 5:
                darkenScale = 0.92f;
                break;
            default:
                throw null;
        }
        // Brightness factor kept within 0.14..1.0; for variant 4 at the default tint of about
        // 0.785 it is 0.72 × 0.785 ≈ 0.565.
        float darkenAmount = Math.max(0.14f, Math.min(1.0f, darkenScale * tintFactor));
        float textureScale;
        switch (variant) {
            case 1:
                textureScale = 0.18f;
                break;
            case 2:
                textureScale = 0.2f;
                break;
            case 3:
                textureScale = 0.24f;
                break;
            case 4:
                textureScale = 0.36f;
                break;
            case 5:
                textureScale = 0.28f;
                break;
            default:
                throw null;
        }
        // Blend amount toward the dark theme surface, capped at 0.52; variant 4 at the default
        // opacity gives 0.36 × 0.28 ≈ 0.10.
        float textureMix = Math.max(0.0f, Math.min(0.52f, textureScale * alphaMix));
        float topOpacity;
        switch (variant) {
            case 1:
            case 2:
            case 4:
            case 5:
                topOpacity = 1.0f;
                break;
            case 3:
                topOpacity = 0.98f;
                break;
            default:
                throw null;
        }
        // Top alpha is 204 for every variant except 3, where 0.98 × 204 rounds to 200.
        int topAlpha = clampInt(Math.round(Math.max(0.0f, topOpacity) * 204.0f), 255);
        float bottomOpacity;
        switch (variant) {
            case 1:
            case 2:
            case 4:
            case 5:
                bottomOpacity = 1.0f;
                break;
            case 3:
                bottomOpacity = 0.0f;
                break;
            default:
                throw null;
        }
        // Border alpha is 184, except variant 3 where it becomes 0, which later suppresses the
        // border stroke in non-AMOLED mode.
        int bottomAlpha = clampInt(Math.round(Math.max(0.0f, bottomOpacity) * 184.0f), 255);
        int[] baseColors = getPanelColors(context, style);
        int borderColor = style.borderColor;
        int[] toned = new int[baseColors.length];
        // AMOLED stops are only darkened and forced opaque; otherwise they are also blended toward
        // the dark surface and given topAlpha.
        for (int i2 = 0; i2 < baseColors.length; i2++) {
            int darkened = scaleRgb(darkenAmount, baseColors[i2]);
            if (!amoledMode) {
                darkened = blendColors(textureMix, darkened, darkSurface);
            }
            toned[i2] = withAlpha(darkened, amoledMode ? 255 : topAlpha);
        }
        GradientDrawable base = new GradientDrawable(style.orientation, interpolateColors(3, toned));
        base.setShape(0);
        base.setDither(true);
        float radiusPx = r > 0.0f ? dpToPx(r, context) : 0.0f;
        if (radiusPx > 0.0f) {
            base.setCornerRadius(radiusPx);
        }
        // Non-AMOLED borders take the themed or preset border, dimmed by darkenAmount plus 0.12
        // and given bottomAlpha. In AMOLED mode the themed border is used as is when it resolves,
        // otherwise the preset border keeps its own alpha without dimming.
        int themedBorder = ThemeHelper.resolveColorAttr(R.attr.waveColorBorderMenu, ThemeHelper.createThemedContext(context));
        int resolvedBorderColor = themedBorder == 0 ? borderColor : themedBorder;
        int borderMix = scaleRgb(Math.min(1.0f, darkenAmount + 0.12f), resolvedBorderColor);
        if (amoledMode) {
            int amoledBorder = ThemeHelper.resolveColorAttr(R.attr.waveColorBorderMenu, ThemeHelper.createThemedContext(context));
            if (amoledBorder != 0) {
                borderColor = amoledBorder;
            }
        } else {
            borderColor = withAlpha(borderMix, bottomAlpha);
        }
        // The stroke, one density-rounded pixel wide at minimum 1, is skipped when the final
        // border is fully transparent.
        if (Color.alpha(borderColor) > 0) {
            base.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)), borderColor);
        }
        return cacheDrawable(context, key, DitheredGradientDrawable.wrap(base));
    }

    /**
     * Header and highlight gradient, not cached: the panel color darkened to 78% and tinted 10%
     * toward the primary text color, then three stops at fixed alphas 78, 108 and 96, drawn top to
     * bottom with 8 dp corners.
     */
    public static Drawable createHeaderBackground(Context context) {
        PanelStyle style = getPanelStyle(context);
        int panelBase = getPanelPrimaryColor(context, style);
        int headerTop = scaleRgb(0.78f, panelBase);
        ContextThemeWrapper themed = ThemeHelper.createThemedContext(context);
        int themePrimaryText = ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, themed);
        int glowAccent = ThemeHelper.resolveColorAttr(R.attr.waveColorTextSecondary, themed);
        int headerTint = blendColors(0.1f, headerTop, themePrimaryText);
        int[] stops = new int[3];
        stops[0] = withAlpha(blendColors(0.12f, headerTint, themePrimaryText), 78);
        stops[1] = withAlpha(headerTint, 108);
        stops[2] = withAlpha(blendColors(0.1f, headerTint, glowAccent), 96);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, interpolateColors(3, stops));
        gradient.setShape(0);
        gradient.setCornerRadius(dpToPx(8.0f, context));
        gradient.setDither(true);
        return DitheredGradientDrawable.wrap(gradient);
    }

    /**
     * Builds button state backgrounds without caching; createDefaultButtonDrawable supplies the
     * caching. Inverse buttons use fixed translucent fills and thin fixed-color strokes, and they
     * omit the activated and checked entries, so those states fall through to later matching
     * entries.
     */
    public static StateListDrawable createButtonDrawable(Context context, boolean inverse, float r) {
        int rest;
        int active;
        FocusStyle focusStyle = getFocusStyle(context);
        PanelStyle panelStyle = getPanelStyle(context);
        float tintFactor = getPanelTintFactor(context);
        float cornerRadius = r > 0.0f ? dpToPx(r, context) : dpToPx(8.0f, context);
        if (inverse) {
            rest = 150994943;
            active = 150994943;
        } else {
            // The fraction is always 204 / 204 = 1.0, so scale is 1.0, giving a rest alpha of 204
            // and an active alpha of 212 (1.04 × 204 = 212.16).
            float restAlphaFraction = 204 / 204.0f;
            float scale = Math.max(0.88f, Math.min(1.05f, restAlphaFraction));
            int panelPrimaryColor = getPanelPrimaryColor(context, panelStyle);
            // Panel base is the panel color darkened to at least 24%; rest takes 10% of the
            // darkened focus color and active 22%, then each is darkened further.
            int panelBase = scaleRgb(Math.max(0.24f, tintFactor * 0.78f), panelPrimaryColor);
            int focusBase = scaleRgb(0.86f, getFocusBaseColor(context, focusStyle));
            rest = withAlpha(scaleRgb(0.86f, blendColors(0.1f, panelBase, focusBase)), alphaFromFraction(scale * 1.0f));
            active = withAlpha(scaleRgb(0.74f, blendColors(0.22f, panelBase, focusBase)), alphaFromFraction(scale * 1.04f));
        }
        GradientDrawable base = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, interpolateColors(2, new int[]{rest, active}));
        base.setShape(0);
        base.setDither(true);
        base.setCornerRadius(cornerRadius);
        if (inverse) {
            // Half the density, rounded and never below 1 px, keeps the inverse outline
            // hairline-thin.
            base.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f)), 369098751);
        }
        GradientDrawable disabled = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, interpolateColors(2, new int[]{rest, active}));
        disabled.setShape(0);
        disabled.setDither(true);
        disabled.setCornerRadius(cornerRadius);
        // Disabled reuses the rest-to-active gradient and dims it through drawable alpha 96, with
        // a fainter stroke in inverse mode.
        disabled.setAlpha(96);
        if (inverse) {
            disabled.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f)), 184549375);
        }
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{-android.R.attr.state_enabled}, DitheredGradientDrawable.wrap(disabled));
        // Order matters as in other selectors: disabled first, then pressed, focus combinations,
        // focus alone, then selected, activated and checked, and the wildcard last.
        d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, createFocusedDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        d.addState(new int[]{android.R.attr.state_pressed}, createActiveDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, createFocusedDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        if (!inverse) {
            d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, createFocusedDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        }
        if (!inverse) {
            d.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_checked}, createFocusedDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        }
        // Focus-only entry built inline with stronger accent blending (42% and 56%) than
        // createFocusedDrawable, and alphas 204, 216 and 241 from fractions 1.0, 1.06 and 1.18.
        int focusTop = alphaFromFraction(1.0f);
        int focusBottom = alphaFromFraction(1.06f);
        int focusBorder = alphaFromFraction(1.18f);
        int[] press = getFocusColors(context, focusStyle);
        int firstPressed = press.length > 0 ? press[0] : getFocusBaseColor(context, focusStyle);
        int lastPressed = press.length > 0 ? press[press.length - 1] : firstPressed;
        int panelFocusBase = scaleRgb(Math.max(0.46f, tintFactor * 0.86f), getPanelPrimaryColor(context, panelStyle));
        GradientDrawable focused = new GradientDrawable(focusStyle.orientation, interpolateColors(2, new int[]{withAlpha(scaleRgb(0.82f, blendColors(0.42f, panelFocusBase, firstPressed)), focusTop), withAlpha(scaleRgb(0.68f, blendColors(0.56f, panelFocusBase, lastPressed)), focusBottom)}));
        focused.setShape(0);
        focused.setCornerRadius(cornerRadius);
        focused.setDither(true);
        focused.setStroke(getFocusStrokeWidth(context), withAlpha(getFocusStrokeColor(context, focusStyle), focusBorder));
        d.addState(new int[]{android.R.attr.state_focused}, DitheredGradientDrawable.wrap(focused));
        d.addState(new int[]{android.R.attr.state_selected}, createActiveDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        if (!inverse) {
            d.addState(new int[]{android.R.attr.state_activated}, createActiveDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        }
        if (!inverse) {
            d.addState(new int[]{android.R.attr.state_checked}, createActiveDrawable(context, focusStyle, panelStyle, tintFactor, cornerRadius));
        }
        d.addState(StateSet.WILD_CARD, DitheredGradientDrawable.wrap(base));
        return d;
    }

    /**
     * Multiplies RGB by the factor clamped into 0..1 and keeps alpha, so a factor above 1 never
     * brightens; for example 0.5 turns a red channel of 201 into 100.5, rounded to 101.
     */
    public static int scaleRgb(float factor, int color) {
        float scale = Math.max(0.0f, Math.min(1.0f, factor));
        int red = Math.round(((float) Color.red(color)) * scale);
        int green = Math.round(((float) Color.green(color)) * scale);
        return Color.argb(Color.alpha(color), red, green, Math.round(((float) Color.blue(color)) * scale));
    }

    /**
     * Linear per-channel blend including alpha, ratio clamped into 0..1: 0 returns from, 1 returns
     * to; at 0.5 channels 0 and 255 give 127.5, rounded to 128.
     */
    public static int blendColors(float ratio, int from, int to) {
        float blend = Math.max(0.0f, Math.min(1.0f, ratio));
        float inverse = 1.0f - blend;
        int alpha = Math.round((((float) Color.alpha(from)) * inverse) + (((float) Color.alpha(to)) * blend));
        int red = Math.round((((float) Color.red(from)) * inverse) + (((float) Color.red(to)) * blend));
        int green = Math.round((((float) Color.green(from)) * inverse) + (((float) Color.green(to)) * blend));
        return Color.argb(alpha, red, green, Math.round((((float) Color.blue(from)) * inverse) + (((float) Color.blue(to)) * blend)));
    }

    /**
     * Null views are ignored. The current bold or italic style is carried into the new family, and
     * a null result from Typeface.create falls back to the default family with that style.
     */
    public static void applyTextStyleFont(TextView tv) {
        if (tv == null) {
            return;
        }
        // Set before restyling so the view carries the tag_font_ignore marker even if a later step
        // throws.
        tv.setTag(R.id.tag_font_ignore, Boolean.TRUE);
        TextStyle style = getTextStyle(tv.getContext());
        Typeface cur = tv.getTypeface();
        int tstyle = cur != null ? cur.getStyle() : 0;
        Typeface newTf = style.fontFamily == null ? Typeface.create(Typeface.DEFAULT, tstyle) : Typeface.create(style.fontFamily, tstyle);
        if (newTf == null) {
            newTf = Typeface.create(Typeface.DEFAULT, tstyle);
        }
        tv.setTypeface(newTf);
    }

    /**
     * Returns false without touching the view when its stored signature tag equals the current
     * signature; otherwise it installs a fresh item background, records the signature and returns
     * true. The tag is written only after setBackground, so a failure leaves the view eligible for
     * another attempt.
     */
    public static boolean applyAppearance(View v) {
        int signature = getAppearanceSignature(v.getContext());
        Object cached = v.getTag(R.id.tag_player_appearance_signature);
        if (cached instanceof Integer && ((Integer) cached).intValue() == signature) {
            return false;
        }
        v.setBackground(createItemBackground(v.getContext()));
        v.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(signature));
        return true;
    }
}
