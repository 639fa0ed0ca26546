package androidx.recyclerview.widget;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    /** Logs the message and the throwable at error level. */
    public static void logError(String message, Throwable throwable) {
        Log.e("LogHelper", message, throwable);
    }
}
