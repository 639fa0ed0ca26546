/*
 * Redirects color resources to theme attributes and builds themes from the stored appearance
 * settings. applyTheme takes a settings snapshot from ThemeUtils, and applyResolvedTheme layers
 * styles onto a Theme in a fixed order: mode, swatch, selector roles, an optional AMOLED overlay,
 * then content overlays picked from the accent colors the theme now resolves to. The static
 * colorToAttr table is shared by resolveColorAttr, resolveColorResource and resolveColorStateList,
 * so a mapped color resource takes its value from the current theme attribute rather than from its
 * own resource value. themeConfigHash fingerprints the stored preference strings that feed this
 * process.
 */
package app.theme2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.color.ColorMath;

import com.albevo.wavetvplayer.R;

/**
 * Declared abstract and holding only static members, so it is never instantiated directly.
 */
public abstract class ThemeHelper {

    // Maps color resource IDs → theme attribute IDs.
    public static final SparseIntArray colorToAttr = new SparseIntArray();
    static {
        // Background colors
        colorToAttr.put(R.color.background_dark, R.attr.waveColorBackgroundDark);
        // Keys are color resource IDs and values are attribute IDs; lookups use get(id, 0), so a
        // value of 0 counts as "no mapping". Several resources may share one attribute, so the
        // table cannot be reversed.
        colorToAttr.put(R.color.background_darker, R.attr.waveColorBackgroundDarker);
        // A framework color is mapped too, so resolving android.R.color.darker_gray through this
        // class yields the theme's dark card color.
        colorToAttr.put(android.R.color.darker_gray, R.attr.waveColorCardBackgroundDark);

        // Card / surface colors
        colorToAttr.put(R.color.card_background, R.attr.waveColorCardBackground);
        colorToAttr.put(R.color.card_background_highlight, R.attr.waveColorCardBackgroundHighlight);
        colorToAttr.put(R.color.card_background_dark, R.attr.waveColorCardBackgroundDark);
        colorToAttr.put(R.color.card_selected, R.attr.waveColorCardSelected);

        // Navigator
        colorToAttr.put(R.color.drawer_background, R.attr.waveColorPrimaryDark);
        colorToAttr.put(R.color.navigator_item_focused_bg, R.attr.waveColorNavigatorItemFocusedBg);
        colorToAttr.put(R.color.navigator_item_selected_bg, R.attr.waveColorNavigatorItemSelectedBg);
        colorToAttr.put(R.color.navigator_text_selected, R.attr.waveColorNavigatorTextSelected);
        colorToAttr.put(R.color.navigator_text_default, R.attr.waveColorTextSecondary);
        colorToAttr.put(R.color.navigator_epg_progress, R.attr.waveColorAccent);

        // Accent / brand
        colorToAttr.put(R.color.accent_color, R.attr.waveColorAccent);
        colorToAttr.put(R.color.accent_color_dark, R.attr.waveColorAccentSecondary);
        // Both darker accent variants collapse onto the same secondary accent attribute.
        colorToAttr.put(R.color.accent_color_darker, R.attr.waveColorAccentSecondary);
        colorToAttr.put(R.color.premium_gold, R.attr.waveColorAccent);
        colorToAttr.put(R.color.border_menu, R.attr.waveColorBorderMenu);
        colorToAttr.put(R.color.netflix_black, R.attr.waveColorStickyHeader);
        colorToAttr.put(R.color.focused_accent, R.attr.waveColorAccent);

        // Settings
        colorToAttr.put(R.color.Settings_background_dark, R.attr.waveColorSettingsBackground);
        colorToAttr.put(R.color.selected_background_color, R.attr.waveColorSettingsFocusBackground);
        colorToAttr.put(R.color.Settings_text_primary, R.attr.waveColorSettingsTextPrimary);
        colorToAttr.put(R.color.Settings_text_secondary, R.attr.waveColorSettingsTextSecondary);
        colorToAttr.put(R.color.Settings_accent_color, R.attr.waveColorSettingsAccent);
        colorToAttr.put(R.color.Settings_card_background, R.attr.waveColorSettingsCardBackground);
        colorToAttr.put(R.color.Settings_card_background_elevated, R.attr.waveColorSettingsCardElevated);
        colorToAttr.put(R.color.Settings_card_background_focused, R.attr.waveColorSettingsCardFocused);
        colorToAttr.put(R.color.Settings_card_selected, R.attr.waveColorSettingsCardSelected);
        colorToAttr.put(R.color.Settings_focus_background, R.attr.waveColorSettingsFocusBackground);
        colorToAttr.put(R.color.Settings_focus_border, R.attr.waveColorSettingsFocusBorder);
        colorToAttr.put(R.color.Settings_focus_highlight, R.attr.waveColorSettingsFocusHighlight);
        colorToAttr.put(R.color.Settings_item_focused_background, R.attr.waveColorSettingsFocusHighlight);
        colorToAttr.put(R.color.Settings_item_selected_background_light, R.attr.waveColorSettingsFocusBackground);
        colorToAttr.put(R.color.Settings_colorAccent, R.attr.waveColorSettingsAccent);
        colorToAttr.put(R.color.Settings_colorPrimary, R.attr.waveColorSettingsCardElevated);
        colorToAttr.put(R.color.Settings_colorPrimaryDark, R.attr.waveColorSettingsDrawerBackground);
        colorToAttr.put(R.color.Settings_divider_color, R.attr.waveColorSettingsDivider);
        colorToAttr.put(R.color.Settings_drawer_background, R.attr.waveColorSettingsDrawerBackground);
        colorToAttr.put(R.color.Settings_button_default_background, R.attr.waveColorSettingsButtonDefaultBg);
        colorToAttr.put(R.color.Settings_button_focused_background, R.attr.waveColorSettingsButtonFocusedBg);
        colorToAttr.put(R.color.Settings_button_pressed_background, R.attr.waveColorSettingsButtonPressedBg);
        colorToAttr.put(R.color.Settings_button_primary, R.attr.waveColorSettingsButtonPrimary);

        // EPG glass buttons
        colorToAttr.put(R.color.epg_button_focused, R.attr.waveColorGlassFocused);
        colorToAttr.put(R.color.epg_button_pressed, R.attr.waveColorGlassPressed);
        colorToAttr.put(R.color.epg_button_normal, R.attr.waveColorGlassBackground);

        // Button secondary
        colorToAttr.put(R.color.button_secondary_normal, R.attr.waveColorCardSelected);
        colorToAttr.put(R.color.button_secondary_focused, R.attr.waveColorSettingsCardFocused);
        colorToAttr.put(R.color.button_secondary_pressed, R.attr.waveColorCardBackgroundDark);
        colorToAttr.put(R.color.button_secondary_border, R.attr.waveColorTextSecondary);

        // Misc
        colorToAttr.put(R.color.halo_light, R.attr.waveColorAccentGlow);
        colorToAttr.put(R.color.halo_light_hover, R.attr.waveColorAccentGlowHover);
        colorToAttr.put(R.color.colorPrimary, R.attr.waveColorPrimary);
        colorToAttr.put(R.color.colorPrimaryDark, R.attr.waveColorPrimaryDark);
        colorToAttr.put(R.color.colorAccent, R.attr.waveColorAccent);

        // Search hint
        colorToAttr.put(R.color.search_hint_color, R.attr.waveColorTextSecondary);

        // Chip background
        colorToAttr.put(R.color.chip_background_color, R.attr.waveColorCardBackground);
        colorToAttr.put(R.color.chip_background_color_normal, R.attr.waveColorCardBackground);
        colorToAttr.put(R.color.chip_background_color_selected, R.attr.waveColorAccent);
        // Chip text
        colorToAttr.put(R.color.chip_text_color, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.chip_text_color_normal, R.attr.waveColorTextPrimary);

        // Text overlay colors
        colorToAttr.put(R.color.text_overlay_secondary, R.attr.waveColorTextOverlaySecondary);

        // General text colors
        colorToAttr.put(R.color.text_primary, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.text_secondary, R.attr.waveColorTextSecondary);

        // Glass backgrounds
        colorToAttr.put(R.color.glass_bg, R.attr.waveColorGlassBackground);
        colorToAttr.put(R.color.glass_bg_focused, R.attr.waveColorGlassFocused);
        colorToAttr.put(R.color.glass_bg_pressed, R.attr.waveColorGlassPressed);
        colorToAttr.put(R.color.glass_bg_disabled, R.attr.waveColorGlassDisabled);

        // Day selector
        colorToAttr.put(R.color.day_selector_selected, R.attr.waveColorAccent);

        // Program guide colors
        colorToAttr.put(R.color.programguide_channel_gradient_start, R.attr.waveColorProgramGuideChannelGradientStart);
        colorToAttr.put(R.color.programguide_channel_gradient_center, R.attr.waveColorProgramGuideChannelGradientCenter);
        colorToAttr.put(R.color.programguide_channel_gradient_end, R.attr.waveColorProgramGuideChannelGradientEnd);
        colorToAttr.put(R.color.programguide_channel_selected_border, R.attr.waveColorProgramGuideChannelSelectedBorder);
        colorToAttr.put(R.color.programguide_channel_selected_gradient_start, R.attr.waveColorProgramGuideChannelSelectedGradientStart);
        colorToAttr.put(R.color.programguide_channel_selected_gradient_center, R.attr.waveColorProgramGuideChannelSelectedGradientCenter);
        colorToAttr.put(R.color.programguide_channel_selected_gradient_end, R.attr.waveColorProgramGuideChannelSelectedGradientEnd);
        colorToAttr.put(R.color.programguide_content_background, R.attr.waveColorProgramGuideContentBackground);
        colorToAttr.put(R.color.programguide_filter_border_focused, R.attr.waveColorProgramGuideButtonFocused);
        colorToAttr.put(R.color.programguide_footer_background, R.attr.waveColorProgramGuideFooterBackground);
        colorToAttr.put(R.color.programguide_header_background, R.attr.waveColorProgramGuideHeaderBackground);
        colorToAttr.put(R.color.programguide_button_focused, R.attr.waveColorProgramGuideButtonFocused);
        colorToAttr.put(R.color.programguide_past_schedule_color, R.attr.waveColorProgramGuidePastSchedule);
        colorToAttr.put(R.color.programguide_default_schedule_color, R.attr.waveColorProgramGuideDefaultSchedule);
        colorToAttr.put(R.color.programguide_selected_schedule_color, R.attr.waveColorProgramGuideSelectedSchedule);
        colorToAttr.put(R.color.programguide_progress_foreground_default, R.attr.waveColorProgramGuideProgressForeground);
        colorToAttr.put(R.color.programguide_time_badge_border, R.attr.waveColorProgramGuideTimeBadgeBorder);
        colorToAttr.put(R.color.programguide_time_badge_icon_tint, R.attr.waveColorProgramGuideTimeBadgeIcon);
        colorToAttr.put(R.color.programguide_time_badge_background_start, R.attr.waveColorProgramGuideTimeBadgeStart);
        colorToAttr.put(R.color.programguide_time_badge_background_center, R.attr.waveColorProgramGuideTimeBadgeCenter);
        colorToAttr.put(R.color.programguide_time_badge_background_end, R.attr.waveColorProgramGuideTimeBadgeEnd);

        // Tooltip colors
        colorToAttr.put(R.color.tooltip_background, R.attr.waveColorCardBackground);
        colorToAttr.put(R.color.tooltip_text_color, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.tooltip_title_color, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.tooltip_content_title_color, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.tooltip_icon_color, R.attr.waveColorTextSecondary);

        // Dialog colors
        colorToAttr.put(R.color.dialog_background_color, R.attr.waveColorCardBackground);
        colorToAttr.put(R.color.dialog_text_color, R.attr.waveColorTextPrimary);
        colorToAttr.put(R.color.dialog_text_color_secondary, R.attr.waveColorTextSecondary);
        colorToAttr.put(R.color.dialog_title_color, R.attr.waveColorTextPrimary);

        // My Wave colors
        colorToAttr.put(R.color.my_wave_card_surface_stroke, R.attr.waveColorMyWaveCardSurfaceStroke);
        colorToAttr.put(R.color.my_wave_card_surface_top, R.attr.waveColorMyWaveCardSurfaceTop);
        colorToAttr.put(R.color.my_wave_card_surface_bottom, R.attr.waveColorMyWaveCardSurfaceBottom);
        colorToAttr.put(R.color.my_wave_card_default_frame, R.attr.waveColorMyWaveCardDefaultFrame);
        colorToAttr.put(R.color.my_wave_card_overlay_center, R.attr.waveColorMyWaveCardOverlayCenter);
        colorToAttr.put(R.color.my_wave_card_overlay_bottom, R.attr.waveColorMyWaveCardOverlayBottom);
        colorToAttr.put(R.color.my_wave_tab_glass_default_top, R.attr.waveColorMyWaveTabDefaultTop);
        colorToAttr.put(R.color.my_wave_tab_glass_default_bottom, R.attr.waveColorMyWaveTabDefaultBottom);
        colorToAttr.put(R.color.my_wave_tab_glass_default_stroke, R.attr.waveColorMyWaveTabDefaultStroke);
        colorToAttr.put(R.color.my_wave_tab_glass_selected_top, R.attr.waveColorMyWaveTabSelectedTop);
        colorToAttr.put(R.color.my_wave_tab_glass_selected_bottom, R.attr.waveColorMyWaveTabSelectedBottom);
        colorToAttr.put(R.color.my_wave_tab_glass_selected_stroke, R.attr.waveColorMyWaveTabSelectedStroke);
        colorToAttr.put(R.color.my_wave_tab_glass_pressed_top, R.attr.waveColorMyWaveTabPressedTop);
        colorToAttr.put(R.color.my_wave_tab_glass_pressed_bottom, R.attr.waveColorMyWaveTabPressedBottom);
        colorToAttr.put(R.color.my_wave_tab_glass_highlight, R.attr.waveColorMyWaveTabHighlight);
        colorToAttr.put(R.color.my_wave_tab_focus_ring, R.attr.waveColorMyWaveTabFocusRing);
        colorToAttr.put(R.color.my_wave_tab_focus_inner_stroke, R.attr.waveColorMyWaveTabFocusInnerStroke);
        colorToAttr.put(R.color.my_wave_tab_text_default, R.attr.waveColorMyWaveTabTextDefault);
        colorToAttr.put(R.color.my_wave_card_focus_ring, R.attr.waveColorMyWaveCardFocusRing);
        colorToAttr.put(R.color.my_wave_card_focus_fill, R.attr.waveColorMyWaveCardFocusFill);
    }

    /**
     * Applies the current theme selection to the given Theme object.
     */
    public static void applyTheme(Context context, Resources.Theme theme) {
        // The snapshot is fetched separately for each of the three arguments, and each field is
        // passed through copy() rather than handed over as is.
        applyResolvedTheme(theme,
                ThemeUtils.getThemeSnapshot(context).modeOption.copy(),
                ThemeUtils.getThemeSnapshot(context).themeOption.copy(),
                ThemeUtils.getThemeSnapshot(context).config.copy());
    }

    /**
     * Each applyStyle call uses force=true, so a later layer overrides any attribute an earlier
     * layer set. Reordering these steps changes which colors win.
     */
    public static void applyResolvedTheme(
            Resources.Theme theme,
            ThemeModeOption modeOption,
            ThemeOption themeOption,
            ThemeConfig themeConfig
    ) {
        // The mode option's own mode is used when it reports isFollowingApp; otherwise the
        // config's base mode is used.
        ThemeMode resolvedMode = modeOption.isFollowingApp()
                ? modeOption.mode
                : themeConfig.baseThemeMode;

        // The mode style goes first so that the swatch and every overlay can override its colors.
        theme.applyStyle(ThemeUtils.resolveMode(resolvedMode).styleRes, true);

        // The swatch comes either from the theme option or from the primary swatch of
        // resetConfigDefaults(themeConfig), chosen by the same isFollowingApp test as above.
        theme.applyStyle(themeOption.isFollowingApp()
                ? themeOption.swatch.styleRes
                : ThemeUtils.resetConfigDefaults(themeConfig).primarySwatch.styleRes, true);

        theme.applyStyle(R.style.ThemeOverlay_Wave_SelectorRoles, true);

        // The AMOLED surface overlay is added only when the resolved mode is AMOLED_BLACK, after
        // the swatch and selector roles.
        if (resolvedMode == ThemeMode.AMOLED_BLACK) {
            theme.applyStyle(R.style.ThemeOverlay_Wave_AmoledSurfaces, true);
        }

        // The accent and its dark variants are read only after all style layers are in place, so
        // they reflect the chosen swatch and mode. The accent is kept both in a one-element array
        // and in a local for the gradient call.
        int[] colorAccent = new int[1];
        int accent = colorAccent[0] = ThemeUtils.resolveThemeColor(theme, R.attr.waveColorAccent);
        int colorAccentDark = ThemeUtils.resolveThemeColor(theme, R.attr.waveColorAccent_dark);
        int colorAccentDarker = ThemeUtils.resolveThemeColor(theme, R.attr.waveColorAccent_darker);

        // Each call passes a light and a dark overlay with the color or colors resolved for it.
        // The muted and button calls pass a single int rather than an array, so applyThemeStyle
        // takes either an overload or an int varargs parameter.
        ThemeUtils.applyThemeStyle(theme, R.style.ThemeOverlay_Wave_Content_Accent_Light, R.style.ThemeOverlay_Wave_Content_Accent_Dark, colorAccent);
        ThemeUtils.applyThemeStyle(theme, R.style.ThemeOverlay_Wave_Content_Secondary_Light, R.style.ThemeOverlay_Wave_Content_Secondary_Dark, new int[]{colorAccentDark});
        ThemeUtils.applyThemeStyle(theme, R.style.ThemeOverlay_Wave_Content_Gradient_Light, R.style.ThemeOverlay_Wave_Content_Gradient_Dark, new int[]{accent, colorAccentDark, colorAccentDarker});
        // The muted and button colors are resolved at call time, after the earlier content
        // overlays were applied, whereas accent, dark and darker were captured before any of them.
        ThemeUtils.applyThemeStyle(theme, R.style.ThemeOverlay_Wave_Content_Muted_Light, R.style.ThemeOverlay_Wave_Content_Muted_Dark, ThemeUtils.resolveThemeColor(theme, R.attr.waveColorAccentMuted));
        ThemeUtils.applyThemeStyle(theme, R.style.ThemeOverlay_Wave_Content_Button_Light, R.style.ThemeOverlay_Wave_Content_Button_Dark, ThemeUtils.resolveThemeColor(theme, R.attr.waveColorSettingsButtonPrimary));
    }


    /**
     * Creates a new themed context with the current theme applied.
     */
    public static ContextThemeWrapper createThemedContext(Context context) {
        // The wrapper starts from AppTheme; applyTheme then layers onto the wrapper's own Theme
        // while still reading settings through the original context.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AppTheme);
        applyTheme(context, themedContext.getTheme());
        return themedContext;
    }

    /**
     * Blends the primary-dark, glass-focused, elevated-card and highlight colors of the given
     * ThemeMode into a single opaque color.
     */
    public static int blendedBackgroundColor(Context context, ThemeMode mode) {
        // Only AppTheme plus the given mode's style is applied here, with no swatch or overlays,
        // so the result depends on the mode alone.
        ContextThemeWrapper tempContext = new ContextThemeWrapper(context, R.style.AppTheme);
        tempContext.getTheme().applyStyle(ThemeUtils.resolveMode(mode).styleRes, true);
        // An unresolved attribute comes back as 0, which enters the blends as fully transparent
        // black.
        int background = resolveColorAttr(R.attr.waveColorPrimaryDark, tempContext);
        int accent = resolveColorAttr(R.attr.waveColorGlassFocused, tempContext);
        int surface = resolveColorAttr(R.attr.waveColorCardBackgroundHighlight, tempContext);
        int surfaceVariant = resolveColorAttr(R.attr.waveColorSettingsCardElevated, tempContext);
        // Three chained blends with weights 0.58, 0.24 and 0.18. Primary-dark mixes with
        // glass-focused, that result mixes with the elevated card, and that result mixes with the
        // highlight surface. The alpha is then forced to 0xFF.
        int blendedBackground = ColorMath.blend(0.58f, background, accent);
        int blendedSurface = ColorMath.blend(0.24f, blendedBackground, surfaceVariant);
        return ColorMath.setAlpha(ColorMath.blend(0.18f, blendedSurface, surface), 0xFF);
    }

    /**
     * Resolves a theme color attribute to its actual integer color, reading it from the context's theme.
     * Color resources that are mapped to another attribute are resolved through that attribute.
     */
    public static int resolveColorAttr(int attrId, Context context) {
        // resolveRefs=true follows attribute references down to the final value, and resourceId
        // records the resource that supplied it.
        TypedValue tv = new TypedValue();
        android.content.res.Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(attrId, tv, true)) {
            // A nonzero resourceId means the value came from a color resource, which may itself be
            // remapped through colorToAttr.
            if (tv.resourceId != 0) {
                // get(..., 0) returns 0 for unmapped resources, which is turned into null here.
                Integer mappedAttr = colorToAttr.get(tv.resourceId, 0) != 0 ? colorToAttr.get(tv.resourceId, 0) : null;
                // When the resource maps back to the attribute being resolved, the resource is
                // read directly; recursing on the same attribute would repeat this path without
                // end. Example: waveColorAccent resolving to R.color.accent_color, which maps to
                // waveColorAccent, lands here.
                if (mappedAttr != null && mappedAttr == attrId) {
                    // Use ColorStateList to handle selectors properly
                    android.content.res.ColorStateList csl = ContextCompat.getColorStateList(context, tv.resourceId);
                    // For a selector resource, only its default color is returned, not a per-state
                    // color.
                    if (csl != null) return csl.getDefaultColor();
                    return ContextCompat.getColor(context, tv.resourceId);
                } else if (mappedAttr != null) {
                    // Example: if an attribute resolves to R.color.text_secondary, the lookup
                    // restarts on waveColorTextSecondary and returns whatever the theme gives that
                    // attribute.
                    return resolveColorAttr(mappedAttr, context);
                }
                // An unmapped resource is read as a plain color through the context.
                return ContextCompat.getColor(context, tv.resourceId);
            }
            // A zero resourceId means the theme held a literal value, which tv.data carries as is.
            return tv.data;
        }
        // A color of 0 cannot be told apart from a missing attribute.
        return 0; // Attribute not resolved
    }

    /**
     * Resolves a color resource to its actual integer color, going through the mapped
     * theme attribute when there is one.
     */
    public static int resolveColorResource(int resId, Context context) {
        // A mapped resource takes its color from the context's theme attribute. Example:
        // R.color.search_hint_color resolves through waveColorTextSecondary. If that attribute is
        // absent, the result is 0 and the resource value is not used.
        Integer markerAttr = colorToAttr.get(resId, 0) != 0 ? colorToAttr.get(resId, 0) : null;
        if (markerAttr != null) {
            return resolveColorAttr(markerAttr, context);
        }

        // Only unmapped resources are read from the resource itself.
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Safely resolves a color resource to a ColorStateList, respecting currently applied themes.
     */
    public static ColorStateList resolveColorStateList(int resId, Context context) {
        // Mapped resources are collapsed to a single-color list, so any per-state colors of the
        // original resource are dropped.
        Integer markerAttr = colorToAttr.get(resId, 0) != 0 ? colorToAttr.get(resId, 0) : null;
        if (markerAttr != null) {
            return ColorStateList.valueOf(resolveColorAttr(markerAttr, context));
        }
        
        // An unmapped resource keeps its own state list when one can be loaded.
        ColorStateList csl = ContextCompat.getColorStateList(context, resId);
        if (csl != null) return csl;
        
        // No state list available; wrap the plain color.
        return ColorStateList.valueOf(ContextCompat.getColor(context, resId));
    }

    /**
     * Computes a hash of all theme-affecting SharedPrefs keys.
     */
    public static int themeConfigHash(Context context) {
        // Migration runs before any preference is read, so the keys below are read only
        // afterwards.
        ThemeUtils.ensureMigrated(context);
        android.content.SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // The active config JSON is preferred; the custom theme JSON is read only when the active
        // value is null or empty.
        String theme = ThemeUtils.getStringSafe(prefs, "wave_theme_active_config_json");
        if (android.text.TextUtils.isEmpty(theme)) {
            theme = ThemeUtils.getStringSafe(prefs, "wave_theme_custom_json");
        }
        String selection = ThemeUtils.getStringSafe(prefs, "wave_theme_selection_json");
        String selector = ThemeUtils.getStringSafe(prefs, "wave_selector_selection_json");
        // Standard 17/31 combination in the fixed order selection, selector, theme; null
        // contributes 0. Example: all three null gives ((17*31)*31)*31 = 506447. Equal hashes do
        // not prove equal settings, since different strings can collide.
        int h = 17;
        h = 31 * h + (selection != null ? selection.hashCode() : 0);
        h = 31 * h + (selector != null ? selector.hashCode() : 0);
        h = 31 * h + (theme != null ? theme.hashCode() : 0);
        return h;
    }

    /**
     * True only when the theme resolves waveAmoledSurfaces to a boolean set to true.
     */
    public static boolean isAmoledEnabled(Context context) {
        TypedValue value = new TypedValue();
        // A missing attribute or a value of another type, such as an integer or a reference,
        // yields false.
        return context.getTheme().resolveAttribute(R.attr.waveAmoledSurfaces, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN
                && value.data != 0;
    }
}
