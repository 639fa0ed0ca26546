/*
 * Draws a focus highlight over the RecyclerView item that contains the focused view, and slides it
 * from the old item to the new one when focus steps to an adjacent adapter position. attach() adds
 * the decoration and, once the RecyclerView is in a window, hooks the view tree's pre-draw and
 * global-focus callbacks; detach() undoes all of this permanently. On each pre-draw, onPreDraw()
 * finds the focused item, copies the last drawn rectangle into previousBounds and may start the
 * animator. onDrawOver() then blends previousBounds toward the item's live bounds by
 * animationProgress. While a layout pass is running, changes to the decoration list are posted as
 * RecyclerTask runs instead.
 */
package app.expand;

import app.callbacks.AnimatorUpdateHandler;
import app.callbacks.ScrollDispatcher;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.core.NavigatorAppearance;

public final class FocusHighlighter extends RecyclerView.ItemDecoration implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener,
        ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Runs from 0 to 1 over 180 ms and is started only for moves between neighbouring items; its
     * update listener is built with this object and the RecyclerView.
     */
    public final ValueAnimator animator;
    public final RecyclerView.Adapter adapter;
    public View focusedView;
    /**
     * Target rectangle of the focused item in RecyclerView coordinates, recomputed by
     * computeBounds on every pre-draw and draw.
     */
    public final RectF focusedBounds;
    /**
     * Last target seen by onPreDraw; a difference from it means the item moved or resized since
     * then.
     */
    public final RectF settledBounds;
    /**
     * Rectangle drawn last; it is empty while nothing is highlighted, which also rules out a slide
     * on the next focus change.
     */
    public final RectF currentBounds;
    /**
     * Where the highlight was when focus last changed, so it is the start point of the slide.
     */
    public final RectF previousBounds;
    public Drawable focusDrawable;
    /**
     * Appearance signature the drawable was built for; a different signature from the item's
     * context forces a rebuild.
     */
    public int drawableTint;
    public boolean attached;
    /**
     * Set only by detach and never cleared in this class, so it blocks any later attach and all
     * drawing.
     */
    public boolean released;
    /**
     * Fraction of the way from previousBounds to focusedBounds; 1 means the highlight sits exactly
     * on the item.
     */
    public float animationProgress;
    public final RecyclerView recyclerView;
    public ViewTreeObserver treeObserver;
    public final ScrollDispatcher scrollListener;
    public FocusHighlighter(RecyclerView rv) {
        previousBounds = new RectF();
        currentBounds = new RectF();
        focusedBounds = new RectF();
        settledBounds = new RectF();
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animationProgress = 1.0F;
        scrollListener = new ScrollDispatcher(this, 18);
        recyclerView = rv;
        adapter = rv.getAdapter();
        animator.setDuration(180L);
        animator.setInterpolator(new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f));
        animator.addUpdateListener(new AnimatorUpdateHandler(this, rv, 3));
    }
    /**
     * Maps the view's own rectangle through its transform matrix (translation, scale, rotation)
     * and then shifts it by left/top into parent coordinates. Example: a 100x50 view at left 10,
     * top 20, scaled 1.1 about its centre gives x from -5 to 105, so the result is 5..115 by
     * 17.5..72.5.
     */
    public static void computeBounds(View view, RectF bounds) {
        bounds.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
    }
    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State rvState) {
        if (released) return;
        View view = focusedView;
        // Draws nothing unless the item is still a direct child of this RecyclerView, still holds
        // focus, the window is focused and a drawable exists.
        if (view == null || view.getParent() != parent || !focusedView.hasFocus() || !parent.hasWindowFocus() || focusDrawable == null) {
            return;
        }
        View v = focusedView;
        RectF target = focusedBounds;
        computeBounds(v, target);
        // Linear blend per edge: with prev.left 0, target.left 100 and p 0.25, the left edge is
        // 25; at p 1 the result equals the target.
        float p = animationProgress;
        RectF current = currentBounds;
        RectF prev = previousBounds;
        float f = prev.left;
        float l = (target.left - f) * p + f;
        float t = ((target.top - prev.top) * p) + prev.top;
        float r = ((target.right - prev.right) * p) + prev.right;
        float b = ((target.bottom - prev.bottom) * p) + prev.bottom;
        current.set(l, t, r, b);
        // Skips rectangles with zero or negative width or height, for example a zero-size item.
        if (current.isEmpty()) {
            return;
        }
        int state = c.save();
        // Keeps the highlight inside the RecyclerView when the item is partly scrolled out.
        c.clipRect(0, 0, parent.getWidth(), parent.getHeight());
        c.translate(current.left, current.top);
        // Follows the item's own alpha, so an item at 0.5 alpha gives the highlight an alpha of
        // 128.
        focusDrawable.setAlpha(Math.round(focusedView.getAlpha() * 255.0f));
        focusDrawable.setBounds(0, 0, Math.round(current.width()), Math.round(current.height()));
        focusDrawable.draw(c);
        c.restoreToCount(state);
    }
    /**
     * Marks itself released before anything else, so an attach task that is still posted returns
     * without re-adding the decoration.
     */
    public final void detach() {
        released = true;
        reset();
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.removeOnAttachStateChangeListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        if (attached) {
            // RecyclerView refuses decoration changes during layout, so removal is retried from a
            // posted kind-0 task.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new RecyclerTask(this, 0));
            } else {
                recyclerView.removeItemDecoration(this);
                attached = false;
            }
        }
    }
    /**
     * Does nothing once released, or if the RecyclerView's adapter has changed since construction.
     */
    public final void attach() {
        if (released) return;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.getAdapter() != adapter) return;
        if (recyclerView.isComputingLayout()) {
            // The posted kind-1 task calls attach again, so every check above runs once more.
            recyclerView.post(new RecyclerTask(this, 1));
        } else {
            recyclerView.addItemDecoration(this);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnAttachStateChangeListener(this);
            attached = true;
            // When the RecyclerView is not yet in a window, onViewAttachedToWindow hooks the tree
            // observer later instead.
            if (recyclerView.isAttachedToWindow()) {
                reset();
                treeObserver = recyclerView.getViewTreeObserver();
                treeObserver.addOnPreDrawListener(this);
                treeObserver.addOnGlobalFocusChangeListener(this);
                recyclerView.invalidate();
            }
        }
    }
    public final void reset() {
        // Removing listeners from a dead observer throws, so only a live one is cleaned up;
        // previousBounds and animationProgress are left as they are.
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(this);
            treeObserver.removeOnGlobalFocusChangeListener(this);
        }
        treeObserver = null;
        animator.cancel();
        focusedView = null;
        currentBounds.setEmpty();
        settledBounds.setEmpty();
    }
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus changes elsewhere are ignored while nothing is highlighted; otherwise the
        // invalidate leads to a pre-draw that re-evaluates the focused item.
        if (focusedView == null) {
            RecyclerView recyclerView = this.recyclerView;
            if (!recyclerView.hasFocus()) return;
        }
        recyclerView.invalidate();
    }
    @Override
    public final boolean onPreDraw() {
        View view2;
        RecyclerView recyclerView = this.recyclerView;
        View focus = recyclerView.findFocus();
        // No highlight once released, while hidden, when the window has no focus, or when nothing
        // inside has focus; findContainingItemView also returns null for focus outside any item.
        if (released || !recyclerView.isShown() || !recyclerView.hasWindowFocus() || focus == null) {
            view2 = null;
        } else {
            view2 = recyclerView.findContainingItemView(focus);
        }
        if (view2 != focusedView) {
            View old = focusedView;
            // -1 stands for "no item" on either side and prevents a slide.
            int oldPos = old == null ? -1 : ((RecyclerView.LayoutParams) old.getLayoutParams()).getAbsoluteAdapterPosition();
            int newPos = view2 == null ? -1 : ((RecyclerView.LayoutParams) view2.getLayoutParams()).getAbsoluteAdapterPosition();
            // Slides only between neighbouring positions with something already drawn: 4→5
            // animates, while 4→7 or a first focus jumps straight to the target.
            boolean moved = oldPos != -1
                    && newPos != -1
                    && Math.abs(newPos - oldPos) == 1
                    && !currentBounds.isEmpty();
            animator.cancel();
            // Starting from the rectangle last drawn, which may be mid-slide, makes an interrupted
            // animation continue from where the highlight visibly is.
            previousBounds.set(currentBounds);
            focusedView = view2;
            animationProgress = 1.0F;
            if (view2 == null) {
                currentBounds.setEmpty();
            } else {
                int signature = NavigatorAppearance.getAppearanceSignature(view2.getContext());
                Drawable d = focusDrawable;
                // Rebuilt when missing or when the appearance signature changed; mutate() keeps
                // the alpha and state changes from reaching other drawables that share its state.
                if (d == null || drawableTint != signature) {
                    focusDrawable = NavigatorAppearance.createTransparentSelector(8.0F, view2.getContext())
                            .mutate();
                    // The enabled-and-focused state makes a selector show its focused look.
                    focusDrawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused});
                    drawableTint = signature;
                }
                // With animators disabled system-wide, progress stays at 1 and the highlight
                // jumps.
                if (moved && ValueAnimator.areAnimatorsEnabled()) {
                    animationProgress = 0.0F;
                    animator.start();
                }
            }
            recyclerView.invalidate();
        }
        // Even without a focus change the item can move through scrolling or item animations, so
        // the bounds are compared on every pre-draw and a redraw is asked for only when they
        // differ.
        View focused = focusedView;
        if (focused != null) {
            View target = focused;
            RectF candidate = focusedBounds;
            computeBounds(target, candidate);
            if (!candidate.equals(settledBounds)) {
                settledBounds.set(candidate);
                recyclerView.invalidate();
            }
        }
        // Returning true never cancels the frame being drawn.
        return true;
    }
    @Override
    public final void onViewAttachedToWindow(View view) {
        // Reset first, so listeners on any previous observer are removed before registering on the
        // current one.
        reset();
        RecyclerView recyclerView = this.recyclerView;
        treeObserver = recyclerView.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(this);
        treeObserver.addOnGlobalFocusChangeListener(this);
        recyclerView.invalidate();
    }
    @Override
    public final void onViewDetachedFromWindow(View view) {
        reset();
    }
}
