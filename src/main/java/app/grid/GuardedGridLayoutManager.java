/*
 * Six-column grid layout manager for the overlay's list that keeps a focused child a guard
 * distance away from the top and bottom edges. Both requestChildRectangleOnScreen overloads first
 * try scrollIntoGuardZone and use the default behavior only when no scroll was made; children of
 * any other RecyclerView are left to the default.
 */
package app.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class GuardedGridLayoutManager extends GridLayoutManager {

    public final app.grid.RowGridOverlay host;

    public GuardedGridLayoutManager(app.grid.RowGridOverlay host) {
        super(null, 6);
        this.host = host;
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View item, Rect rect, boolean immediate) {
        // The four-argument form delegates to the five-argument one with focusedChildInvisible
        // false.
        return this.scrollIntoGuardZone(parent, item, immediate) || requestChildRectangleOnScreen(parent, item, rect, immediate, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View item, Rect rect, boolean immediate, boolean focusedChildInvisible) {
        if (this.scrollIntoGuardZone(parent, item, immediate)) {
            return true;
        }
        return super.requestChildRectangleOnScreen(parent, item, rect, immediate, focusedChildInvisible);
    }

    // Scrolls so the item stays inside the guard band; returns true when a scroll was needed.
    public final boolean scrollIntoGuardZone(RecyclerView parent, View item, boolean immediate) {
        app.grid.RowGridOverlay host = this.host;
        RecyclerView recyclerView = host.recyclerView;
        if (parent == recyclerView) {
            int delta = 0;
            // Example: height 1000, paddings 20 and guard 100 give a band from 120 to 880; an item
            // with top 90 yields delta -30, one with bottom 900 yields 20. An empty band makes no
            // scroll.
            int guard = host.context.getResources().getDimensionPixelSize(R.dimen.row_grid_focus_guard);
            int viewportTop = recyclerView.getPaddingTop() + guard;
            int viewportBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom() - guard;
            if (viewportBottom > viewportTop) {
                int itemTop = item.getTop();
                int itemBottom = item.getBottom();
                if (itemTop < viewportTop) {
                    delta = itemTop - viewportTop;
                } else if (itemBottom > viewportBottom) {
                    delta = itemBottom - viewportBottom;
                }
            }
            if (delta != 0) {
                if (delta != 0) {
                    // A smooth 90 ms scroll is used only for non-immediate requests while the list
                    // is idle (scroll state 0); otherwise the list jumps by the delta at once.
                    if (!immediate && recyclerView.getScrollState() == 0) {
                        this.host.recyclerView.smoothScrollBy(0, delta, RowGridOverlay.DECELERATE_INTERPOLATOR, 90);
                    } else {
                        recyclerView.scrollBy(0, delta);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
