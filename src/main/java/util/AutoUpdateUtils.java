package util;

import android.content.Context;

import app.core.StringUtils;

/**
 * The automatic update's running flag ("is_auto_update_in_progress" in the app prefs), which the
 * update service and worker set and clear.
 */
public final class AutoUpdateUtils {
    private AutoUpdateUtils() {
    }

    public static boolean isAutoUpdateRunning(Context context) {
        return StringUtils.getPrefs(context).getBoolean("is_auto_update_in_progress", false);
    }

    /** Marks the automatic update as no longer running. */
    public static void clearAutoUpdateState(Context context) {
        StringUtils.setUpdating(context, false);
    }
}
