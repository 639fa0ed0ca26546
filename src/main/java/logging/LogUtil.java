package logging;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    /** Logs the message at warning level. */
    public static void warn(String message) {
        Log.w("LogUtil", message);
    }
}
