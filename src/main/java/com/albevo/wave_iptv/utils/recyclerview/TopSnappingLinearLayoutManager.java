/*
 * LinearLayoutManager that answers focus-driven rectangle requests by scrolling the child so its
 * top is no higher than the top padding plus an offset and its bottom no lower than the bottom
 * padding. The default handling runs only when no such scroll starts. snapChild computes a
 * vertical delta and either scrolls at once or starts a TopSnapScroller aimed at the child's
 * adapter position. The position helpers scroll, or smooth-scroll, and then post a TopSnapTask to
 * the RecyclerView.
 */
package com.albevo.wave_iptv.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import app.expand.TopSnapTask;
import app.expand.TopSnapScroller;

public class TopSnappingLinearLayoutManager extends LinearLayoutManager {

  public TopSnappingLinearLayoutManager(int orientation) {
    super(null, orientation, false);
  }

  /**
   * Scrolls so the child lies between the top padding plus topOffset and the
   * bottom padding.
   *
   * @return true if a scroll was started.
   */
  public final boolean snapChild(RecyclerView parent, View focusedChild, boolean immediate, int topOffset) {
    // Returns -1 for a view that has no adapter position.
    if (getPosition(focusedChild) == -1) {
      return false;
    }

    int contentTop = parent.getPaddingTop();
    // A negative offset is treated as zero.
    int desiredTop = contentTop + Math.max(0, topOffset);
    int contentBottom = parent.getHeight() - parent.getPaddingBottom();
    int viewTop = focusedChild.getTop();
    int viewBottom = focusedChild.getBottom();

    int delta;
    // The top check wins, so a child taller than the space is aligned at its top. Example: top
    // padding 16 and offset 40 give desiredTop 56, so a child at top 30 gives delta -26 and the
    // list scrolls back 26 pixels. A bottom at 900 against a content bottom of 880 gives delta 20.
    if (viewTop < desiredTop) {
      delta = viewTop - desiredTop;
    } else if (viewBottom > contentBottom) {
      delta = viewBottom - contentBottom;
    } else {
      delta = 0;
    }

    // Differences of one pixel or less start no scroll and return false.
    if (Math.abs(delta) > 1) {
      if (immediate) {
        parent.scrollBy(0, delta);
      } else {
        int pos = getPosition(focusedChild);
        if (pos != -1) {
          LinearSmoothScroller scroller = new TopSnapScroller(this, parent.getContext(), topOffset);
          scroller.setTargetPosition(pos);
          startSmoothScroll(scroller);
        } else {
          parent.smoothScrollBy(0, delta, null);
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean requestChildRectangleOnScreen(RecyclerView parent, View focusedChild, Rect rectangle, boolean immediate) {
    // Snapping is tried first. The 5-argument form runs only when no snap scroll started.
    return snapChild(parent, focusedChild, immediate, 0)
        || requestChildRectangleOnScreen(parent, focusedChild, rectangle, immediate, false);
  }

  public void snapChildOpposite(RecyclerView parent, View focusedChild, boolean immediate, int topOffset) {
    // Passes the inverted immediate flag to snapChild.
    snapChild(parent, focusedChild, !immediate, topOffset);
  }

  @Override
  public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
    return snapChild(parent, child, immediate, 0)
        || super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
  }

  public final void scrollToPositionTopSnap(RecyclerView recyclerView, int position, int topOffset) {
    // Only the scrollToPositionWithOffset offset is clamped. The posted task receives topOffset as given.
    scrollToPositionWithOffset(position, Math.max(0, topOffset));
    recyclerView.post(new TopSnapTask(this, recyclerView, position, topOffset, 0));
  }

  public void smoothScrollToPositionTopSnap(RecyclerView recyclerView, int position, int topOffset) {
    LinearSmoothScroller scroller = new TopSnapScroller(this, recyclerView.getContext(), topOffset);
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
    // The task is posted after startSmoothScroll starts the smooth scroll, and its last argument is 1 where
    // scrollToPositionTopSnap passes 0.
    recyclerView.post(new TopSnapTask(this, recyclerView, position, topOffset, 1));
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    // Uses offset 0, so plain smooth scrolls aim for the top padding.
    LinearSmoothScroller scroller = new TopSnapScroller(this, recyclerView.getContext(), 0);
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
