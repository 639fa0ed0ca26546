/*
 * Manages a full-screen player overlay that is inflated from a ViewStub on first use and then
 * switched between three states. Shown is opaque black, elevation 96 and focusable; dismissed is
 * still VISIBLE but transparent and non-interactive; hidden is GONE. After inflation overlayHolder
 * holds the PlayerOverlayViews wrapper, and showOverlay and dismissOverlay act only when enabled
 * is true and that wrapper has a player view. The visible flag records the last state chosen and
 * gates restoreFocus, which posts a DispatchTask onto the overlay when focus sits on the overlay
 * itself or is outside it.
 */
package app.playback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.graphics.Color;

import app.callbacks.ViewActionRunnable;
import app.core.DispatchTask;

public final class OverlayHolder {
    public boolean enabled;
    public Object inflatedView;
    public Object overlayHolder;
    public final Object stubView;
    public boolean visible;

    /**
     * getClass() on context and errorHandler throws NullPointerException when either is null,
     * before any field is set.
     */
    public OverlayHolder(Context context, String inflatedView, Object errorHandler, boolean enabled, boolean visible) {
        context.getClass();
        errorHandler.getClass();
        this.stubView = context;
        this.inflatedView = inflatedView;
        this.overlayHolder = errorHandler;
        this.enabled = enabled;
        this.visible = visible;
    }

    /**
     * True when view is the overlay or has the overlay somewhere up its parent chain. False when
     * either is null.
     */
    public boolean isViewWithin(View view) {
        View overlayView = (View) this.inflatedView;
        if (overlayView != null && view != null) {
            if (overlayView == view) {
                return true;
            }
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent == overlayView) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void restoreFocus(View view) {
        View overlayView = (View) this.inflatedView;
        if (this.visible && overlayView != null) {
            View focusedChild = overlayView.findFocus();
            // When the overlay root itself holds focus, the task is posted only if the player view
            // is shown and focusable. Otherwise the check below cannot post either, because
            // focusedChild is not null.
            if (focusedChild == overlayView) {
                PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) this.overlayHolder;
                if (playerOverlayViews != null) {
                    View playerView = playerOverlayViews.playerView;
                    if (playerView != null && playerView.isShown() && playerView.isFocusable()) {
                        overlayView.post(new DispatchTask(this, overlayView, 10));
                        return;
                    }
                }
            }
            // Here nothing inside the overlay holds focus, and the task is posted unless view lies
            // within the overlay.
            if (!isViewWithin(view) && focusedChild == null) {
                overlayView.post(new DispatchTask(this, overlayView, 10));
            }
        }
    }

    /**
     * Returns null when nothing is inflated and stubView is not a ViewStub. A ViewStub inflates
     * only once, so later calls return the cached view.
     */
    public final View getOrInflateView() {
        View view = (View) this.inflatedView;
        if (view != null) {
            return view;
        }
        Object stub = this.stubView;
        if (!(stub instanceof ViewStub)) {
            return null;
        }
        this.inflatedView = ((ViewStub) stub).inflate();
        this.overlayHolder = new PlayerOverlayViews((View) this.inflatedView);
        // A newly inflated overlay starts hidden and non-focusable. Passing null skips the post to
        // another view.
        hideOverlay(null);
        return (View) this.inflatedView;
    }

    public final void hideOverlay(View view) {
        // visible is cleared even when nothing is inflated, and the ViewActionRunnable is still
        // posted to view in that case.
        this.visible = false;
        View overlayView = (View) this.inflatedView;
        if (overlayView == null) {
            if (view != null) {
                view.post(new ViewActionRunnable(view, 20));
                return;
            }
            return;
        }
        overlayView.setVisibility(View.GONE);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        overlayView.setClickable(false);
        overlayView.setFocusable(false);
        overlayView.setFocusableInTouchMode(false);
        overlayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (overlayView instanceof ViewGroup) {
            ((ViewGroup) overlayView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if (view != null) {
            view.post(new ViewActionRunnable(view, 20));
        }
    }

    public final boolean showOverlay() {
        View orInflateView;
        PlayerOverlayViews playerOverlayViews;
        // enabled is checked first, so a disabled holder never inflates. An inflation here runs
        // hideOverlay before the player view check, so a false result can still leave a freshly
        // inflated, hidden overlay.
        if (this.enabled && (orInflateView = getOrInflateView()) != null && (playerOverlayViews = (PlayerOverlayViews) this.overlayHolder) != null && playerOverlayViews.playerView != null) {
            this.visible = true;
            orInflateView.bringToFront();
            orInflateView.setElevation(96.0f);
            orInflateView.setTranslationZ(96.0f);
            orInflateView.setBackgroundColor(Color.BLACK);
            orInflateView.setVisibility(View.VISIBLE);
            orInflateView.setClickable(true);
            orInflateView.setFocusable(true);
            orInflateView.setFocusableInTouchMode(true);
            orInflateView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            if (orInflateView instanceof ViewGroup) {
                ((ViewGroup) orInflateView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            orInflateView.post(new DispatchTask(this, orInflateView, 10));
            return true;
        }
        return false;
    }

    public final boolean dismissOverlay() {
        View orInflateView;
        PlayerOverlayViews playerOverlayViews;
        if (this.enabled && (orInflateView = getOrInflateView()) != null && (playerOverlayViews = (PlayerOverlayViews) this.overlayHolder) != null && playerOverlayViews.playerView != null) {
            this.visible = false;
            // Focus is cleared before descendants are blocked, so no child keeps focus inside a
            // transparent overlay that no longer accepts it.
            View currentFocus = orInflateView.findFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            orInflateView.bringToFront();
            orInflateView.setElevation(96.0f);
            orInflateView.setTranslationZ(96.0f);
            orInflateView.setBackgroundColor(Color.TRANSPARENT);
            orInflateView.setVisibility(View.VISIBLE);
            orInflateView.setClickable(false);
            orInflateView.setFocusable(false);
            orInflateView.setFocusableInTouchMode(false);
            orInflateView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            if (orInflateView instanceof ViewGroup) {
                ((ViewGroup) orInflateView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            return true;
        }
        return false;
    }

    /**
     * Holds only the view. enabled starts false, so showOverlay and dismissOverlay return false
     * until it is set.
     */
    public OverlayHolder(View view) {
        this.stubView = view;
    }
}
