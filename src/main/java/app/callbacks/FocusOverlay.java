/*
 * Saves and restores a FrameLayout container's layout params, background and clickability, plus
 * one view's clip bounds, and keeps a pre-draw listener registered while saved params exist.
 * startTracking registers that listener only when params have been saved and the container is
 * attached with a live ViewTreeObserver. removePreDrawListener and restore undo the registration.
 * cancelAnimation always restores, and an animation's end restores when the container is not
 * raised. restore clears the saved fields, so a second call leaves the container's layout,
 * background and clickability unchanged.
 */
package app.callbacks;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.remote.OverlayConfig;

public final class FocusOverlay {
    /**
     * A non-null value marks a saved state; startTracking and restore both test it before touching
     * the container.
     */
    public ConstraintLayout.LayoutParams savedLayoutParams;
    public Drawable savedBackground;
    public boolean savedClickable;
    /**
     * Cleared both by the end callback and by cancelAnimation.
     */
    public ValueAnimator animator;
    // True while the container is raised (its host's full-screen state); an animation that ends
    // with this false puts the saved state back.
    public boolean animating;
    // The container's top when its state was saved; the host falls back to it when the anchor
    // view of the saved params can't be found.
    public int mode;
    /**
     * The observer the listener was added to, kept so that removal goes to that same instance
     * rather than whatever the container returns later.
     */
    public ViewTreeObserver viewTreeObserver;
    public View clippedView;
    public Rect savedClipBounds;
    public final FrameLayout container;
    public final OverlayConfig config;
    public final int[] containerLocation;
    public final int[] targetLocation;
    public final Rect containerRect;
    public final Rect targetRect;
    public final PreDrawListener preDrawListener;
    public final AttachStateListener attachListener;

    public FocusOverlay(FrameLayout container, OverlayConfig config) {
        this.container = container;
        this.config = config;
        containerLocation = new int[2];
        targetLocation = new int[2];
        containerRect = new Rect();
        targetRect = new Rect();
        // Both listeners receive this overlay with kind 0 and are built once, so the same
        // instances can be added and later removed.
        preDrawListener = new PreDrawListener(this, 0);
        attachListener = new AttachStateListener(this, 0);
    }

    public final void startTracking() {
        // Removing first keeps at most one registration, so repeated calls do not stack listeners.
        removePreDrawListener();
        if (savedLayoutParams != null) {
            View container = this.container;
            if (container.isAttachedToWindow()) {
                ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                // A dead observer cannot take listeners, so it is treated as absent and nothing is
                // registered.
                if (!viewTreeObserver.isAlive()) {
                    viewTreeObserver = null;
                }
                if (viewTreeObserver != null) {
                    this.viewTreeObserver = viewTreeObserver;
                    viewTreeObserver.addOnPreDrawListener(preDrawListener);
                }
            }
        }
    }

    public final void cancelAnimation() {
        Animator animator = this.animator;
        if (animator != null) {
            // Listeners are removed before cancel, so this animator's cancel and end callbacks do
            // not run, and the state is put back only once, here.
            animator.removeAllListeners();
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
        animating = false;
        restore();
    }

    public final void removePreDrawListener() {
        ViewTreeObserver viewTreeObserver = this.viewTreeObserver;
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = null;
            }
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
        }
        // Cleared even when the observer was already dead, so the next startTracking begins with
        // no stale reference.
        this.viewTreeObserver = null;
    }

    // Puts back the clip bounds, layout params, background and clickability saved earlier.
    public final void restore() {
        AttachStateListener attachListener = this.attachListener;
        View container = this.container;
        // Both listeners are detached before anything is put back, so no tracking stays registered
        // once restore returns.
        container.removeOnAttachStateChangeListener(attachListener);
        removePreDrawListener();
        View clippedView = this.clippedView;
        if (clippedView != null) {
            // A null savedClipBounds removes clipping from the view.
            clippedView.setClipBounds(savedClipBounds);
        }
        this.clippedView = null;
        savedClipBounds = null;
        ConstraintLayout.LayoutParams layoutParams = savedLayoutParams;
        if (layoutParams != null) {
            // A new ConstraintLayout.LayoutParams built from the saved one is set on the container.
            container.setLayoutParams(new ConstraintLayout.LayoutParams(layoutParams));
        }
        // Background and clickability are put back only when params were saved, so a restore with
        // no saved state leaves them as they are.
        if (savedLayoutParams != null) {
            container.setBackground(savedBackground);
            container.setClickable(savedClickable);
        }
        savedLayoutParams = null;
        savedBackground = null;
    }
}
