package androidx.core.app;

import android.util.Log;

/**
 * Outlined throw helpers of the library copies: m is TaskStackBuilder's failed parent walk,
 * r is DataStore's Preferences file-extension check.
 */
public final class p_2 {
    private p_2() {
    }

    public static void m(Throwable e) {
        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
        throw new IllegalArgumentException(e);
    }

    public static void r(String prefix, Object value, String suffix) {
        throw new IllegalStateException(prefix + value + suffix);
    }
}
