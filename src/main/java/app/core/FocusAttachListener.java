/*
 * Keeps a global focus-change listener registered on the view's ViewTreeObserver only while the
 * view is attached to a window. The constructor subscribes to attach-state events and registers at
 * once if the view is already attached; detaching unregisters through detachObserver. The observer
 * field remembers the exact ViewTreeObserver that received the listener, so removal targets that
 * same instance.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

import app.focus.FocusChangeDispatcher;
import app.timeshift.DispatchFunction;

/**
 * Registers a global focus change listener on the view's ViewTreeObserver while the
 * view is attached to a window, and removes it again on detach.
 */
public final class FocusAttachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final DispatchFunction callback;
    public final FocusChangeDispatcher focusListener;
    public android.view.ViewTreeObserver observer;
    public boolean attached;

    public FocusAttachListener(View view, DispatchFunction callback) {
        this.view = view;
        this.callback = callback;
        this.focusListener = new FocusChangeDispatcher(this, 7);
        view.addOnAttachStateChangeListener(this);
        if (view.isAttachedToWindow()) {
            onViewAttachedToWindow(view);
        }
    }

    /**
     * The field is cleared before removal, so repeated calls do nothing. A dead observer is
     * skipped because calling methods on it throws.
     */
    public void detachObserver() {
        ViewTreeObserver current = observer;
        observer = null;
        if (current != null && current.isAlive()) {
            current.removeOnGlobalFocusChangeListener(focusListener);
        }
    }

    @Override
    public void onViewAttachedToWindow(View attachedView) {
        if (!attached) {
            // Any earlier registration is dropped first, so the listener is never added twice.
            detachObserver();
            android.view.ViewTreeObserver observerCandidate = view.getViewTreeObserver();
            // The listener is registered only on a live observer; otherwise observer stays null.
            if (observerCandidate.isAlive()) {
                observer = observerCandidate;
                observerCandidate.addOnGlobalFocusChangeListener(focusListener);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View detachedView) {
        detachObserver();
    }
}
