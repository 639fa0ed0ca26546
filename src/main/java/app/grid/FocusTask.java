/*
 * Moves focus to the item at one adapter position of the overlay's grid when run. Mode 0 only
 * tries the item; any other mode falls back to the grid itself when it is shown, or else to the
 * overlay root.
 */
package app.grid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusTask implements Runnable {

    // 0: focus the item only, otherwise fall back to the grid or the root
    public final int mode;
    public final app.grid.RowGridOverlay host;
    public final int position;

    public FocusTask(app.grid.RowGridOverlay host, int position, int mode) {
        this.mode = mode;
        this.host = host;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                app.grid.RowGridOverlay host = this.host;
                RecyclerView recyclerView = host.recyclerView;
                int position = this.position;
                // The holder lookup gives null for positions without a bound holder, so the layout
                // manager's child at that position is tried next; if both miss, nothing is
                // focused.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                View view = null;
                if (holder != null) {
                    view = holder.itemView;
                } else {
                    view = host.layoutManager.findViewByPosition(position);
                }
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            default: {
                app.grid.RowGridOverlay host = this.host;
                RecyclerView recyclerView = host.recyclerView;
                int position = this.position;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                // Fallback order when the item cannot take focus: the grid if it is shown,
                // otherwise the root.
                if (!app.grid.RowGridOverlay.requestFocusIfShown(holder != null ? holder.itemView : host.layoutManager.findViewByPosition(position))) {
                    if (recyclerView.isShown()) {
                        recyclerView.requestFocus();
                    } else {
                        host.root.requestFocus();
                    }
                }
                return;
            }
        }
    }
}
