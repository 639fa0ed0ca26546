/*
 * Keeps a focused child at a fixed fraction of a ScrollView's padded height by scrolling it there
 * whenever a descendant asks for a rectangle to be shown. The setters clamp the anchor fraction to
 * 0–1 and the edge threshold to at least 0; the threshold defaults to 48 dp in pixels. Children
 * that are already within 2 px of the anchor go to the standard ScrollView handling. When native
 * reveal is off, they are instead reported as handled without scrolling.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Sticky focus scroller for ancestor ScrollViews.
 *
 * <p>A bounded child that is at least the edge threshold away from both viewport edges is scrolled
 * to the anchor position; otherwise Android's normal reveal handling is used, if enabled.</p>
 */
public class StickyFocusScrollView extends ScrollView {
    public boolean stickyEnabled = true;
    public boolean nativeFocusRevealEnabled = true;
    public float anchorFraction = 0.5f;
    public int edgeThresholdPx;

    public StickyFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the threshold is 96 px.
        edgeThresholdPx = Math.round(48 * density);
        setSmoothScrollingEnabled(true);
    }

    public void setStickyEnabled(boolean stickyEnabled) {
        this.stickyEnabled = stickyEnabled;
    }

    public void setNativeFocusRevealEnabled(boolean enabled) {
        nativeFocusRevealEnabled = enabled;
    }

    public void setAnchorFraction(float anchorFraction) {
        this.anchorFraction = Math.max(0f, Math.min(1f, anchorFraction));
    }

    public void setEdgeThresholdPx(int edgeThresholdPx) {
        this.edgeThresholdPx = Math.max(0, edgeThresholdPx);
    }

    public int getEdgeThresholdPx() {
        return edgeThresholdPx;
    }

    public float getAnchorFraction() {
        return anchorFraction;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        if (stickyEnabled) {
            final int viewportHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (viewportHeight > 0) {
                final Rect childRect = new Rect();
                child.getDrawingRect(childRect);
                // The whole child's bounds are used, not the requested rectangle. They are
                // measured in this view's visible coordinates.
                offsetDescendantRectToMyCoords(child, childRect);
                childRect.offset(0, -getScrollY());
                final int childHeight = childRect.height();
                if (childHeight > 0 && childHeight < viewportHeight) {
                    final int top = getPaddingTop();
                    final int bottom = getHeight() - getPaddingBottom();
                    // These are the distances from the padded viewport edges to the child's
                    // visible bounds. A child closer than the threshold to either edge is left to
                    // the default handling.
                    final boolean atTopEnd = childRect.top - top < edgeThresholdPx;
                    final boolean atBottomEnd = bottom - childRect.bottom < edgeThresholdPx;
                    if (!atTopEnd && !atBottomEnd) {
                        // Example: height 1000, no padding, fraction 0.5 gives anchorY 500. A 100
                        // px child then has targetTop 450, so a child at top 700 gives delta 250,
                        // and scrollBy(0, 250) moves it up to 450.
                        final int anchorY = top + Math.round(viewportHeight * anchorFraction);
                        final int targetTop = anchorY - (childHeight / 2);
                        final int delta = childRect.top - targetTop;
                        // Deltas of 2 px or less skip the sticky scroll and fall through to the
                        // code below.
                        if (Math.abs(delta) > 2) {
                            if (immediate) {
                                scrollBy(0, delta);
                            } else {
                                smoothScrollBy(0, delta);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        // With native reveal off, returning true reports the request as handled even though
        // nothing scrolled.
        if (!nativeFocusRevealEnabled) {
            return true;
        }
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }
}
