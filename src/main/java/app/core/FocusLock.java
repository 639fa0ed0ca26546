/*
 * Pins keyboard focus on one container ViewGroup by making it focusable ahead of its children and
 * requesting focus. It first saves the container's three focus settings so unlockFocus can put
 * them back. Only one container is locked at a time, and locking another first unlocks the current
 * one. scheduleFocusLock does nothing unless a container is locked; otherwise it stores a target
 * and action, attaches layout and window-focus listeners once per lock, and posts restoreRunnable,
 * with postScheduled keeping at most one post pending.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.grid.WindowFocusListener;
import app.epg3.DeferredTargetRunnable;
import app.ui2.LayoutListener;

public final class FocusLock {
    public final LayoutListener layoutListener = new LayoutListener(this, 2);

    public final WindowFocusListener focusChangeListener = new WindowFocusListener(this, 1);

    public final DeferredTargetRunnable restoreRunnable = new DeferredTargetRunnable(this, 18);

    public ViewTreeObserver observer;
    public ViewGroup callbackContainer;
    public Runnable pendingAction;
    public boolean postScheduled;
    public ViewGroup container;
    public boolean savedFocusable;
    public boolean savedFocusableInTouchMode;
    public int savedDescendantFocusability;

    public void lockFocus(ViewGroup target) {
        // Relocking the same container returns early, which keeps the saved settings from being
        // overwritten with the values set below.
        if (container == target) return;
        unlockFocus();
        if (target != null) {
            container = target;
            savedDescendantFocusability = container.getDescendantFocusability();
            savedFocusable = container.isFocusable();
            savedFocusableInTouchMode = container.isFocusableInTouchMode();
    
            // setFocusableInTouchMode(true) also makes the view focusable, which is why focusable
            // is saved and restored as well.
            container.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            container.setFocusableInTouchMode(true);
            container.requestFocus();
        }
    }

    public void unlockFocus() {
        ViewGroup previous = container;
        if (previous == null) return;
    
        container = null;
        previous.removeCallbacks(restoreRunnable);
        postScheduled = false;
    
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.removeOnWindowFocusChangeListener(focusChangeListener);
        }
    
        // The view may now report a different observer than the one registered on, so the
        // listeners are also removed from the current one.
        final ViewTreeObserver current = previous.getViewTreeObserver();
        if (current != observer && current != null && current.isAlive()) {
            current.removeOnGlobalLayoutListener(layoutListener);
            current.removeOnWindowFocusChangeListener(focusChangeListener);
        }
    
        observer = null;
        callbackContainer = null;
        pendingAction = null;
    
        previous.setDescendantFocusability(savedDescendantFocusability);
        previous.setFocusableInTouchMode(savedFocusableInTouchMode);
        previous.setFocusable(savedFocusable);
    }

    public boolean isFocusLocked() {
        return container != null;
    }

    public void scheduleFocusLock(ViewGroup cont, Runnable onFocusRestored) {
        if (container == null || cont == null) return;
    
        callbackContainer = cont;
        pendingAction = onFocusRestored;
    
        if (observer == null) {
    
            observer = container.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(layoutListener);
            observer.addOnWindowFocusChangeListener(focusChangeListener);
        }
    
        postRestore();
    }

    public void postRestore() {
        if (container != null && !postScheduled) {
            // post returns false when the runnable was not queued; the flag then stays false so a
            // later call can retry.
            postScheduled = container.post(restoreRunnable);
        }
    }

    public static boolean isViewVisible(View v) {
        // Adds an alpha check to isShown: a fully transparent ancestor, such as a parent at alpha
        // 0, makes the view count as hidden.
        if (!v.isShown()) return false;
        View view = v;
        while (view != null) {
            float alpha = view.getAlpha();
            if (alpha <= 0 || view.getVisibility() != View.VISIBLE) return false;
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return true;
    }
}
