package androidx.core.app;

import android.util.Log;

/**
 * Outlined throw helpers of the library copies: throwBadParentComponent is TaskStackBuilder's failed parent walk,
 * throwIllegalState is DataStore's Preferences file-extension check.
 */
public final class LibraryThrowHelpers {
    private LibraryThrowHelpers() {
    }

    public static void throwBadParentComponent(Throwable e) {
        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
        throw new IllegalArgumentException(e);
    }

    public static void throwIllegalState(String prefix, Object value, String suffix) {
        throw new IllegalStateException(prefix + value + suffix);
    }
}
