/*
 * Weakly holds a view; a null view leaves viewRef null instead of holding an empty reference.
 */
package app.ui2;

import android.view.View;

import java.lang.ref.WeakReference;

public final class WeakViewRef {
    public final WeakReference viewRef;

    public WeakViewRef(View view) {
        this.viewRef = view != null ? new WeakReference(view) : null;
    }
}
