/*
 * Finds a RecyclerView child by key and gives it focus. Mode 0 only focuses the child, while any
 * other mode first smooth-scrolls the list horizontally so the child sits inside the padding, then
 * focuses it. The lookup goes through two MyWaveCardViewHolder helpers: findPositionByKey gets a
 * position from the stored view, adapter, section, key and delay, and findViewForKey turns that
 * position back into a view.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusScrollRunnable implements Runnable {
    public final int mode;
    public final RecyclerView recyclerView;
    public final String viewKey;
    public final View view;
    public final CardAdapter scrollHelper;
    public final SectionId focusHelper;
    public final long delayMs;

    public FocusScrollRunnable(MyWaveCardViewHolder myWaveCardViewHolder, View view, RecyclerView recyclerView, CardAdapter cardAdapter, SectionId sectionId, String viewKey, long delayMs, int mode) {
        this.mode = mode;
        this.view = view;
        this.recyclerView = recyclerView;
        this.scrollHelper = cardAdapter;
        this.focusHelper = sectionId;
        this.viewKey = viewKey;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // A null result means no child matches the key, and the runnable then does
                // nothing.
                View target = MyWaveCardViewHolder.findViewForKey(this.recyclerView, MyWaveCardViewHolder.findPositionByKey(this.view, this.recyclerView, this.scrollHelper, this.focusHelper, this.viewKey, this.delayMs), this.viewKey);
                if (target != null) {
                    target.requestFocus();
                    return;
                }
                return;
            default:
                View targetView = MyWaveCardViewHolder.findViewForKey(this.recyclerView, MyWaveCardViewHolder.findPositionByKey(this.view, this.recyclerView, this.scrollHelper, this.focusHelper, this.viewKey, this.delayMs), this.viewKey);
                if (targetView != null) {
                    RecyclerView recyclerView = this.recyclerView;
                    int paddingLeft = recyclerView.getPaddingLeft();
                    int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
                    int left = targetView.getLeft();
                    int right = targetView.getRight();
                    // Scroll just enough to bring the target fully inside the padded area
                    int dx = left < paddingLeft ? left - paddingLeft : right > width ? right - width : 0;
                    if (dx != 0) {
                        recyclerView.smoothScrollBy(dx, 0, MyWaveCardViewHolder.interpolator, 80);
                    }
                    // Focus is requested right away, while the 80 ms scroll is still running, not
                    // after it ends.
                    targetView.requestFocus();
                    return;
                }
                return;
        }
    }
}
