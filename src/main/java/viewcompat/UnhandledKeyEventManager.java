package viewcompat;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-view state for routing unhandled key events below API 28, kept in the view's
 * tag_unhandled_key_event_manager tag.
 */
public final class UnhandledKeyEventManager {
    /** Views that have unhandled-key listeners registered. */
    public static final ArrayList<WeakReference<View>> handlerViews = new ArrayList<>();

    public WeakHashMap<View, Boolean> viewsWithHandlers;
    /** Key code to the view that consumed that key's down event. */
    public SparseArray<WeakReference<View>> capturedKeys;
    public WeakReference<KeyEvent> lastDispatchedEvent;

    /**
     * Offers the event to the unhandled-key listeners stored in the view's
     * tag_unhandled_key_listeners tag, newest first; true as soon as one consumes it.
     */
    public static boolean dispatchToListeners(View view, KeyEvent event) {
        Object tag = view.getTag(R.id.tag_unhandled_key_listeners);
        if (!(tag instanceof ArrayList)) {
            return false;
        }
        ArrayList<?> listeners = (ArrayList<?>) tag;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Object listener = listeners.get(i);
            if (listener instanceof androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat
                    && ((androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat) listener)
                    .onUnhandledKeyEvent(view, event)) {
                return true;
            }
        }
        return false;
    }
}
