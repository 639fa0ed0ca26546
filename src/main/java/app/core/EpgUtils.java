package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Small helpers of the settings screens, the player options and the schema migrations.
 */
public final class EpgUtils {
    private EpgUtils() {
    }

    /** The URI a picker activity returned, or null. */
    public static Uri extractUriFromIntent(Intent data) {
        return StringUtils.getResultUri(data);
    }

    /** Drops a table of the app's own schema if it exists. */
    public static void dropTable(SupportSQLiteDatabase database, String table) {
        database.execSQL("DROP TABLE IF EXISTS `" + table + "`");
    }

    /** Stores the buffer profile of a scope ("tv" or "vod"), normalized. */
    public static void saveValue(SharedPreferences prefs, String scope, String value) {
        StringUtils.saveFormat(prefs, scope, value);
    }

    /** The buffer profile stored for a scope, normalized ("auto" when none). */
    public static String readValue(SharedPreferences prefs, String scope) {
        return StringUtils.getBufferPreset(prefs, scope);
    }
}
