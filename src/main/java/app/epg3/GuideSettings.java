package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.StringUtils;

/** The settings the programme guide keeps (its "viewMode" switch), in the application's main settings file. */
public final class GuideSettings {
    public final SharedPreferences prefs;

    private GuideSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static GuideSettings get(Context context) {
        return new GuideSettings(StringUtils.getPrefs(context));
    }
}
