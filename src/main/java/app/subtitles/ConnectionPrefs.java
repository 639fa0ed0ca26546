package app.subtitles;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConnectionPrefs {
    public final SharedPreferences prefs;

    public ConnectionPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
    }

    public final void setSubtitlesConnected(boolean connected) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("open_subtitles_connected", connected);
        editor.apply();
    }

    /** Reads back the flag setSubtitlesConnected writes. */
    public final boolean isSubtitlesConnected() {
        return this.prefs.getBoolean("open_subtitles_connected", false);
    }

    /** The flag SubtitleFetcher and the settings screen read from these prefs. */
    public final void setSubtitlesEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("open_subtitles_enabled", enabled);
        editor.apply();
    }

    /** Reads back the flag setSubtitlesEnabled writes; off until it is turned on, as its other readers assume. */
    public final boolean isOpenSubtitlesEnabled() {
        return this.prefs.getBoolean("open_subtitles_enabled", false);
    }

    /** The settings screen's auto-download switch; on until it is turned off. */
    public final void setAutoDownloadEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("open_subtitles_auto_download", enabled);
        editor.apply();
    }

    /** Reads back the flag setAutoDownloadEnabled writes. */
    public final boolean isAutoDownloadEnabled() {
        return this.prefs.getBoolean("open_subtitles_auto_download", true);
    }

    /** The preferred subtitle language code SubtitleFetcher reads; null stores the automatic choice. */
    public final void setPreferredLanguage(String code) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("open_subtitles_pref_lang", code);
        editor.apply();
    }

    /** Reads back the code setPreferredLanguage writes; null when automatic. */
    public final String getPreferredLanguage() {
        return this.prefs.getString("open_subtitles_pref_lang", null);
    }
}
