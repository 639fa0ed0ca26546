package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

/**
 * Snaps the child at position to the top with the given offset. Kind 0 passes false to
 * snapChildOpposite and any other kind passes true. If the child is not laid out when the task runs,
 * nothing happens.
 */
public final class TopSnapTask implements Runnable {
    public final int kind;
    public final TopSnappingLinearLayoutManager layoutManager;
    public final int offset;
    public final int position;
    public final RecyclerView recyclerView;

    public TopSnapTask(TopSnappingLinearLayoutManager layoutManager, RecyclerView recyclerView, int position, int offset, int kind) {
        this.kind = kind;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                View child = this.layoutManager.findViewByPosition(this.position);
                if (child != null) {
                    this.layoutManager.snapChildOpposite(this.recyclerView, child, false, this.offset);
                    return;
                }
                return;
            default:
                View child2 = this.layoutManager.findViewByPosition(this.position);
                if (child2 != null) {
                    this.layoutManager.snapChildOpposite(this.recyclerView, child2, true, this.offset);
                    return;
                }
                return;
        }
    }
}
