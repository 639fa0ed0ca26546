package com.albevo.wave_iptv.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expand.ScrollToPositionTask;

/**
 * Vertical LinearLayoutManager that keeps the focused child at a fixed anchor
 * within the viewport (default center). The first and last
 * {@code edgeItemCount} positions are not anchored.
 */
public class StickyFocusLinearLayoutManager extends LinearLayoutManager {
  /**
   * Offsets within 2 px are left alone, so sub-pixel rounding does not trigger repeated scrolls.
   */
  private static final int SCROLL_TOLERANCE_PX = 2;

  public boolean stickyEnabled = true;
  public int edgeItemCount = 4;
  public float anchorRatio = 0.5f;
  public boolean smoothScrollEnabled = true;
  public boolean smoothScrollWhenFocused = true;
  public boolean alignFirstItem = false;
  /** Whether focus wraps from the last row to the first; this manager never wraps, so it stays false. */
  public boolean focusWrapEnabled = false;
  /**
   * Incremented by every anchorChildAt and scrollToPositionSticky call. The posted task receives
   * the value from its own request.
   */
  public int scrollRequestId = 0;

  public StickyFocusLinearLayoutManager() {
    super(null, RecyclerView.VERTICAL, false);
  }

  /**
   * Moves the given child to the anchor with an instant scroll.
   *
   * @return true if the case was handled, false if the child could not be
   *     anchored.
   */
  public final boolean anchorChild(View child, RecyclerView parent) {
    // When sticky is off or p is not 1, this reports the case as handled and does nothing.
    if (!stickyEnabled || getOrientation() != 1) return true;

    int position = getPosition(child);
    if (position == -1) return false;

    int itemCount = getItemCount();
    if (itemCount == 0) return false;

    boolean isTopPosition = position < edgeItemCount;
    // Example: with 10 items and edgeItemCount 4, positions 0-3 are top, 6-9 are bottom and only
    // 4-5 are anchored. The max keeps the bound non-negative when the list is shorter than
    // edgeItemCount. Top wins where the two ranges overlap.
    boolean isBottomPosition = position >= Math.max(itemCount - edgeItemCount, 0);

    if (isTopPosition) {
      // Align the first laid-out child with the top padding.
      if (alignFirstItem) {
        View firstChild = findViewByPosition(0);
        if (firstChild == null) return true;
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int firstTop = getDecoratedTop(firstChild);
        if (getDecoratedBottom(firstChild) > top && firstTop < bottom) {
          // A positive goalDelta scrolls the content up until the first child's top meets the top
          // padding.
          int goalDelta = firstTop - top;
          if (Math.abs(goalDelta) > SCROLL_TOLERANCE_PX) {
            parent.scrollBy(0, goalDelta);
          }
        }
      }
      return true;
    }

    if (isBottomPosition) {
      return true;
    }

    // Middle: pin the child at the anchor location in the viewport.
    int viewportHeight = parent.getHeight()
        - parent.getPaddingTop()
        - parent.getPaddingBottom();
    if (viewportHeight <= 0) return false;

    int childHeight = child.getHeight();
    if (childHeight <= 0) return false;
    // A child as tall as the viewport cannot be placed at the anchor.
    if (childHeight >= viewportHeight) return false;

    // Example: viewport 1000, no padding, ratio 0.5 gives anchorY 500. A 200 px child then has
    // goalTop 400. With its top at 650, delta is 250 and the content scrolls up by 250.
    int anchorY = parent.getPaddingTop() + Math.round(viewportHeight * anchorRatio);
    int goalTop = anchorY - childHeight / 2;
    int delta = child.getTop() - goalTop;
    if (Math.abs(delta) <= SCROLL_TOLERANCE_PX) return true;

    parent.scrollBy(0, delta);
    return true;
  }

  @Override
  public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
    boolean immediateScroll = immediate || !smoothScrollEnabled;
    // Anchoring is tried first. The five-argument form runs only when alignView started no scroll.
    return alignView(parent, child, immediateScroll) || requestChildRectangleOnScreen(parent, child, rect, immediateScroll, false);
  }

  public final boolean anchorChildAt(RecyclerView parent, int index) {
    scrollRequestId++;
    View child = findViewByPosition(index);
    if (child == null) {
      return false;
    }
    return anchorChild(child, parent);
  }

  @Override
  public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
    boolean immediateScroll = immediate || !smoothScrollEnabled;
    return alignView(parent, child, immediateScroll) || super.requestChildRectangleOnScreen(parent, child, rect, immediateScroll, focusedChildVisible);
  }

  /**
   * Scrolls the RecyclerView so that a child outside the edge positions sits
   * at the anchor.
   *
   * @return true if a scroll was started, false otherwise.
   */
  public final boolean alignView(RecyclerView parent, View child, boolean immediate) {
    if (!stickyEnabled || getOrientation() != 1) return false;

    int position = getPosition(child);
    if (position == -1) return false;

    int itemCount = getItemCount();
    if (itemCount == 0) return false;

    boolean isTopPosition = position < edgeItemCount;
    boolean isBottomPosition = position >= Math.max(itemCount - edgeItemCount, 0);
    if (isTopPosition || isBottomPosition) return false;

    int viewportHeight = parent.getHeight()
        - parent.getPaddingTop()
        - parent.getPaddingBottom();
    if (viewportHeight <= 0) return false;

    int childHeight = child.getHeight();
    if (childHeight <= 0) {
      // Not laid out yet: measure against the viewport.
      child.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(viewportHeight, View.MeasureSpec.AT_MOST));
      childHeight = child.getMeasuredHeight();
    }
    if (childHeight <= 0 || childHeight >= viewportHeight) return false;

    int anchorY = parent.getPaddingTop() + Math.round(viewportHeight * anchorRatio);
    int goalTop = anchorY - childHeight / 2;
    int delta = child.getTop() - goalTop;
    // Returns false here so the caller falls back to the default rectangle scroll.
    if (Math.abs(delta) <= SCROLL_TOLERANCE_PX) return false;

    // With smooth scrolling enabled, the scroll animates unless it is immediate and
    // smoothScrollWhenFocused is also set.
    if (smoothScrollEnabled && (!immediate || !smoothScrollWhenFocused)) {
      parent.smoothScrollBy(0, delta, null);
    } else {
      parent.scrollBy(0, delta);
    }
    return true;
  }

  /**
   * Jumps to the given adapter position and posts a task that anchors it once
   * laid out.
   */
  public final void scrollToPositionSticky(RecyclerView parent, int position) {
    if (!stickyEnabled) {
      scrollToPosition(position);
      return;
    }

    int requestId = ++scrollRequestId;
    int itemCount = getItemCount();
    if (alignFirstItem
        && position >= 0
        && position < itemCount
        && position < edgeItemCount) {
      View firstChild = findViewByPosition(0);
      View child = findViewByPosition(position);
      // If there is no child at index 0, or one already exists at the target index, v1(0, 0) is
      // called and no task is posted.
      if (firstChild == null || child != null) {
        scrollToPositionWithOffset(0, 0);
        return;
      }
    }

    scrollToPosition(position);
    parent.post(new ScrollToPositionTask(this, parent, position, requestId));
  }

  /**
   * Anchor ratio within the viewport. 0 = top, 0.5 = center, 1 = bottom.
   */
  public final void setAnchorRatio(float ratio) {
    // Values outside 0-1 are clamped. For example, 1.4 becomes 1.
    this.anchorRatio = Math.max(0f, Math.min(1f, ratio));
  }

  /**
   * Number of positions at each end of the list that are not anchored.
   */
  public final void setEdgeItemCount(int count) {
    this.edgeItemCount = Math.max(0, count);
  }

  @Override
  public final boolean supportsPredictiveItemAnimations() {
    return false;
  }
}
