/*
 * Holds keyboard focus on a chosen target while tracking is active, driven by the anchor view's
 * tree observer callbacks. onPreDraw moves focus to the owner fragment's target at most once per
 * redraw request, and onGlobalFocusChanged decides whether a focus move out of the container
 * becomes the new tracked view or stops tracking. reset unregisters the listeners, clears the
 * state and runs onRevealed; it runs on detach, when the anchor is hidden, or after a rejected
 * move. Listeners are added on attach only if activeTracking is already true.
 */
package common;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.FocusRestoreCondition;
import app.epg3.MyWaveTask;

import com.albevo.wave_iptv.MyWaveFragment;

/**
 * While tracking is active, moves focus back to the owner's focus target when it leaves the container.
 */
public final class FocusKeeper implements ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnGlobalFocusChangeListener, View.OnAttachStateChangeListener {
    public ViewTreeObserver anchorObserver;
    public final View anchor;
    public boolean activeTracking;
    public final FocusRestoreCondition shouldFocus;
    public boolean redrawRequested;
    public final RecyclerView recycler;
    public final Callback owner;
    public final FocusRestoreCondition shouldKeepFocus;
    public final MyWaveTask onRevealed;
    public final View container;
    public View lastFocusedView;

    public FocusKeeper(View anchor, View container, RecyclerView recycler, FocusRestoreCondition shouldFocus,
             FocusRestoreCondition shouldKeep, Callback owner, MyWaveTask onRevealed) {
        this.anchor = anchor;
        this.container = container;
        this.recycler = recycler;
        this.shouldFocus = shouldFocus;
        this.shouldKeepFocus = shouldKeep;
        this.owner = owner;
        this.onRevealed = onRevealed;
    }

    /**
     * Walks up the parent chain starting at child itself, so isAnyDescendantOf(x, x) is true; a
     * null parent or child gives false.
     */
    public static boolean isAnyDescendantOf(View parent, View child) {
        if (parent == null) {
            return false;
        }
        while (child != null) {
            if (child == parent) {
                return true;
            }
            ViewParent vp = child.getParent();
            child = vp instanceof View ? (View) vp : null;
        }
        return false;
    }

    public final void reset() {
        activeTracking = false;
        redrawRequested = false;
        lastFocusedView = null;
        // A ViewTreeObserver that is no longer alive throws on removal, so listeners are removed
        // only while it is alive; the reference is dropped either way.
        if (anchorObserver != null && anchorObserver.isAlive()) {
            anchorObserver.removeOnPreDrawListener(this);
            anchorObserver.removeOnGlobalFocusChangeListener(this);
        }
        anchorObserver = null;
        anchor.removeOnAttachStateChangeListener(this);
        onRevealed.run();
    }

    public final void requestRedraw() {
        if (!activeTracking) {
            return;
        }
        // Clearing the flag lets the next onPreDraw act again, and the invalidate makes that draw
        // pass happen.
        redrawRequested = false;
        anchor.postInvalidateOnAnimation();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (!activeTracking || newFocus == null) {
            return;
        }
        if (newFocus == lastFocusedView) {
            return;
        }
        // Focus landing inside the container, or on a RecyclerView inside recycler, is not a
        // departure and is ignored.
        if (isAnyDescendantOf(container, newFocus) || (newFocus instanceof RecyclerView && isAnyDescendantOf(recycler, newFocus))) {
            return;
        }
        // A move out is accepted when the old focus sat in a container that is now hidden, when
        // the tracked view lost visibility, focusability or attachment, or when nothing was
        // tracked and there was no old focus; any other move out ends tracking.
        boolean removedFromContainer = isAnyDescendantOf(container, oldFocus) && !container.isShown();
        boolean removedFromView = oldFocus != null && oldFocus == lastFocusedView && (!oldFocus.isShown() || !oldFocus.isFocusable() || !oldFocus.isAttachedToWindow());
        boolean notInitialized = lastFocusedView == null && oldFocus == null;
        if (removedFromContainer || removedFromView || notInitialized) {
            lastFocusedView = newFocus;
            onRevealed.run();
            requestRedraw();
        } else {
            reset();
        }
    }

    @Override
    public boolean onPreDraw() {
        if (!activeTracking) {
            return true;
        }
        if (!anchor.isShown()) {
            reset();
            return true;
        }
        if (!anchor.hasWindowFocus()) {
            return true;
        }
        if (!shouldFocus.getAsBoolean()) {
            return true;
        }
        if (recycler.isComputingLayout()) {
            return true;
        }
        if (redrawRequested) {
            return true;
        }
        // Set before the keep-focus check, so a pass where shouldKeepFocus is true still uses up
        // the request until requestRedraw clears the flag.
        redrawRequested = true;
        if (shouldKeepFocus.getAsBoolean()) {
            return true;
        }
        if (!activeTracking) {
            return true;
        }
        View target = ((MyWaveFragment) owner.fragment).findFocusTarget();
        if (target == null) {
            return true;
        }
        if (!target.isShown() || !target.isFocusable()) {
            return true;
        }
        // Recording the target before requesting focus makes the resulting focus change hit the
        // same-view check in onGlobalFocusChanged and be ignored.
        lastFocusedView = target;
        if (!target.hasFocus()) {
            target.requestFocus();
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (activeTracking) {
            anchorObserver = anchor.getViewTreeObserver();
            anchorObserver.addOnPreDrawListener(this);
            anchorObserver.addOnGlobalFocusChangeListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        reset();
    }
}
