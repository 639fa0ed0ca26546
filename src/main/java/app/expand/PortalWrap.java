/*
 * Runs a "wrap" on a RecyclerView: it fades in a gradient overlay, moves focus to the first or
 * last item, and fades the overlay out again, while focus is blocked on the rest of the screen.
 * startPortal and startPortalFromEnd mark the view with a tag and a fresh id in runningViews, then
 * save and block focus on the static menu and on sibling views. Next they either animate an
 * overlay whose end action carries the wrap on, or call scrollThenRun directly when the view has
 * no size. The later steps here compare their id against runningViews, so steps from a replaced
 * wrap stop. restorePortalState undoes the bookkeeping and restores the saved focus settings.
 */
package app.expand;

import app.callbacks.DeferredAction;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimationEndCallback;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PortalWrap {
    // Attach-state listeners registered per RecyclerView while a wrap is running
    public static final WeakHashMap attachListeners = new WeakHashMap();
    // Id of the wrap currently running per RecyclerView
    public static final WeakHashMap runningViews = new WeakHashMap();
    /**
     * Ids start at 1 because incrementAndGet runs before first use, and each started wrap gets a
     * new one.
     */
    public static final AtomicLong idCounter = new AtomicLong();

    /**
     * Builds the overlay band: not focusable, not clickable, hidden from accessibility, and fully
     * transparent until the start methods animate its alpha to 1.
     */
    public static View createPortalView(RecyclerView rv, int width, int height) {
        View v = new View(rv.getContext());
        v.setFocusable(false);
        v.setClickable(false);
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        v.setAlpha(0.0f);
        // The gradient is horizontal only for a horizontal linear manager; any other manager
        // gets a vertical one. Both end colours are 0, so the band fades out at its edges.
        final GradientDrawable gradient = new GradientDrawable((rv.getLayoutManager() instanceof LinearLayoutManager) && ((LinearLayoutManager) rv.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 771751936, 0});
        v.setBackground(DitheredGradientDrawable.wrap(gradient));
        // Views added to a view overlay are not laid out by a parent, so the bounds are set here
        // by hand.
        v.layout(0, 0, width, height);
        return v;
    }

    /**
     * Clears the wrap's state first, then drops the listener and end action so that cancelling the
     * animation does not trigger them, and finally removes the overlay.
     */
    public static void cancelPortal(final long portalId, final View portalView, RecyclerView portalRv) {
        restorePortalState(portalRv, portalId);
        final ViewPropertyAnimator animator = portalView.animate();
        animator.setListener(null).withEndAction(null);
        animator.cancel();
        portalRv.getOverlay().remove(portalView);
    }

    /**
     * A wrap that is no longer current loses its overlay at once. The current wrap fades out over
     * 130 ms and continues through ScrollStepTask when the fade ends.
     */
    public static void endPortalAnimated(final long portalId, final View portalView, RecyclerView portalRv) {
        if (!isPortalRunning(portalRv, portalId)) {
            portalRv.getOverlay().remove(portalView);
        } else {
            kotlin.collections.unsigned.CommonHelpers.fade(portalView, 0.0f, 130L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new ScrollStepTask(portalRv, portalView, portalId, 3)).setListener(new AnimationEndCallback(portalId, portalView, portalRv)).start();
        }
    }

    /**
     * Only the current id may restore, so a stale step cannot undo the state of a newer wrap on
     * the same view.
     */
    public static void restorePortalState(RecyclerView portalRv, long portalId) {
        if (!isPortalRunning(portalRv, portalId)) {
            return;
        }
        runningViews.remove(portalRv);
        View.OnAttachStateChangeListener attachListener = (View.OnAttachStateChangeListener) attachListeners.remove(portalRv);
        if (attachListener != null) {
            portalRv.removeOnAttachStateChangeListener(attachListener);
        }
        portalRv.setTag(R.id.tag_portal_wrap_running, null);
        ViewParent parent = portalRv.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            // Each saved tag is cleared as it is applied, so a second restore finds nothing left
            // to apply.
            for (int i = 0; i < vg.getChildCount(); i++) {
                View sibling = vg.getChildAt(i);
                // Skips the RecyclerView itself and any sibling that contains it, which are the
                // same views hideSiblingViews leaves untouched.
                if (sibling != portalRv && !isDescendantOf(portalRv, sibling)) {
                    Object tag = sibling.getTag(R.id.tag_portal_wrap_static_menu_state);
                    if (tag instanceof ScrollOptions) {
                        ScrollOptions state = (ScrollOptions) tag;
                        sibling.setTag(R.id.tag_portal_wrap_static_menu_state, null);
                        // ScrollOptions fields do not match their use here: animate is focusable,
                        // requestFocus is focusable-in-touch-mode, and position is descendant
                        // focusability.
                        sibling.setFocusable(state.animate);
                        sibling.setFocusableInTouchMode(state.requestFocus);
                        // position is applied only to ViewGroups, so the fixed value stored for other
                        // views is never used.
                        if (sibling instanceof ViewGroup) {
                            ((ViewGroup) sibling).setDescendantFocusability(state.position);
                        }
                    }
                }
            }
        }
        // The static menu is found by id from the root view and restored the same way as the
        // siblings.
        View rootView = portalRv.getRootView();
        View staticMenu = rootView == null ? null : rootView.findViewById(R.id.static_menu);
        if (staticMenu == null) {
            return;
        }
        Object tag2 = staticMenu.getTag(R.id.tag_portal_wrap_static_menu_state);
        if (tag2 instanceof ScrollOptions) {
            ScrollOptions state2 = (ScrollOptions) tag2;
            staticMenu.setTag(R.id.tag_portal_wrap_static_menu_state, null);
            staticMenu.setFocusable(state2.animate);
            staticMenu.setFocusableInTouchMode(state2.requestFocus);
            if (staticMenu instanceof ViewGroup) {
                ((ViewGroup) staticMenu).setDescendantFocusability(state2.position);
            }
        }
    }

    /**
     * Keeps at most one attach listener per RecyclerView by removing any earlier one before the
     * new one is registered.
     */
    public static void attachPortalListener(final long portalId, final View portalView, final RecyclerView portalRv) {
        WeakHashMap weakHashMap = attachListeners;
        View.OnAttachStateChangeListener existing = (View.OnAttachStateChangeListener) weakHashMap.remove(portalRv);
        if (existing != null) {
            portalRv.removeOnAttachStateChangeListener(existing);
        }
        AttachScrollListener newListener = new AttachScrollListener(portalId, portalView, portalRv);
        weakHashMap.put(portalRv, newListener);
        portalRv.addOnAttachStateChangeListener(newListener);
    }

    /**
     * Also true when child == ancestor. The walk stops once a parent is no longer a View.
     */
    public static boolean isDescendantOf(View child, View ancestor) {
        if (child == ancestor) {
            return true;
        }
        ViewParent parent = child.getParent();
        while (parent instanceof View) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public static boolean isPortalRunning(RecyclerView portalRv, long id) {
        Long refId = (Long) runningViews.get(portalRv);
        return refId != null && refId.longValue() == id;
    }

    /**
     * Reads the running tag rather than the id map, so it says nothing about which wrap is
     * current.
     */
    public static boolean isRunning(RecyclerView rv) {
        return Boolean.TRUE.equals(rv.getTag(R.id.tag_portal_wrap_running));
    }

    /**
     * Clamps the target into the adapter's range, moves there with the scroll call that suits the
     * layout manager, and then retries focus up to 8 times. Example: target 12 with 10 items
     * becomes 9, and -3 becomes 0. With an empty adapter the action runs at once.
     */
    public static void scrollThenRun(RecyclerView rv, int targetPosition, long id, Runnable action) {
        if (!isPortalRunning(rv, id)) {
            return;
        }
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            int clamped = Math.max(0, Math.min(targetPosition, adapter.getItemCount() - 1));
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(rv, clamped);
            } else if (layoutManager instanceof StickyLinearLayoutManager) {
                ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(rv, clamped);
            } else if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(clamped, 0);
            } else {
                rv.scrollToPosition(clamped);
            }
            scrollToPosition(rv, clamped, 8, id, action);
        } else {
            action.run();
        }
    }

    /**
     * A sibling's original focus settings are saved only if it has no tag yet, so a repeat call
     * cannot overwrite them with the blocked values.
     */
    public static void hideSiblingViews(RecyclerView portalRv) {
        ViewParent parent = portalRv.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) parent;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View sibling = vg.getChildAt(i);
            if (sibling != portalRv && !isDescendantOf(portalRv, sibling) && sibling.getTag(R.id.tag_portal_wrap_static_menu_state) == null) {
                int previousDescendantFocus = (sibling instanceof ViewGroup) ? ((ViewGroup) sibling).getDescendantFocusability() : 262144;
                sibling.setTag(R.id.tag_portal_wrap_static_menu_state, new ScrollOptions(previousDescendantFocus, sibling.isFocusable(), sibling.isFocusableInTouchMode()));
                sibling.setFocusable(false);
                sibling.setFocusableInTouchMode(false);
                if (sibling instanceof ViewGroup) {
                    ((ViewGroup) sibling).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                // If focus sat inside a sibling that was just blocked, focus moves to the list
                // child nearest position 0.
                View focusedView = portalRv.getRootView().findFocus();
                if (focusedView != null && isDescendantOf(focusedView, sibling)) {
                    focusNearestChild(portalRv, 0);
                }
            }
        }
    }

    /**
     * Works like hideSiblingViews for the view with id static_menu, except that focus inside it is
     * cleared rather than moved.
     */
    public static void hideStaticMenu(RecyclerView portalRv) {
        int previousDescendantFocus = 262144;
        View rootView = portalRv.getRootView();
        View staticMenu = rootView == null ? null : rootView.findViewById(R.id.static_menu);
        if (staticMenu == null || staticMenu.getTag(R.id.tag_portal_wrap_static_menu_state) != null) {
            return;
        }
        View focusedView = null;
        if (staticMenu instanceof ViewGroup) {
            previousDescendantFocus = ((ViewGroup) staticMenu).getDescendantFocusability();
        }
        staticMenu.setTag(R.id.tag_portal_wrap_static_menu_state, new ScrollOptions(previousDescendantFocus, staticMenu.isFocusable(), staticMenu.isFocusableInTouchMode()));
        staticMenu.setFocusable(false);
        staticMenu.setFocusableInTouchMode(false);
        if (staticMenu instanceof ViewGroup) {
            ((ViewGroup) staticMenu).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        View focused = staticMenu.getRootView().findFocus();
        if (focused != null && isDescendantOf(focused, staticMenu)) {
            focusedView = focused;
        }
        if (focusedView != null) {
            focusedView.clearFocus();
        }
    }

    /**
     * Tries to focus the item at position, and while the wrap stays current, the action runs in
     * every case. An out-of-range position or an exhausted retry count falls back to
     * focusNearestChild and then runs the action. Otherwise each failed attempt is posted to the
     * next animation frame through EpgFocusTask, which is handed retriesLeft.
     */
    public static void scrollToPosition(final RecyclerView rv, final int position, final int retriesLeft, final long id, final Runnable action) {
        if (!isPortalRunning(rv, id)) {
            return;
        }
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() <= position || position < 0) {
            focusNearestChild(rv, position);
            action.run();
            return;
        }
        if (retriesLeft <= 0) {
            focusNearestChild(rv, position);
            action.run();
            return;
        }
        // While layout is being computed the item is not looked up, and the attempt is deferred to
        // the next frame instead.
        if (rv.isComputingLayout()) {
            rv.postOnAnimation(new EpgFocusTask(rv, position, retriesLeft, id, action, 0));
            return;
        }
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        final View targetView = vh != null ? vh.itemView : null;
        // Success means the item view takes focus or already holds it.
        if (targetView != null && (targetView.requestFocus() || targetView.hasFocus())) {
            action.run();
            return;
        }
        rv.postOnAnimation(new EpgFocusTask(rv, position, retriesLeft, id, action, 1));
    }

    /**
     * Focuses the shown, focusable child whose adapter position is closest to position. Children
     * with no binding position (-1) are skipped, and because the comparison is strict, ties go to
     * the earlier child. Example: children at 3 and 5 with target 4 both differ by 1, so 3 wins.
     */
    public static void focusNearestChild(RecyclerView rv, int position) {
        View bestChild = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child != null && child.isShown() && child.isFocusable()) {
                View itemView = rv.findContainingItemView(child);
                RecyclerView.ViewHolder vh = itemView == null ? null : rv.getChildViewHolder(itemView);
                int p = vh != null ? vh.getBindingAdapterPosition() : -1;
                if (p == -1) {
                    continue;
                } else {
                    int d = Math.abs(p - position);
                    if (d < bestDist) {
                        bestDist = d;
                        bestChild = child;
                    }
                }
            }
        }
        if (bestChild != null && !bestChild.requestFocus()) {
            bestChild.hasFocus();
        }
    }

    /**
     * Like startPortal but aims at the last item. It returns false for a missing or empty adapter,
     * and true without starting anything if a wrap is already marked running.
     */
    public static boolean startPortalFromEnd(RecyclerView bottomRecyclerView) {
        RecyclerView.Adapter adapter = bottomRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        final int targetPosition = adapter.getItemCount() - 1;
        if (Boolean.TRUE.equals(bottomRecyclerView.getTag(R.id.tag_portal_wrap_running))) {
            return true;
        }
        bottomRecyclerView.setTag(R.id.tag_portal_wrap_running, Boolean.TRUE);
        final long portalId = idCounter.incrementAndGet();
        runningViews.put(bottomRecyclerView, Long.valueOf(portalId));
        final RecyclerView portalRv = bottomRecyclerView;
        hideStaticMenu(portalRv);
        hideSiblingViews(portalRv);
        final int w = portalRv.getWidth();
        final int h = portalRv.getHeight();
        // Without a measured size no overlay can be made, so the listener is registered with a
        // null view and the scroll starts at once.
        if (w > 0 && h > 0) {
            final View v = createPortalView(portalRv, w, h);
            portalRv.getOverlay().add(v);
            attachPortalListener(portalId, v, portalRv);
            v.animate().alpha(1.0f).setDuration(110L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new DeferredAction(portalRv, portalId, targetPosition, v, 5)).setListener(new AnimationEndCallback(portalId, v, portalRv)).start();
            return true;
        }
        attachPortalListener(portalId, null, portalRv);
        scrollThenRun(portalRv, targetPosition, portalId, new ScrollTask(1, portalId, portalRv));
        return true;
    }

    /**
     * Starts a wrap aimed at item 0. It returns false for a missing or empty adapter, and true if
     * one is already marked running.
     */
    public static boolean startPortal(final RecyclerView rv) {
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        if (Boolean.TRUE.equals(rv.getTag(R.id.tag_portal_wrap_running))) {
            return true;
        }
        rv.setTag(R.id.tag_portal_wrap_running, Boolean.TRUE);
        final long portalId = idCounter.incrementAndGet();
        runningViews.put(rv, Long.valueOf(portalId));
        hideStaticMenu(rv);
        hideSiblingViews(rv);
        final int w = rv.getWidth();
        int h = rv.getHeight();
        if (w > 0 && h > 0) {
            View v = createPortalView(rv, w, h);
            rv.getOverlay().add(v);
            attachPortalListener(portalId, v, rv);
            final View portalView = v;
            v.animate().alpha(1.0f).setDuration(110L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new ScrollStepTask(portalId, portalView, rv)).setListener(new AnimationEndCallback(portalId, portalView, rv)).start();
            return true;
        }
        attachPortalListener(portalId, null, rv);
        scrollThenRun(rv, 0, portalId, new ScrollTask(0, portalId, rv));
        return true;
    }
}
