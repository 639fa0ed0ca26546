package util;

import android.content.Context;

/**
 * Application context, set once background start-up work has finished; null until then.
 */
public final class AppHolder {
    public static volatile Context context;

    private AppHolder() {
    }
}
