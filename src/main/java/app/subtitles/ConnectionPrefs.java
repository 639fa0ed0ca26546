package app.subtitles;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConnectionPrefs {
    public final SharedPreferences prefs;

    public ConnectionPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", 0);
        this.prefs = sharedPreferences;
    }

    public final void setSubtitlesConnected(boolean connected) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("open_subtitles_connected", connected);
        editor.apply();
    }
}
