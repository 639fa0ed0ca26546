/*
 * A LinearLayout that shrinks the fixed-height focusable items inside its children so that all of
 * them fit in the height it is given. Each child that holds an item is keyed in heightByView by
 * that item, with a pair whose start is the unscaled base height and whose end is the height last
 * applied. onMeasure first restores every item to its base height and measures. When the space
 * left after padding, margins and other unweighted children is smaller than the sum of the bases,
 * it scales each item by the same factor and measures again.
 */
package com.albevo.wave_iptv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.jaldavik.IntPair;

import com.albevo.wavetvplayer.R;

import java.util.IdentityHashMap;
import java.util.Iterator;

public final class StaticMenuColumnLayout extends LinearLayout {

    /**
     * Identity keys, so views are compared by reference only; entries for items no longer in this
     * column are dropped at the start of each onMeasure.
     */
    public final IdentityHashMap<View, IntPair> heightByView = new IdentityHashMap<>();

    public StaticMenuColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first focusable direct child with a positive fixed height; MATCH_PARENT (-1),
     * WRAP_CONTENT (-2) and 0 are skipped. It returns null when the container is not a ViewGroup
     * or is itself focusable.
     */
    public static View findFocusableChild(View container) {
        if (!(container instanceof ViewGroup) || container.isFocusable()) return null;
        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (!child.isFocusable()) continue;
            if (child.getLayoutParams().height <= 0) continue;
            return child;
        }
        return null;
    }

    /**
     * Applies to every child with a positive fixed height, not only focusable ones. The first
     * height seen is saved in a tag once and never overwritten, and a relayout is forced only when
     * the height actually changes.
     */
    public static void setChildrenHeight(ViewGroup container, int targetHeight) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp.height <= 0) continue;

            final Object layoutHeightPx = child.getTag(R.id.tag_original_view_height_px);
            if (layoutHeightPx == null) {
                child.setTag(R.id.tag_original_view_height_px, lp.height);
            }

            if (lp.height != targetHeight) {
                lp.height = targetHeight;
                child.forceLayout();
                container.forceLayout();
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int staticFocusedCentersTotal = 0;

        // Drop entries for items that are no longer inside this column.
        for (Iterator<View> it = heightByView.keySet().iterator(); it.hasNext(); ) {
            final View view = it.next();
            // The item must be a grandchild: its parent has to be a direct child of this layout.
            if (view.getParent() == null || view.getParent().getParent() != this) it.remove();
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            final View focusableChild = findFocusableChild(child);
            if (focusableChild == null) continue;

            int height = focusableChild.getLayoutParams().height;
            IntPair intPair = heightByView.get(focusableChild);
            if (intPair == null) {
                intPair = new IntPair();
                intPair.end = height;
                intPair.start = height;
                heightByView.put(focusableChild, intPair);
            } else if (height != intPair.end) {
                intPair.start = height;
            }
            // Restores the base height before the first measure so that scaling always starts from
            // unscaled sizes.
            setChildrenHeight((ViewGroup) child, intPair.start);
            intPair.end = intPair.start;
            staticFocusedCentersTotal += intPair.end;
        }

        super.onMeasure(widthSpec, heightSpec);

        // With unbounded height, or no items, nothing needs to shrink.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || staticFocusedCentersTotal == 0)
            return;

        // Starts from the content height, then removes the margins of all visible children and the
        // measured heights of unweighted children without items. Weighted children are not
        // subtracted.
        int collectedHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            collectedHeight -= lp.topMargin + lp.bottomMargin;
            if (findFocusableChild(child) == null && lp.weight == 0) {
                collectedHeight -= child.getMeasuredHeight();
            }
        }
        // Stops when no space is left or when all items already fit.
        if (collectedHeight <= 0 || staticFocusedCentersTotal <= collectedHeight)
            return;

        // Example: two 120 px items in 180 px of space give 180 / 240 = 0.75, so each item becomes
        // 90 px.
        final float scaleCoefficient = collectedHeight / (float) staticFocusedCentersTotal;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final View focusableChild = findFocusableChild(child);
            if (focusableChild == null) continue;

            IntPair intPair = heightByView.get(focusableChild);
            // Floored at 1 px so that an item never collapses to zero, which findFocusableChild
            // would otherwise skip.
            intPair.end = Math.max(1, (int) (scaleCoefficient * intPair.start));

            setChildrenHeight((ViewGroup) child, intPair.end);
        }

        // Measures a second time so that the scaled heights take effect.
        super.onMeasure(widthSpec, heightSpec);
    }
}
