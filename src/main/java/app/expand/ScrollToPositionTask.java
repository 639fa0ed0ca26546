package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

/**
 * Re-sticks a child after a scroll, but only while layoutManager.scrollRequestId still equals the
 * generation the task was made for. A task from an earlier scroll does nothing.
 */
public final class ScrollToPositionTask implements Runnable {
    public final int kind;
    public final StickyFocusLinearLayoutManager layoutManager;
    public final int position;
    public final RecyclerView recyclerView;
    public final int generation;

    // Retry variant: position holds the expected generation and generation the target position
    public ScrollToPositionTask(StickyFocusLinearLayoutManager layoutManager, int position, int generation, RecyclerView recyclerView) {
        this.kind = 1;
        this.layoutManager = layoutManager;
        this.position = position;
        this.generation = generation;
        this.recyclerView = recyclerView;
    }

    public ScrollToPositionTask(StickyFocusLinearLayoutManager layoutManager, RecyclerView recyclerView, int position, int generation) {
        this.kind = 0;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                StickyFocusLinearLayoutManager layoutManager = this.layoutManager;
                int generation = this.generation;
                if (generation == layoutManager.scrollRequestId) {
                    int position = this.position;
                    View child = layoutManager.findViewByPosition(position);
                    RecyclerView recyclerView = this.recyclerView;
                    // If the child is not laid out yet, one retry is posted using the retry
                    // variant. That variant never posts again, so there are at most two attempts.
                    if (child == null) {
                        recyclerView.post(new ScrollToPositionTask(layoutManager, generation, position, recyclerView));
                        return;
                    } else {
                        layoutManager.anchorChild(child, recyclerView);
                        return;
                    }
                }
                return;
            default:
                StickyFocusLinearLayoutManager layoutManager2 = this.layoutManager;
                // In the retry variant the fields are swapped, so position is compared against
                // scrollRequestId and generation is the target.
                if (this.position == layoutManager2.scrollRequestId) {
                    View child2 = layoutManager2.findViewByPosition(this.generation);
                    if (child2 != null) {
                        layoutManager2.anchorChild(child2, this.recyclerView);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
