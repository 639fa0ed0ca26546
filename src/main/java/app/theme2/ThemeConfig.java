/*
 * Holds a theme's settings as public mutable fields and converts them to and from JSON. fromJson
 * starts from a copy of a base config and reads each key with a fallback. Level fields are clamped
 * to 0..4 by clampLevel, and override colors are normalized through normalizeColor and
 * parseColorValue. toJson writes the same key names that fromJson reads first, so its output can
 * be read back. The no-argument constructor supplies defaults, while the int constructor leaves
 * fields unset; copy uses it and then assigns every field.
 */
package app.theme2;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

import app.core.FocusStyle;

public final class ThemeConfig {
   public String name;
   public ThemeMode baseThemeMode;
   public ColorSwatch primarySwatch;
   public ColorSwatch menuSwatch;
   public ColorSwatch groupListSwatch;
   public ColorSwatch actionButtonSwatch;
   /**
    * The level fields from themeDepth through selectionStyle are clamped to 0..4 when read by
    * fromJson; their defaults are 2, except gradientStyle, which is 0.
    */
   public int themeDepth;
   public int surfaceContrast;
   public int glassIntensity;
   public int gradientStyle;
   public FocusStyle focusStyle;
   public int accentIntensity;
   public int glowIntensity;
   public int selectionStyle;
   /**
    * After fromJson each override holds "#RRGGBB", "#AARRGGBB" or "", because every value passes
    * through normalizeColor.
    */
   public String themeBackgroundOverride;
   public String themeSurfaceOverride;
   public String themeTextOverride;
   public String themeGlassOverride;
   public String selectorAccentOverride;
   public String selectorAccentSecondaryOverride;
   public String selectorGlowOverride;
   public int exportVersion;

   public ThemeConfig() {
      this.name = "";
      this.baseThemeMode = ThemeMode.DEFAULT_WAVE;
      this.primarySwatch = ColorSwatch.SLATE_CYAN;
      this.menuSwatch = ColorSwatch.SLATE_CYAN;
      this.groupListSwatch = ColorSwatch.SLATE_CYAN;
      this.actionButtonSwatch = ColorSwatch.SLATE_CYAN;
      this.themeDepth = 2;
      this.surfaceContrast = 2;
      this.glassIntensity = 2;
      this.gradientStyle = 0;
      this.focusStyle = FocusStyle.FROST;
      this.accentIntensity = 2;
      this.glowIntensity = 2;
      this.selectionStyle = 2;
      this.themeBackgroundOverride = "";
      this.themeSurfaceOverride = "";
      this.themeTextOverride = "";
      this.themeGlassOverride = "";
      this.selectorAccentOverride = "";
      this.selectorAccentSecondaryOverride = "";
      this.selectorGlowOverride = "";
      this.exportVersion = 2;
   }

   // Leaves every field unset.
   public ThemeConfig(int unused) {
   }

   /**
    * base must be non-null, since copy is called on it; base itself is not changed. Missing keys
    * mostly keep base's values. The seven level fields instead fall back to fixed values (2, or 0
    * for gradientStyle), and focusStyle falls back to the primary swatch's focus style, not to
    * base's.
    */
   public static ThemeConfig fromJson(JSONObject json, ThemeConfig base) {
      // Accepts either a wrapper with a "theme" object or the theme object itself.
      JSONObject source = json.optJSONObject("theme");
      if(source == null) {
         source = json;
      }

      ThemeConfig config = base.copy();
      // An absent or empty name keeps base's name; a whitespace-only name is not empty, so it
      // trims to "".
      String value = source.optString("name", config.name);
      if(!TextUtils.isEmpty(value)) {
         config.name = value.trim();
      }

      // CUSTOM is stored as DEFAULT_WAVE by setBaseThemeMode.
      config.setBaseThemeMode(ThemeMode.fromKey(source.optString("baseThemeMode", config.baseThemeMode.key)));
      // Precedence for the primary swatch is primarySwatchId, then swatchId, then a top-level
      // accentColor, then colors.accentColor; if none gives a value, base's primary swatch stays.
      value = source.optString("primarySwatchId", source.optString("swatchId", (String)null));
      if(!TextUtils.isEmpty(value)) {
         config.primarySwatch = ColorSwatch.fromKey(value);
      } else {
         Integer accentColor = null;
         // If a top-level accentColor key exists, colors.accentColor is not consulted even when
         // the top-level value fails to parse.
         if(source.has("accentColor")) {
            accentColor = parseColorValue(source.opt("accentColor"));
         } else {
            JSONObject colors = source.optJSONObject("colors");
            if(colors != null && colors.has("accentColor")) {
               accentColor = parseColorValue(colors.opt("accentColor"));
            }
         }

         if(accentColor != null) {
            config.primarySwatch = ColorSwatch.fromColor(accentColor);
         }
      }

      // The other swatches fall back to the primary swatch.
      ColorSwatch swatch = config.primarySwatch;
      value = source.optString("menuSwatchId", (String)null);
      if(!TextUtils.isEmpty(value)) {
         swatch = ColorSwatch.fromKey(value);
      }

      config.menuSwatch = swatch;
      // swatch is reset to the primary before each lookup, so every missing id inherits it; with
      // only menuSwatchId given, the group list and action button swatches both get the primary.
      swatch = config.primarySwatch;
      value = source.optString("groupListSwatchId", (String)null);
      if(!TextUtils.isEmpty(value)) {
         swatch = ColorSwatch.fromKey(value);
      }

      config.groupListSwatch = swatch;
      swatch = config.primarySwatch;
      value = source.optString("actionButtonSwatchId", (String)null);
      if(!TextUtils.isEmpty(value)) {
         swatch = ColorSwatch.fromKey(value);
      }

      config.actionButtonSwatch = swatch;
      config.themeDepth = clampLevel(source.optInt("themeDepth", 2));
      config.surfaceContrast = clampLevel(source.optInt("surfaceContrast", 2));
      config.glassIntensity = clampLevel(source.optInt("glassIntensity", 2));
      config.gradientStyle = clampLevel(source.optInt("gradientStyle", 0));
      // The key match ignores case, so "frost" and "FROST" find the same style; an unknown or null
      // id gives FROST.
      String focusId = source.optString("focusStyle", config.primarySwatch.focusStyle.key);
      FocusStyle focus = FocusStyle.FROST;
      if(focusId != null) {
         FocusStyle[] styles = FocusStyle.values();
         int count = styles.length;
         for(int index = 0; index < count; ++index) {
            if(styles[index].key.equalsIgnoreCase(focusId)) {
               focus = styles[index];
               break;
            }
         }
      }

      config.focusStyle = focus;
      config.accentIntensity = clampLevel(source.optInt("accentIntensity", 2));
      config.glowIntensity = clampLevel(source.optInt("glowIntensity", 2));
      config.selectionStyle = clampLevel(source.optInt("selectionStyle", 2));
      config.themeBackgroundOverride = normalizeColor(source.optString("themeBackgroundOverride", config.themeBackgroundOverride));
      config.themeSurfaceOverride = normalizeColor(source.optString("themeSurfaceOverride", config.themeSurfaceOverride));
      config.themeTextOverride = normalizeColor(source.optString("themeTextOverride", config.themeTextOverride));
      config.themeGlassOverride = normalizeColor(source.optString("themeGlassOverride", config.themeGlassOverride));
      config.selectorAccentOverride = normalizeColor(source.optString("selectorAccentOverride", config.selectorAccentOverride));
      config.selectorAccentSecondaryOverride = normalizeColor(source.optString("selectorAccentSecondaryOverride", config.selectorAccentSecondaryOverride));
      config.selectorGlowOverride = normalizeColor(source.optString("selectorGlowOverride", config.selectorGlowOverride));
      // exportVersion wins over schemaVersion; with neither key present the version is 2.
      config.exportVersion = source.optInt("exportVersion", source.optInt("schemaVersion", 2));
      return config;
   }

   public final ThemeConfig copy() {
      // Each default set here is overwritten below by this object's value, so the result matches
      // this field for field, sharing the same enum and String references.
      ThemeConfig copy = new ThemeConfig(0);
      copy.name = "";
      copy.baseThemeMode = ThemeMode.DEFAULT_WAVE;
      copy.primarySwatch = ColorSwatch.SLATE_CYAN;
      copy.menuSwatch = ColorSwatch.SLATE_CYAN;
      copy.groupListSwatch = ColorSwatch.SLATE_CYAN;
      copy.actionButtonSwatch = ColorSwatch.SLATE_CYAN;
      copy.themeDepth = 2;
      copy.surfaceContrast = 2;
      copy.glassIntensity = 2;
      copy.gradientStyle = 0;
      copy.focusStyle = FocusStyle.FROST;
      copy.accentIntensity = 2;
      copy.glowIntensity = 2;
      copy.selectionStyle = 2;
      copy.themeBackgroundOverride = "";
      copy.themeSurfaceOverride = "";
      copy.themeTextOverride = "";
      copy.themeGlassOverride = "";
      copy.selectorAccentOverride = "";
      copy.selectorAccentSecondaryOverride = "";
      copy.selectorGlowOverride = "";
      copy.exportVersion = 2;
      copy.name = this.name;
      copy.baseThemeMode = this.baseThemeMode;
      copy.primarySwatch = this.primarySwatch;
      copy.menuSwatch = this.menuSwatch;
      copy.groupListSwatch = this.groupListSwatch;
      copy.actionButtonSwatch = this.actionButtonSwatch;
      copy.themeDepth = this.themeDepth;
      copy.surfaceContrast = this.surfaceContrast;
      copy.glassIntensity = this.glassIntensity;
      copy.gradientStyle = this.gradientStyle;
      copy.focusStyle = this.focusStyle;
      copy.accentIntensity = this.accentIntensity;
      copy.glowIntensity = this.glowIntensity;
      copy.selectionStyle = this.selectionStyle;
      copy.themeBackgroundOverride = this.themeBackgroundOverride;
      copy.themeSurfaceOverride = this.themeSurfaceOverride;
      copy.themeTextOverride = this.themeTextOverride;
      copy.themeGlassOverride = this.themeGlassOverride;
      copy.selectorAccentOverride = this.selectorAccentOverride;
      copy.selectorAccentSecondaryOverride = this.selectorAccentSecondaryOverride;
      copy.selectorGlowOverride = this.selectorGlowOverride;
      copy.exportVersion = this.exportVersion;
      return copy;
   }

   public static int clampLevel(int level) {
      // For example, 7 becomes 4, -1 becomes 0, and 3 stays 3.
      return Math.max(0, Math.min(4, level));
   }

   // Returns "#RRGGBB" for opaque colors, "#AARRGGBB" otherwise, or "" if the value is not a color.
   public static String normalizeColor(String value) {
      if(value == null) {
         return "";
      } else {
         Integer color = parseColorValue(value.trim());
         if(color == null) {
            return "";
         } else {
            int argb = color.intValue();
            // "ff8800" parses as opaque and gives "#FF8800"; a color with alpha below 255 keeps
            // all eight digits, so "#80FF0000" stays "#80FF0000".
            return Color.alpha(argb) >= 255?String.format("#%06X", new Object[]{Integer.valueOf(argb & 16777215)}):String.format("#%08X", new Object[]{color});
         }
      }
   }

   // Accepts a number, "#..." color strings, bare hex digits or a "0x" prefixed hex value.
   public static Integer parseColorValue(Object value) {
      Integer color = null;
      if(value instanceof Number) {
         // intValue keeps only the low 32 bits, so a Long such as 0xFF112233L yields the matching
         // ARGB int.
         color = Integer.valueOf(((Number)value).intValue());
      } else if(value instanceof String) {
         // Values that are neither Number nor String, such as a boolean or a nested object, fall
         // through and give null.
         String text = ((String)value).trim();
         if(text.isEmpty()) {
            return null;
         } else {
            try {
               if(text.startsWith("#")) {
                  color = Integer.valueOf(Color.parseColor(text));
               } else if(!text.startsWith("0x") && !text.startsWith("0X")) {
                  // Bare text gets a "#" added before Color.parseColor, which accepts only 6 or 8
                  // hex digits there, so a name like "red" becomes "#red" and fails to null.
                  color = Integer.valueOf(Color.parseColor("#" + text));
               } else {
                  // Parsing as long lets "0xFFFFFFFF" exceed the int range; the cast keeps the low
                  // 32 bits. There is no length check, so "0x1" gives 1, whose alpha is 0.
                  color = Integer.valueOf((int)Long.parseLong(text.substring(2), 16));
               }
            } catch (Exception e) {
               color = null;
            }
         }
      }

      return color;
   }

   public final void setBaseThemeMode(ThemeMode mode) {
      ThemeMode resolved = mode;
      // Any other mode, including null, is stored as given.
      if(mode == ThemeMode.CUSTOM) {
         resolved = ThemeMode.DEFAULT_WAVE;
      }

      this.baseThemeMode = resolved;
   }

   public final JSONObject toJson() {
      JSONObject json = new JSONObject();

      // An exception from any put stops the remaining puts, and the object filled so far is still
      // returned.
      try {
         json.put("name", this.name);
         json.put("baseThemeMode", this.baseThemeMode.key);
         json.put("primarySwatchId", this.primarySwatch.key);
         json.put("menuSwatchId", this.menuSwatch.key);
         json.put("groupListSwatchId", this.groupListSwatch.key);
         json.put("actionButtonSwatchId", this.actionButtonSwatch.key);
         json.put("themeDepth", this.themeDepth);
         json.put("surfaceContrast", this.surfaceContrast);
         json.put("glassIntensity", this.glassIntensity);
         json.put("gradientStyle", this.gradientStyle);
         json.put("focusStyle", this.focusStyle.key);
         json.put("accentIntensity", this.accentIntensity);
         json.put("glowIntensity", this.glowIntensity);
         json.put("selectionStyle", this.selectionStyle);
         json.put("themeBackgroundOverride", this.themeBackgroundOverride);
         json.put("themeSurfaceOverride", this.themeSurfaceOverride);
         json.put("themeTextOverride", this.themeTextOverride);
         json.put("themeGlassOverride", this.themeGlassOverride);
         json.put("selectorAccentOverride", this.selectorAccentOverride);
         json.put("selectorAccentSecondaryOverride", this.selectorAccentSecondaryOverride);
         json.put("selectorGlowOverride", this.selectorGlowOverride);
         json.put("exportVersion", this.exportVersion);
      } catch (Exception e) {
         ;
      }

      return json;
   }
}
