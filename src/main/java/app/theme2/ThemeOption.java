/*
 * Pairs a kind code with a ColorSwatch and converts it to and from JSON, where kind 1 means
 * following the app. Unlike the mode option, any swatch is kept as given, and kind labels come
 * from typeToString.
 */
package app.theme2;

import org.json.JSONObject;

import app.sync3.EnumStrings;
import lastSession.ActionCodes;

public final class ThemeOption {
    public final int kind;
    public final ColorSwatch swatch;

    public ThemeOption(int kind, ColorSwatch swatch) {
        this.kind = kind;
        this.swatch = swatch;
    }

    public static ThemeOption ofFollowingApp(ColorSwatch fallback) {
        return new ThemeOption(1, fallback);
    }

    public static ThemeOption ofCustom(ColorSwatch value) {
        return new ThemeOption(2, value);
    }

    public final boolean isFollowingApp() {
        return this.kind == 1;
    }

    public final ThemeOption copy() {
        return new ThemeOption(this.kind, this.swatch);
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Errors from put are swallowed, so the returned object may lack keys.
        try {
            obj.put("kind", EnumStrings.typeToString(this.kind));
            obj.put("swatch", this.swatch.key);
        } catch (Exception ignored) {
        }
        return obj;
    }

    public static ThemeOption fromJson(JSONObject obj, ThemeOption fallback) {
        // An absent kind uses the fallback's label, while a label that matches no value of
        // ActionCodes.values(2) yields kind 1.
        String kindRaw = obj.optString("kind", EnumStrings.typeToString(fallback.kind));
        int kind = 1;
        if (kindRaw != null) {
            for (int value : ActionCodes.values(2)) {
                if (EnumStrings.typeToString(value).equalsIgnoreCase(kindRaw)) {
                    kind = value;
                    break;
                }
            }
        }
        // The swatch key also defaults to the fallback's key, and ColorSwatch.fromKey resolves
        // whatever key is found.
        ColorSwatch swatch = ColorSwatch.fromKey(obj.optString("swatch", fallback.swatch.key));
        return new ThemeOption(kind, swatch);
    }
}
