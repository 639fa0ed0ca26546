/*
 * Intercepts D-pad down, and up when the host allows it, while focus is in a host's RecyclerView,
 * and wraps focus to the other end when it sits on an edge row. onKeyEvent tracks one press by key
 * code, down time and device id. A first press scrolls at once through scrollTo, while repeats of
 * that press go through scheduleScrollTo, which posts a PendingScrollRunnable on the main-thread
 * handler after 300 ms. scrollTo offers the target to the host's retryFocus first and otherwise
 * hands it to ChannelKeyNavigator. reset() clears all press state, and close() also detaches the
 * navigator and the focus listeners.
 */
package app.expand;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch3.PendingScrollRunnable;
import app.focus.FocusChangeDispatcher;
import app.grid.WindowFocusListener;

public final class FocusKeyHandler implements AutoCloseable {
    public final View anchorView;
    public final ExpandHost focusHost;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ChannelKeyNavigator scrollController = new ChannelKeyNavigator();
    public PendingScrollRunnable pendingScroll;
    /**
     * Bumped by every reset(); scrollTo copies the current value into each FocusRetryCheck it
     * creates.
     */
    public long scrollGeneration;
    public final FocusChangeDispatcher focusChangeListener =
            new FocusChangeDispatcher(this, 9);
    public final WindowFocusListener windowFocusListener =
            new WindowFocusListener(this, 3);
    public int lastKeyCode = 0;
    /**
     * Starts at Long.MIN_VALUE so no real event matches a tracked press before the first one is
     * recorded.
     */
    public long lastDownTime = Long.MIN_VALUE;
    public int lastDeviceId;
    /**
     * True once a scroll has started for the tracked press, so further repeats of it are consumed
     * without scrolling again.
     */
    public boolean keyHeld;
    public int lastScrolledPosition = -1;
    /**
     * Target of pendingScroll, or -1 when none is pending; scheduleScrollTo uses it to avoid
     * re-posting the same target.
     */
    public int pendingPosition = -1;
    private final ViewTreeObserver registeredObserver;

    /**
     * Listeners go on the anchor's current ViewTreeObserver. close() removes them from that
     * observer while it is still alive, and otherwise from the anchor's current one.
     */
    public FocusKeyHandler(View anchorView, ExpandHost host) {
        this.anchorView = anchorView;
        this.focusHost = host;
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        observer.addOnGlobalFocusChangeListener(focusChangeListener);
        observer.addOnWindowFocusChangeListener(windowFocusListener);
        registeredObserver = observer;
    }

    /**
     * While this is false, onKeyEvent resets and lets every key through.
     */
    public final boolean isActive() {
        ExpandHost host = focusHost;
        RecyclerView recyclerView = host.getRecyclerView();
        if (!anchorView.isAttachedToWindow() || !anchorView.hasWindowFocus() || !host.isEnabled() || recyclerView == null) {
            return false;
        }
        return recyclerView.isAttachedToWindow() && recyclerView.isShown();
    }

    @Override
    public final void close() {
        // reset() runs first, so any posted scroll is removed from the handler before the
        // listeners are taken off.
        reset();
        RecyclerView recyclerView = focusHost.getRecyclerView();
        scrollController.detachRecyclerView(recyclerView);
        ViewTreeObserver observer = registeredObserver.isAlive() ? registeredObserver : anchorView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalFocusChangeListener(focusChangeListener);
            observer.removeOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    public final void reset() {
        // Incremented before anything else, so later scrollTo calls carry a generation different
        // from checks already created.
        scrollGeneration++;
        cancelPendingScroll();
        lastKeyCode = 0;
        keyHeld = false;
        lastScrolledPosition = -1;
        
        scrollController.pressedKeyCode = 0;
        scrollController.pressedDownTime = Long.MIN_VALUE;
        scrollController.longPressConsumed = false;
        scrollController.resetState();
    }

    public final void cancelPendingScroll() {
        Runnable runnable = pendingScroll;
        // With nothing pending, this only clears pendingPosition.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        pendingScroll = null;
        pendingPosition = -1;
    }

    public final boolean onKeyEvent(KeyEvent keyEvent) {
        if (!isActive()) {
            reset();
            return false;
        }

        boolean sameDown;
        // Only DPAD_DOWN, and DPAD_UP when the host allows it, are handled here.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN &&
                (!focusHost.canAnimateItems() || keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP)) {
            // A press of any other key ends tracking; other actions of such keys are ignored
            // without resetting.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                reset();
                return false;
            }
            return false;
        }

        // True when the event belongs to the key press already being tracked.
        sameDown = lastKeyCode == keyEvent.getKeyCode() && lastDownTime == keyEvent.getDownTime() && lastDeviceId == keyEvent.getDeviceId();
        
        // A canceled event is consumed only if it belongs to the tracked press and that press had
        // scrolled or had a scroll pending.
        if (keyEvent.isCanceled()) {
            boolean consumed = sameDown && (keyHeld || pendingScroll != null);
            reset();
            return consumed;
        }

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            // Releasing the tracked key drops any pending scroll but keeps lastScrolledPosition
            // and scrollGeneration, unlike reset().
            if (sameDown) {
                boolean consumed = keyHeld || pendingScroll != null;
                cancelPendingScroll();
                lastKeyCode = 0;
                keyHeld = false;
                return consumed;
            }
            return false;
        }

        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        View findFocus = anchorView.findFocus();
        // Focus must be on the host's focused view or inside its RecyclerView; anywhere else drops
        // tracking.
        if (!isInRecycler(findFocus)) {
            reset();
            return false;
        }

        // While the navigator is still busy, the press is recorded and consumed without starting
        // another scroll.
        if (scrollController.isActive()) {
            lastKeyCode = keyEvent.getKeyCode();
            lastDownTime = keyEvent.getDownTime();
            lastDeviceId = keyEvent.getDeviceId();
            keyHeld = true;
            return true;
        }

        // An untracked press starts fresh; if it arrives already repeating, it is consumed when a
        // wrap would apply but never scrolls.
        if (!sameDown) {
            reset();
            if (keyEvent.getRepeatCount() > 0) {
                boolean lastKeyCodeHandled = canMoveFocus(keyEvent.getKeyCode()) || isUsable(findFocus);
                return lastKeyCodeHandled;
            }
            lastKeyCode = keyEvent.getKeyCode();
            lastDownTime = keyEvent.getDownTime();
            lastDeviceId = keyEvent.getDeviceId();
        }

        if (keyHeld) {
            return true;
        }

        // Up from the host's own focused view jumps to the last item.
        if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP && isUsable(findFocus)) {
            int last = getLastItemIndex();
            // A repeat of the tracked press waits 300 ms through the handler; a first press
            // scrolls right away.
            if (sameDown) {
                scheduleScrollTo(last);
            } else {
                scrollTo(last);
            }
            return true;
        }

        if (!canMoveFocus(lastKeyCode)) {
            return false;
        }

        // Up from item 0 goes to the host's focused view when that view is shown, enabled and
        // focusable, instead of wrapping.
        if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View focusedView = focusHost.getFocusedView();
            if (!(focusedView == null || !focusedView.isShown() || !focusedView.isEnabled() || !focusedView.isFocusable())) {
                focusedView.requestFocus();
                return true;
            }
        }

        // Down from the last row wraps to item 0, and up from item 0 wraps to the last item; e.g.
        // 12 items gives 11.
        int last = lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 0 : getLastItemIndex();
        if (sameDown) {
            scheduleScrollTo(last);
        } else {
            scrollTo(last);
        }
        return true;
    }

    /**
     * True only at an edge: for up the focused item must be at adapter position 0, for down it
     * must share the last item's row. For example, with span count 3 and 8 single-span items,
     * index 7 is in group 2, so focus on 6 or 7 passes and 5 fails.
     */
    public final boolean canMoveFocus(int keyCode) {
        ExpandHost host = focusHost;
        RecyclerView recyclerView = host.getRecyclerView();
        int lastItemIndex = getLastItemIndex();
        if (recyclerView == null || lastItemIndex < 0) {
            return false;
        }
        int focus = -1;
        RecyclerView recyclerView2 = host.getRecyclerView();
        View focusedChild = null;
        View findFocus = recyclerView2 != null ? recyclerView2.findFocus() : null;
        if (findFocus != null) {
            focusedChild = recyclerView2.findContainingItemView(findFocus);
        }
        if (focusedChild != null) {
            // Gives -1 (NO_POSITION) when the item has no current adapter position, and that is
            // rejected below.
            focus = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
        }
        if (focus == -1) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (focus != 0) {
                return false;
            }
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        } else {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // With a GridLayoutManager, the focused and last positions must lie in the same span
            // group (row). Otherwise the positions must be equal.
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                if (gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(focus, gridLayoutManager.getSpanCount()) != gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(lastItemIndex, gridLayoutManager.getSpanCount())) {
                    return false;
                }
            } else if (focus != lastItemIndex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the host's focused view counts, and only while it is shown and enabled.
     */
    public final boolean isUsable(View view) {
        return view != null && view.isShown() && view.isEnabled() && focusHost.isFocusedView(view);
    }

    /**
     * Walks up the parent chain and returns true on reaching the host's RecyclerView; a null view
     * returns false.
     */
    public final boolean isInRecycler(View child) {
        if (isUsable(child)) {
            return true;
        }
        RecyclerView recyclerView = focusHost.getRecyclerView();
        View view = child;
        while (view != null) {
            if (view == recyclerView) {
                return true;
            }
            ViewParent parent = view.getParent();
            View view2 = parent instanceof View ? (View) parent : null;
            view = view2;
        }
        return false;
    }

    /**
     * Returns -1 when there is no RecyclerView or adapter or the list is empty; e.g. 12 items
     * gives 11.
     */
    public final int getLastItemIndex() {
        RecyclerView recyclerView = focusHost.getRecyclerView();
        if (recyclerView == null) {
            return -1;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount > 0) {
            return itemCount - 1;
        }
        return -1;
    }

    /**
     * Repeats call this on every event, and an equal target that is already pending is left alone
     * so its 300 ms delay does not restart. The runnable receives the item count taken at
     * scheduling time.
     */
    public final void scheduleScrollTo(int position) {
        ExpandHost host = focusHost;
        if (!host.canRestoreFocus()) {
            cancelPendingScroll();
            return;
        }
        if (position < 0 || pendingScroll != null && pendingPosition == position) {
            return;
        }
        cancelPendingScroll();
        RecyclerView recyclerView = host.getRecyclerView();
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        if (recyclerView == null || adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        pendingPosition = position;
        pendingScroll = new PendingScrollRunnable(this, recyclerView, adapter, itemCount, position);
        handler.postDelayed(pendingScroll, 300L);
    }

    public final void scrollTo(int position) {
        cancelPendingScroll();
        ExpandHost host = focusHost;
        RecyclerView recyclerView = host.getRecyclerView();
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        // Out-of-range targets return before keyHeld is set, so later repeats of the press can
        // still try.
        if (position < 0 || position >= itemCount) {
            return;
        }
        keyHeld = true;
        lastScrolledPosition = position;
        long generation = scrollGeneration;
        // Without stable ids the item id is -1.
        long itemId = adapter.hasStableIds() ? adapter.getItemId(position) : -1L;
        FocusRetryCheck check = new FocusRetryCheck(
                this,
                generation,
                recyclerView,
                adapter,
                itemCount,
                position,
                itemId
        );
        // Only when the host's retryFocus returns false does the navigator attach to the
        // RecyclerView and schedule the scroll.
        if (host.retryFocus(position, check)) {
            return;
        }
        ChannelKeyNavigator navigator = scrollController;
        navigator.attachRecyclerView(recyclerView);
        navigator.scheduleScroll(position, check, false);
    }
}
