/*
 * Extends LinearLayoutManager so that, when a child asks to be shown, the list scrolls that child
 * to a fixed fraction of the padded viewport along the layout orientation instead of only bringing
 * it into view. The first leadingCount and last trailingCount items, children whose extent is zero
 * or fills the viewport, and offsets of 2 px or less are left to the superclass. Programmatic
 * scrolls go through scrollToPositionSticky or smoothScrollToStickyPosition. These scroll first
 * and then post a ScrollToPositionTask that carries the current scrollRequestId. While
 * scrollSuppressed is set, every rectangle request returns false without scrolling.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import app.core.ScrollToPositionTask;

/**
 * LinearLayoutManager variant that keeps the focused item at a stable screen anchor when safe.
 *
 * Near the first/last protected items the manager returns to the superclass behavior.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {

    public boolean stickyEnabled = true;
    /**
     * Item counts at each end of the list that are never anchored. setStickyCount sets both to the
     * same non-negative value.
     */
    public int leadingCount = 3;
    public int trailingCount = 3;
    /**
     * Position of the item's centre along the padded extent, 0 at the start and 1 at the end.
     * setAnchorFraction clamps the value to that range.
     */
    public float anchorFraction = 0.33f;
    public boolean smoothScrollEnabled = true;
    /**
     * Incremented by each sticky scroll request and by bumpRequestId. Each posted task receives
     * the value current when it was posted, so a later request leaves earlier tasks holding an
     * older id.
     */
    public int scrollRequestId = 0;
    public boolean scrollSuppressed = false;
    public boolean debugLogging = false;

    public StickyLinearLayoutManager() {
        super(null, 0, false);
    }

    public StickyLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public StickyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setStickyCount(int count) {
        leadingCount = Math.max(0, count);
        trailingCount = Math.max(0, count);
    }

    public final void setAnchorFraction(float fraction) {
        anchorFraction = Math.max(0f, Math.min(1f, fraction));
    }

    public final void smoothScrollToStickyPosition(RecyclerView recyclerView, int position) {
        // Without sticky mode this is a plain smooth scroll. With smooth scrolling off, it becomes
        // a jump through scrollToPositionSticky.
        if (!stickyEnabled) {
            smoothScrollToPosition(recyclerView, null, position);
            return;
        }
        if (!smoothScrollEnabled) {
            scrollToPositionSticky(recyclerView, position);
            return;
        }
        final int requestId = ++scrollRequestId;
        // The smooth scroller stops with the target's centre on the anchor. The task posted
        // afterwards gets the request id and the flag 1, whereas the jump path below passes 0.
        final LinearSmoothScroller scroller = new AnchorSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
        recyclerView.post(new ScrollToPositionTask(this, recyclerView, position, requestId, 1));
    }

    public final void scrollToPositionSticky(RecyclerView recyclerView, int position) {
        if (!stickyEnabled) {
            scrollToPosition(position);
            return;
        }
        final int requestId = ++scrollRequestId;
        // scrollToPosition only brings the item into view. The task is posted to the
        // RecyclerView's message queue so that it runs later, not within this call.
        scrollToPosition(position);
        recyclerView.post(new ScrollToPositionTask(this, recyclerView, position, requestId, 0));
    }

    /**
     * Advancing the counter without scrolling leaves ids already handed to posted tasks behind
     * scrollRequestId.
     */
    public final void bumpRequestId() {
        scrollRequestId++;
    }

    public final boolean isScrollSuppressed(View child, RecyclerView parent) {
        if (!scrollSuppressed) {
            return false;
        }
        if (debugLogging || Log.isLoggable("StickyLinearLayoutMgr", Log.DEBUG)) {
            getPosition(child);
            parent.getScrollState();
            child.getLeft();
            child.getRight();
        }
        return true;
    }

    /**
     * Suppression is checked first. Otherwise the sticky scroll is tried before the superclass call with
     * focusedChildVisible false.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect r, boolean immediate) {
        if (isScrollSuppressed(child, parent)) {
            return false;
        }
        return scrollChildIntoSticky(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, r, immediate, false);
    }

    /**
     * The sticky scroll takes precedence. The superclass call runs only if it did not scroll.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect r, boolean immediate, boolean focusedChildVisible) {
        if (isScrollSuppressed(child, parent)) {
            return false;
        }
        return scrollChildIntoSticky(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, r, immediate, focusedChildVisible);
    }

    public final boolean scrollChildIntoSticky(RecyclerView parent, View child, boolean immediate) {
        if (!stickyEnabled) {
            return false;
        }
        final boolean isHorizontal = getOrientation() == HORIZONTAL;
        final int childPos = getPosition(child);
        if (childPos == RecyclerView.NO_POSITION) {
            return false;
        }
        final int totalCount = getItemCount();
        if (totalCount == 0) {
            return false;
        }
        final boolean inLeading = childPos < leadingCount;
        // Example: 20 items with 3 at each end gives trailingStart 17, so positions 0–2 and 17–19
        // go to the superclass and only 3–16 are anchored. Math.max keeps trailingStart at 0 when
        // trailingCount exceeds the item count, which makes every item trailing.
        final int trailingStart = Math.max(totalCount - trailingCount, 0);
        final boolean inTrailing = childPos >= trailingStart;
        if (inLeading || inTrailing) {
            return false;
        }

        final int viewStart = isHorizontal
                ? (parent.getWidth() - parent.getPaddingLeft())
                : (parent.getHeight() - parent.getPaddingTop());
        final int viewEnd = isHorizontal
                ? (parent.getPaddingRight())
                : (parent.getPaddingBottom());
        // The two values reduce to the parent's extent minus both paddings along the orientation.
        // For example, height 1000 with top and bottom padding of 20 gives 960.
        final int availableSpace = viewStart - viewEnd;
        if (availableSpace <= 0) {
            return false;
        }

        int itemSize = isHorizontal ? child.getWidth() : child.getHeight();
        // A child that is not yet laid out has size 0, so it is measured with the parent's size as
        // an AT_MOST bound to get its extent.
        if (itemSize <= 0) {
            final int wSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
            final int hSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            child.measure(wSpec, hSpec);
            itemSize = isHorizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
        }
        if (itemSize <= 0 || itemSize >= availableSpace) {
            return false;
        }

        final int paddingStart = isHorizontal ? parent.getPaddingLeft() : parent.getPaddingTop();
        // Example, vertical: padding 0, space 1000, fraction 0.33 gives anchorPos 330. A 100 px
        // item wants its top at 280, so a child at top 600 gives delta 320, and the scroll moves
        // it up 320 px.
        final int anchorPos = paddingStart + Math.round(availableSpace * anchorFraction);
        final int childPosInList = isHorizontal ? child.getLeft() : child.getTop();
        final int desiredStart = anchorPos - (itemSize / 2);
        final int delta = childPosInList - desiredStart;
        if (Math.abs(delta) > 2) {
            if (!debugLogging) {
                Log.isLoggable("StickyLinearLayoutMgr", Log.DEBUG);
            }
            // Immediate requests, or smooth scrolling turned off, jump with scrollBy. Otherwise
            // the delta goes to parent.smoothScrollBy.
            if (immediate || !smoothScrollEnabled) {
                parent.scrollBy(isHorizontal ? delta : 0, isHorizontal ? 0 : delta);
            } else {
                parent.smoothScrollBy(isHorizontal ? delta : 0, isHorizontal ? 0 : delta, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same checks and anchor arithmetic as scrollChildIntoSticky, with three differences.
     * A child of size 0 is not measured; the method simply returns. Nothing is returned. On the
     * smooth path, AnchorSmoothScroller retargets by adapter position instead of scrolling by the
     * pixel delta.
     */
    public final void stickChildInPlace(RecyclerView parent, View child, boolean smooth) {
        if (!stickyEnabled) {
            return;
        }
        final boolean isHorizontal = getOrientation() == HORIZONTAL;
        final int childPos = getPosition(child);
        if (childPos == RecyclerView.NO_POSITION) {
            return;
        }
        final int totalCount = getItemCount();
        if (totalCount == 0) {
            return;
        }

        final boolean inLeading = childPos < leadingCount;
        final int trailingStart = Math.max(totalCount - trailingCount, 0);
        final boolean inTrailing = childPos >= trailingStart;
        if (inLeading || inTrailing) {
            return;
        }

        final int viewStart = isHorizontal
                ? (parent.getWidth() - parent.getPaddingLeft())
                : (parent.getHeight() - parent.getPaddingTop());
        final int viewEnd = isHorizontal
                ? (parent.getPaddingRight())
                : (parent.getPaddingBottom());
        final int availableSpace = viewStart - viewEnd;
        if (availableSpace <= 0) {
            return;
        }

        final int itemSize = isHorizontal ? child.getWidth() : child.getHeight();
        if (itemSize <= 0 || itemSize >= availableSpace) {
            return;
        }

        final int paddingStart = isHorizontal ? parent.getPaddingLeft() : parent.getPaddingTop();
        final int anchorPos = paddingStart + Math.round(availableSpace * anchorFraction);
        final int childPosInList = isHorizontal ? child.getLeft() : child.getTop();
        final int desiredStart = anchorPos - (itemSize / 2);
        final int delta = childPosInList - desiredStart;
        if (Math.abs(delta) > 2) {
            if (!smooth || !smoothScrollEnabled) {
                parent.scrollBy(isHorizontal ? delta : 0, isHorizontal ? 0 : delta);
            } else {
                final LinearSmoothScroller scroller = new AnchorSmoothScroller(parent.getContext());
                scroller.setTargetPosition(childPos);
                startSmoothScroll(scroller);
            }
        }
    }

    /** Smooth scroller that stops with the target item centred on the sticky anchor. */
    private final class AnchorSmoothScroller extends LinearSmoothScroller {
        AnchorSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The anchor is taken inside the parent's box from boxStart to boxEnd, and the result
            // is the distance from the target view's centre to that anchor; snapPreference is
            // ignored. Example: a box of 0–900 with fraction 0.33 gives anchor 297. A view
            // spanning 500–600 has centre 550, so -253 is returned.
            final int anchorPos = boxStart + Math.round((boxEnd - boxStart) * anchorFraction);
            return anchorPos - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
