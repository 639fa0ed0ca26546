/*
 * Scrolls a NestedScrollView so that a requested rectangle ends up centred in the padded viewport,
 * clamped so the scroll never goes past either end of the content.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public final class StickyFocusNestedScrollView extends NestedScrollView {
    public StickyFocusNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Centers a rectangle that fits in the viewport, clamped to the scrollable range.
    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Falls back to the default reveal when there is no child or no viewport, when the
        // rectangle is empty, or when it is at least as tall as the viewport and so cannot be
        // centred.
        if (getChildCount() == 0 || height <= 0 || rect.height() <= 0 || rect.height() >= height) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }
        final View scrollerChild = getChildAt(0);
        int contentHeight = scrollerChild.getHeight();
        final ViewGroup.LayoutParams childLayout = scrollerChild.getLayoutParams();
        if (childLayout instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) childLayout;
            // The child's height excludes its margins, so they are added to get the full
            // scrollable extent.
            contentHeight += margins.topMargin + margins.bottomMargin;
        }
        final int maxScroll = Math.max(0, contentHeight - height);
        // Example: viewport 800, padding 0, rect centre 1500, content 2000. The centring scroll of
        // 1100 is within maxScroll 1200, so with scrollY 300 the delta returned is 800.
        final int desiredScrollY = Math.max(
                0,
                Math.min(rect.centerY() - getPaddingTop() - (height / 2), maxScroll));
        return desiredScrollY - getScrollY();
    }
}
