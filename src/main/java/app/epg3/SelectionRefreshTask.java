/*
 * Runs one of two deferred adapter updates. Mode 0 redraws one row with a "SELECTION_CHANGED"
 * payload so binding can do a partial update. Any other mode scrolls the sticky view to that row's
 * holder.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionRefreshTask implements Runnable {
    public final int mode;
    public final EpgMiniAdapter adapter;
    public final int position;

    public SelectionRefreshTask(EpgMiniAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        if (mode != 0) {
            EpgMiniAdapter adapter = this.adapter;
            RecyclerView recyclerView = adapter.recyclerView;
            // This is skipped while focusHelper is active. findViewHolderForAdapterPosition
            // returns null for a row that is not laid out, which the instanceof check rejects.
            if (recyclerView != null && !adapter.focusHelper.isActive()) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof ProgressChannelViewHolder) {
                    adapter.scrollStickyToHolder((ProgressChannelViewHolder) holder);
                }
            }
        } else {
            int position = this.position;
            // The item count may have changed before this runs, so out-of-range positions are
            // ignored rather than notified.
            if (position >= 0 && position < this.adapter.getItemCount()) {
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            }
        }
    }
}
