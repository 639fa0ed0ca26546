package app.details;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.ui.details.SeriesDetailsScrollView;

/**
 * Brings the series details page back to its top while one view keeps focus. activate() scrolls
 * the page to {@link #getTargetScrollY()} and holds focus on the given view; until the page
 * reaches that position the helper is {@link #active}, and the screen's key handlers swallow the
 * vertical D-pad keys so focus cannot jump while the page moves. release() ends it early.
 */
public final class SeriesScrollHelper implements ViewTreeObserver.OnPreDrawListener {
    public final SeriesDetailsScrollView scrollView;

    /** Set from activate() until the page reaches the target or release() is called. */
    public boolean active;

    /** View that keeps focus while the page scrolls; null when the helper is idle. */
    public View focusTarget;

    /** Scroll position of the previous frame, to tell a stalled scroll from a running one. */
    private int lastScrollY = -1;

    public SeriesScrollHelper(SeriesDetailsScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * The page top, or lower only as far as needed to keep the focus target's bottom edge on
     * screen, clamped to the scroll range.
     */
    public int getTargetScrollY() {
        SeriesDetailsScrollView scrollView = this.scrollView;
        int target = 0;
        View view = this.focusTarget;
        if (view != null && view.isAttachedToWindow()) {
            int bottom = view.getHeight();
            View current = view;
            // The view's bottom in the scroll content's coordinates.
            while (current != null && current.getParent() != scrollView) {
                bottom += current.getTop();
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }
            if (current != null) {
                bottom += current.getTop();
                int visible = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
                target = Math.max(0, bottom - visible);
            }
        }
        if (scrollView.getChildCount() > 0) {
            int range = Math.max(0, scrollView.getChildAt(0).getHeight()
                    - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom()));
            target = Math.min(target, range);
        }
        return target;
    }

    /**
     * Scrolls the page to the target, smoothly or at once, and keeps focus on the view. A running
     * activation is released first.
     */
    public void activate(View view, boolean smooth) {
        release();
        SeriesDetailsScrollView scrollView = this.scrollView;
        focusTarget = view;
        // A pinned scroll height would hold the page where it is.
        scrollView.releasePinnedView();
        scrollView.setFocusScrollSuppressed(false);
        if (view != null && !view.hasFocus()) {
            view.requestFocus();
        }
        int target = getTargetScrollY();
        if (scrollView.getScrollY() == target) {
            focusTarget = null;
            return;
        }
        active = true;
        lastScrollY = -1;
        scrollView.getViewTreeObserver().addOnPreDrawListener(this);
        if (smooth) {
            scrollView.smoothScrollTo(0, target);
        } else {
            scrollView.scrollTo(0, target);
        }
        scrollView.postInvalidateOnAnimation();
    }

    /** Ends an activation; safe to call when idle. */
    public void release() {
        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        active = false;
        focusTarget = null;
        lastScrollY = -1;
    }

    /**
     * Ends the activation once the page is at the target or stops moving, and puts focus back on
     * the target view if the scroll moved it away.
     */
    @Override
    public boolean onPreDraw() {
        if (!active) {
            release();
            return true;
        }
        int scrollY = scrollView.getScrollY();
        boolean arrived = scrollY == getTargetScrollY();
        boolean stalled = scrollY == lastScrollY;
        lastScrollY = scrollY;
        if (arrived || stalled) {
            View view = focusTarget;
            release();
            if (view != null && view.isAttachedToWindow() && !view.hasFocus()) {
                view.requestFocus();
            }
        }
        return true;
    }
}
