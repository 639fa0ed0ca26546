/*
 * Holds what ScrollAffordance needs for one view: a weak reference to it, its arrow drawable, the
 * listener objects that feed updates, the observed RecyclerView adapter, and the view settings
 * captured at construction for detach to restore. scheduleUpdate merges requests by raising a
 * pending level and posts one animation-frame run, guarded by updateScheduled, until released is
 * set. attach and detach manage the tree observer listeners and are safe to repeat.
 */
package app.ui2;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutChangeDispatcher;
import app.callbacks.AttachStateListener;
import app.callbacks.DelayedAction;
import app.callbacks.ScrollDispatcher;
import app.callbacks2.ChildAttachListener;

import java.lang.ref.WeakReference;

/** Per-view scroll state, listener owner, and adapter tracking. */
public final class ScrollAffordanceState {
    /**
     * Weak because this state is a value in ScrollAffordance's weak map, and a strong reference
     * from the value would keep its own key alive.
     */
    public final WeakReference<View> viewRef;
    public final ScrollAffordanceDrawable drawable;
    public final ScrollDispatcher recyclerScrollListener;
    public final ChildAttachListener childAttachListener;
    public RecyclerView.Adapter adapter;
    /**
     * The same instance must be used to register and unregister, so it is created once and reused
     * across adapter changes.
     */
    public final androidx.recyclerview.widget.AnyChangeObserver adapterObserver = new androidx.recyclerview.widget.AnyChangeObserver(this, 2);
    /**
     * Remembers the observer the listeners were added to, since a view's ViewTreeObserver can be
     * replaced, and removal must target the one used in attach.
     */
    public android.view.ViewTreeObserver viewTreeObserver;
    public final AttachStateListener attachStateListener = new AttachStateListener(this, 2);
    public final LayoutChangeDispatcher layoutChangeListener = new app.ui.LayoutChangeDispatcher(this, 4);
    /** Reusable no-allocation ViewTreeObserver callback. */
    public final ScrollChangedListener scrollChangedListener = new ScrollChangedListener(this);
    /** Reusable no-allocation global layout callback. */
    public final LayoutListener globalLayoutListener = new LayoutListener(this, 0);

    public final DelayedAction updateRunnable = new app.callbacks.DelayedAction(this, 26);

    /**
     * Paddings as they were when the state was built; ScrollAffordance.detach writes them back.
     */
    public int paddingStart;
    public int paddingTop;
    public int paddingEnd;
    public int paddingBottom;
    public final int overScrollMode;
    public final boolean fadingEdgeEnabled;
    public final int fadingEdgeLength;
    public final boolean willNotDraw;
    public final boolean verticalScrollBarEnabled;
    public final boolean clipToPadding;
    /**
     * Set by ScrollAffordance.detach; from then on, scheduleUpdate does nothing.
     */
    public boolean released;

    public boolean attached;
    /**
     * pendingLevel is the highest level requested since the last run, at least 1 once any request
     * arrives. edgeThreshold is one density-independent pixel converted to pixels, never below 1.
     */
    public boolean updateScheduled; public int pendingLevel; public final int edgeThreshold;
    public ScrollAffordanceState(View view) {
        this.viewRef = new WeakReference<>(view);
        paddingStart = view.getPaddingStart();
        paddingTop = view.getPaddingTop();
        paddingEnd = view.getPaddingEnd();
        paddingBottom = view.getPaddingBottom();
        overScrollMode = view.getOverScrollMode();
        fadingEdgeEnabled = view.isVerticalFadingEdgeEnabled();
        // Keeps the larger of the two lengths. A result of 0 means none was recorded, and detach
        // then leaves the length alone.
        fadingEdgeLength = Math.max(view.getVerticalFadingEdgeLength(), view.getHorizontalFadingEdgeLength());
        willNotDraw = view.willNotDraw();
        verticalScrollBarEnabled = view.isVerticalScrollBarEnabled();
        // A view that is not a ViewGroup counts as clipping; detach only applies this value to
        // ViewGroups.
        clipToPadding = !(view instanceof ViewGroup) || ((ViewGroup) view).getClipToPadding();
        // At density 1.5, 1 dip rounds to 2 px. The max keeps the result at 1 or more on any
        // display.
        edgeThreshold = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, view.getResources().getDisplayMetrics())));
        this.drawable = new ScrollAffordanceDrawable(this.viewRef);
        boolean isRecyclerView = view instanceof RecyclerView;
        // Only RecyclerViews get these listeners. For other views, both stay null, which callers
        // check.
        this.recyclerScrollListener = isRecyclerView ? new ScrollDispatcher(this, 5) : null;
        this.childAttachListener = isRecyclerView ? new ChildAttachListener(this, 1) : null;
    }

    public final void attach() {
        View v = viewRef.get();
        if (v == null) return;
        // Listeners come off any previous observer first, so calling attach twice never registers
        // them twice.
        detach();
        ViewTreeObserver obs = v.getViewTreeObserver();
        // A dead observer cannot take listeners. Then nothing is registered and viewTreeObserver
        // stays null.
        if (obs.isAlive()) {
            obs.addOnScrollChangedListener(scrollChangedListener);
            obs.addOnGlobalLayoutListener(globalLayoutListener);
           viewTreeObserver = obs;
        }
    }

    public final void scheduleUpdate(int level) {
        if (released) return;
        // Levels below 1 count as 1, and the highest request wins. Pending 0 followed by requests
        // 2 and 1 leaves 2.
        pendingLevel = Math.max(pendingLevel, Math.max(1, level));
        View v = viewRef.get();
        // Posts on the next animation frame only when no run is waiting; a request made meanwhile
        // only raises the level.
        if (v != null && !updateScheduled && !released) {
            updateScheduled = true;
            v.postOnAnimation(updateRunnable);
        }
    }

    public final void updateAdapterObserver(RecyclerView rv) {
        RecyclerView.Adapter newAdapter = rv.getAdapter();
        // The same adapter, including both null, needs nothing. Otherwise the old registration is
        // dropped before the new one, so the observer is on at most one adapter.
        if (adapter == newAdapter) return;
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
            adapter = null;
        }
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(adapterObserver);
            adapter = newAdapter;
        }
    }

    public final void detach() {
        android.view.ViewTreeObserver obs = this.viewTreeObserver;
        // Removal is skipped on a dead observer, and the stored reference is cleared either way.
        if (obs != null && obs.isAlive()) {
            obs.removeOnScrollChangedListener(scrollChangedListener);
            obs.removeOnGlobalLayoutListener(globalLayoutListener);
        }
        this.viewTreeObserver = null;
    }
}
