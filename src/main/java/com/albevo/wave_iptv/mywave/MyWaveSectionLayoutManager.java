/*
 * Keeps a section list scrolled so that a child's top edge lines up with the top of the content
 * area, plus an optional gap. Focus-driven rectangle requests, smooth-scroll requests and
 * snapChildOpposite all go through scrollChildIntoView. That method either jumps at once with
 * scrollBy or starts an OffsetSmoothScroller that carries the same gap. The manager also lays out
 * at least one content height of extra views beyond each edge.
 */
package com.albevo.wave_iptv.mywave;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.ui.OffsetSmoothScroller;

public final class MyWaveSectionLayoutManager extends TopSnappingLinearLayoutManager {
  public MyWaveSectionLayoutManager(int orientation) {
    super(orientation);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    smoothScrollToPositionTopSnap(recyclerView, position, 0);
  }

  @Override
  public void smoothScrollToPositionTopSnap(RecyclerView recyclerView, int position, int offset) {
    // Positions outside 0..getItemCount()-1 are ignored without scrolling.
    if (position < 0 || position >= getItemCount()) return;
    LinearSmoothScroller scroller = new OffsetSmoothScroller(recyclerView.getContext(), offset);
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }

  @Override
  public boolean requestChildRectangleOnScreen(
      RecyclerView parent,
      View child,
      Rect rectangle,
      boolean immediate) {
    // The requested rectangle is ignored, and the whole child is snapped with no gap. Returning
    // true tells RecyclerView that the request caused a scroll.
    return scrollChildIntoView(parent, child, immediate, 0);
  }

  @Override
  public boolean requestChildRectangleOnScreen(
      RecyclerView parent,
      View child,
      Rect rectangle,
      boolean immediate,
      boolean focusedChildVisible) {
    return scrollChildIntoView(parent, child, immediate, 0);
  }

  @Override
  public void snapChildOpposite(
      RecyclerView parent,
      View child,
      boolean immediate,
      int visibleOffset) {
    // immediate is inverted here, so a caller passing true gets a smooth scroll and a caller
    // passing false gets an instant jump.
    scrollChildIntoView(parent, child, !immediate, visibleOffset);
  }

  @Override
  public void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
    super.calculateExtraLayoutSpace(state, extraLayoutSpace);
    // Example: height 1080 with 40 px top and bottom padding gives 1000 px, laid out beyond each
    // edge so nearby rows already exist before a scroll reaches them.
    int offscreenSpace = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], offscreenSpace);
    extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], offscreenSpace);
  }

  public boolean scrollChildIntoView(
      RecyclerView parent, View child, boolean immediate, int targetGap) {
    // Refuses, returning false, while the parent computes a layout, a smooth scroll runs or a
    // scroll is settling.
    if (parent.isComputingLayout()
        || isSmoothScrolling()
        || parent.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
      return false;
    }
    int topDistance = getDecoratedTop(child) - parent.getPaddingTop() - Math.max(0, targetGap);
    boolean bottomHidden =
        getDecoratedBottom(child) > parent.getHeight() - parent.getPaddingBottom();
    // Scrolls when the top is more than 1 px above the target line, or more than 1 px below it
    // while the bottom is cut off; the 1 px band avoids scrolling on rounding jitter. Example:
    // padding 0, gap 0, top 120, bottom 900, height 800 gives topDistance 120 and a hidden bottom,
    // so it scrolls by 120. A child that sits fully visible below the line is left where it is.
    if (topDistance < -1 || topDistance > 1 && bottomHidden) {
      if (immediate) parent.scrollBy(0, topDistance);
      else smoothScrollToPositionTopSnap(parent, getPosition(child), targetGap);
      return true;
    }
    return false;
  }
}
