/*
 * Moves focus into a RecyclerView, with the action code choosing the strategy; every branch reads
 * only positions[0]. Code 0 focuses the item at that position, else the first child, else the list
 * itself. Code 1 focuses the item only if it is already laid out. Any other code, 2 being the
 * default of the two-argument constructor, first scrolls to the position and then focuses the item
 * or the list.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerFocusRunnable implements Runnable {
    public final int action;
    public final RecyclerView recyclerView;
    /**
     * Must have at least one element; an empty array makes run() throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int[] positions;

    public RecyclerFocusRunnable(int[] positions, RecyclerView recyclerView) {
        this.action = 2;
        this.positions = positions;
        this.recyclerView = recyclerView;
    }

    public RecyclerFocusRunnable(int action, RecyclerView recyclerView, int[] positions) {
        this.action = action;
        this.recyclerView = recyclerView;
        this.positions = positions;
    }

    @Override
    public final void run() {
        int i = this.action;
        RecyclerView recyclerView = this.recyclerView;
        final int[] positions = this.positions;
        View view;
        switch (i) {
            case 0:
                View childAt;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null)
                    childAt = layoutManager.findViewByPosition(positions[0]);
                else
                    childAt = null;
                if (childAt == null) {
                    childAt = recyclerView.getChildAt(0);
                }
                // A child that refuses focus is treated like a missing one, so focus still ends up
                // inside the list.
                if (childAt == null || !childAt.requestFocus()) {
                    recyclerView.requestFocus();
                    return;
                }
                return;
            case 1:
                RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
                if (layoutManager2 != null)
                    view = layoutManager2.findViewByPosition(positions[0]);
                else
                    view = null;
                // Code 1 does nothing when the item is not laid out; there is no fallback to the
                // list.
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            default:
                int position = positions[0];
                // Negative positions clamp to 0, e.g. -1 scrolls to the top.
                position = position >= 0 ? position : 0;
                // scrollToPosition only requests a layout, so the view may still be missing on the
                // next lines; in that case the list itself takes focus.
                recyclerView.scrollToPosition(position);
                RecyclerView.LayoutManager layoutManager3 = recyclerView.getLayoutManager();
                // Without a layout manager the list is scrolled but nothing is focused.
                if (layoutManager3 != null) {
                    view = layoutManager3.findViewByPosition(position);
                    if (view != null) {
                        view.requestFocus();
                        return;
                    } else {
                        recyclerView.requestFocus();
                        return;
                    }
                }
        }
    }
}
