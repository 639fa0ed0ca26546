/*
 * Models a saved theme preset and rebuilds one from JSON layered over a template preset. The
 * constructor fills every field with defaults and a fresh random id, copy() duplicates a preset
 * field by field, and fromJson works on a copy of the template, so any key absent from the JSON
 * keeps the template's value.
 */
package app.theme2;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONObject;

public final class ThemePreset {
    public String id;
    public String name;
    public ThemeModeOption themeSelection;
    public ThemeOption selectorSelection;
    public ThemeConfig config;
    public ThemeFollowMode playerAppearanceMode;
    public long createdAt;
    public long updatedAt;

    /**
     * Defaults are the follow-app DEFAULT_WAVE mode, the follow-app SLATE_CYAN swatch, a new
     * ThemeConfig and a player that follows the app theme.
     */
    public ThemePreset() {
        id = UUID.randomUUID().toString();
        name = "";
        themeSelection = ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE);
        selectorSelection = ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN);
        config = new ThemeConfig();
        playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
        // Both timestamps take the same instant, so a new preset starts with updatedAt equal to
        // createdAt.
        updatedAt = createdAt = System.currentTimeMillis();
    }

    /**
     * The random id made by the constructor is overwritten, so the copy keeps the same id and
     * timestamps; the nested selections and config go through their own copy().
     */
    public final ThemePreset copy() {
        ThemePreset themePreset = new ThemePreset();
        themePreset.id = this.id;
        themePreset.name = this.name;
        themePreset.themeSelection = this.themeSelection.copy();
        themePreset.selectorSelection = this.selectorSelection.copy();
        themePreset.config = this.config.copy();
        themePreset.playerAppearanceMode = this.playerAppearanceMode;
        themePreset.createdAt = this.createdAt;
        themePreset.updatedAt = this.updatedAt;
        return themePreset;
    }

    /**
     * The template passed in is not modified; every change lands on its copy, which is returned.
     */
    public static ThemePreset fromJson(JSONObject jSONObject, ThemePreset themePreset) {
        ThemePreset copy = themePreset.copy();
        String optString = jSONObject.optString("id", copy.id);
        // A present but empty id gets a new random id rather than the template's.
        if (TextUtils.isEmpty(optString)) {
            optString = UUID.randomUUID().toString();
        }
        copy.id = optString;
        String optString2 = jSONObject.optString("name", copy.name);
        // An empty name keeps the template's name; otherwise it is trimmed, so " Night " becomes
        // "Night" and "   " becomes an empty name.
        if (!TextUtils.isEmpty(optString2)) {
            copy.name = optString2.trim();
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("themeSelection");
        if (optJSONObject != null) {
            copy.themeSelection = ThemeModeOption.fromJson(optJSONObject, copy.themeSelection).copy();
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("selectorSelection");
        if (optJSONObject2 != null) {
            copy.selectorSelection = ThemeOption.fromJson(optJSONObject2, copy.selectorSelection).copy();
        }
        JSONObject optJSONObject3 = jSONObject.optJSONObject("config");
        if (optJSONObject3 != null) {
            copy.config = ThemeConfig.fromJson(optJSONObject3, copy.config).copy();
        }
        copy.playerAppearanceMode = ThemeFollowMode.fromKey(jSONObject.optString("playerAppearanceMode", copy.playerAppearanceMode.key));
        copy.createdAt = jSONObject.optLong("createdAt", copy.createdAt);
        copy.updatedAt = jSONObject.optLong("updatedAt", copy.updatedAt);
        return copy;
    }

    /** Creates an instance without any default values. */
    public ThemePreset(int ignored) {
    }
}
