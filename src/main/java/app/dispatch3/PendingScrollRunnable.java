package app.dispatch3;

import androidx.recyclerview.widget.RecyclerView;

import app.expand.FocusKeyHandler;

/**
 * The delayed scroll FocusKeyHandler.scheduleScrollTo posts. It scrolls only while it is still the
 * handler's pending scroll and the list is the one it was scheduled for: the same recycler, the
 * same adapter and the item count taken at scheduling time. Otherwise the pending scroll is dropped.
 */
public final class PendingScrollRunnable implements Runnable {
    public final FocusKeyHandler owner;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter<?> adapter;
    public final int itemCount;
    public final int position;

    public PendingScrollRunnable(FocusKeyHandler owner, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int itemCount, int position) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.itemCount = itemCount;
        this.position = position;
    }

    @Override
    public final void run() {
        FocusKeyHandler owner = this.owner;
        // A cancelled or replaced scroll does nothing.
        if (owner.pendingScroll != this) {
            return;
        }
        if (owner.focusHost.getRecyclerView() != recyclerView || recyclerView.getAdapter() != adapter
                || adapter.getItemCount() != itemCount) {
            owner.cancelPendingScroll();
            return;
        }
        // scrollTo clears the pending scroll before it moves.
        owner.scrollTo(position);
    }
}
