package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Shared per-view state of the key-event compat helpers.
 */
public final class ViewKeyCompat {
    public static final WeakHashMap<View, Object> viewListeners = new WeakHashMap<>();

    private ViewKeyCompat() {
    }
}
