package app.details;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.function.Supplier;

/**
 * The details screen's entry transition. While it is active the screen swallows select and D-pad
 * keys; it ends on the first frame at which the focus supplier gives a view, which then takes
 * focus, and onFinished runs once it ends.
 */
public final class BackdropTransitionController implements ViewTreeObserver.OnPreDrawListener {
    public final ViewGroup rootView;
    public final Supplier focusSupplier;
    public final Runnable onFinished;
    public boolean active;
    /** Set when content arrived during the transition; the next frame looks for the focus target again. */
    public boolean pendingRefresh;
    /** Down time, key code and device of a select press swallowed during the transition (-1: none). */
    public long keyDownTime = -1L;
    public int keyCode;
    public int deviceId;

    public BackdropTransitionController(ViewGroup rootView, Supplier focusSupplier, Runnable onFinished) {
        this.rootView = rootView;
        this.focusSupplier = focusSupplier;
        this.onFinished = onFinished;
    }

    public void start() {
        if (active) {
            return;
        }
        active = true;
        rootView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (active) {
            pendingRefresh = false;
            Object target = focusSupplier.get();
            if (target instanceof View) {
                ((View) target).requestFocus();
                finish();
            }
        }
        return true;
    }

    public void finish() {
        if (!active) {
            return;
        }
        active = false;
        pendingRefresh = false;
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        onFinished.run();
    }
}
