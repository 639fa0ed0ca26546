/*
 * Pairs a kind code with a ThemeMode and converts it to and from JSON, where kind 1 means
 * following the app. Both factories and fromJson swap the CUSTOM mode for a fixed default mode;
 * the plain constructor keeps whatever it is given.
 */
package app.theme2;

import org.json.JSONObject;

import app.sync3.EnumStrings;
import lastSession.ActionCodes;

public final class ThemeModeOption {
    public final int kind;
    public final ThemeMode mode;

    public ThemeModeOption(int kind, ThemeMode mode) {
        this.kind = kind;
        this.mode = mode;
    }

    public static ThemeModeOption ofFollowingApp(ThemeMode fallback) {
        if (fallback == ThemeMode.CUSTOM) fallback = ThemeMode.DEFAULT_WAVE;
        return new ThemeModeOption(1, fallback);
    }

    public static ThemeModeOption ofCustomOverride(ThemeMode overrideMode) {
        if (overrideMode == ThemeMode.CUSTOM) overrideMode = ThemeMode.DEFAULT_WAVE;
        return new ThemeModeOption(2, overrideMode);
    }

    public final boolean isFollowingApp() {
        return this.kind == 1;
    }

    public final ThemeModeOption copy() {
        return new ThemeModeOption(this.kind, this.mode);
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Errors from put are swallowed, so a partly filled or empty object can be returned.
        try {
            obj.put("kind", EnumStrings.typeLabel(this.kind));
            obj.put("mode", this.mode.key);
        } catch (Exception ignored) {
        }
        return obj;
    }

    public static ThemeModeOption fromJson(JSONObject obj, ThemeModeOption fallback) {
        // A missing kind falls back to the fallback's label, but a label that matches none of
        // ActionCodes.values(2) gives kind 1, not the fallback's kind.
        String kindRaw = obj.optString("kind", EnumStrings.typeLabel(fallback.kind));
        int kind = 1;
        if (kindRaw != null) {
            for (int value : ActionCodes.values(2)) {
                if (EnumStrings.typeLabel(value).equalsIgnoreCase(kindRaw)) {
                    kind = value;
                    break;
                }
            }
        }
        // The mode falls back to the fallback's key when it is absent; CUSTOM is then replaced, as
        // in the factories.
        ThemeMode mode = ThemeMode.fromKey(obj.optString("mode", fallback.mode.key));
        if (mode == ThemeMode.CUSTOM) mode = ThemeMode.DEFAULT_WAVE;
        return new ThemeModeOption(kind, mode);
    }
}
