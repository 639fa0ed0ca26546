/*
 * Ties a RecyclerView and an overlay view to one ScrollEdgeDrawable that paints their edge fades.
 * Both views are held through weak references, and the same references go to the drawable so it
 * never keeps them alive. Scroll, layout-change and attach listeners are created with this object
 * as owner. The layout listeners call invalidateEdges so the fades are redrawn.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import app.callbacks.AttachStateListener;
import app.callbacks.ScrollDispatcher;

public final class ScrollEdgeEffect {
    public final ScrollEdgeDrawable drawable;
    public final ScrollDispatcher scrollCallback = new ScrollDispatcher(this, 17);
    public final LayoutChangeListener firstLayoutListener = new LayoutChangeListener(this, 0);
    public final LayoutChangeListener secondLayoutListener = new LayoutChangeListener(this, 1);
    public final AttachStateListener attachListener = new AttachStateListener(this, 9);
    public final WeakReference<RecyclerView> viewRef;
    public final WeakReference<View> overlayRef;


    public ScrollEdgeEffect(RecyclerView paramRecyclerView, View paramView, int fadeInset, int fadeOutset, int color) {
        this.viewRef = new WeakReference<>(paramRecyclerView);
        this.overlayRef = new WeakReference<>(paramView);
        this.drawable = new ScrollEdgeDrawable(this.viewRef, this.overlayRef, fadeInset, fadeOutset, color);
    }

    /**
     * Does nothing once the overlay has been collected. Otherwise it invalidates both the drawable
     * and the overlay so draw runs again with the current scroll state.
     */
    public final void invalidateEdges() {
        View localView = this.overlayRef.get();
        if (localView == null) {
            return;
        }
        this.drawable.invalidateSelf();
        localView.invalidate();
    }
}
