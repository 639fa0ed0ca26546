/*
 * Adds tracking of whether the focused item is fully in view to the contained horizontal list.
 * draw clears pendingScrollToFocus once getLaidOutFocusedChild yields a settled focused item and
 * isChildFullyVisible accepts it. All pending fields are reset when the window loses focus or the
 * view detaches.
 */
package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EpisodeRecyclerView extends ContainedHorizontalRecyclerView {
    public final Rect visibleRect = new Rect();
    public int pendingScrollX = 0;
    public int pendingScrollY = 0;
    public long pendingItemId = -1;
    public boolean pendingScrollToFocus = false;

    public EpisodeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // Clear the pending flag once the focused child is fully visible.
        if (pendingScrollToFocus) {
            View f = getLaidOutFocusedChild();
            if (f != null && isChildFullyVisible(f)) {
                pendingScrollToFocus = false;
            }
        }
    }

    public final View getLaidOutFocusedChild() {
        // Null while a layout pass, layout request or adapter update is outstanding, since child
        // bounds are then not final.
        if (isComputingLayout() || isLayoutRequested() || hasPendingAdapterUpdates() || getLayoutManager() == null)
            return null;
        View f = findFocus();
        View child = (f != null) ? findContainingItemView(f) : null;
        // The focused item must itself be laid out with a nonzero size and still map to an adapter
        // position.
        if (child == null || child.isLayoutRequested()
                || child.getWidth() <= 0
                || child.getHeight() <= 0
                || ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
            return null;
        return child;
    }

    public final boolean isChildFullyVisible(View child) {
        // Needs a layout manager, which draw has already confirmed through getLaidOutFocusedChild;
        // bounds include decorations and margins.
        getLayoutManager().getDecoratedBoundsWithMargins(child, visibleRect);
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int visible = Math.min(end, visibleRect.right) - Math.max(start, visibleRect.left);
        // An item wider than the viewport passes when it covers the whole viewport. Example: width
        // 300 with padding 10 on each side gives 10..290; an item at 250..350 shows 40 of a
        // required 100, so false.
        int required = Math.min(end - start, visibleRect.width());
        return required > 0 && visible >= required;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            pendingScrollX = 0;
            pendingScrollY = 0;
            pendingItemId = RecyclerView.NO_ID;
            pendingScrollToFocus = false;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        pendingScrollX = 0;
        pendingScrollY = 0;
        pendingItemId = RecyclerView.NO_ID;
        pendingScrollToFocus = false;
        super.onDetachedFromWindow();
    }
}
