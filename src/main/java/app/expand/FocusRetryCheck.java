/*
 * Validity test for a deferred focus retry. It is true only while the owner's scrollGeneration
 * still equals the captured value and the owner is active. The host's list, its adapter, the item
 * count and, with stable ids, the id at the captured position must also be unchanged.
 */
package app.expand;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

public final class FocusRetryCheck implements BooleanSupplier {
    public final FocusKeyHandler owner;
    public final long expectedId;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;
    public final int expectedCount;
    public final int position;
    public final long itemId;

    public FocusRetryCheck(FocusKeyHandler owner, long expectedId, RecyclerView recyclerView,
                             RecyclerView.Adapter adapter, int expectedCount,
                             int position, long itemId) {
        this.owner = owner;
        this.expectedId = expectedId;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.expectedCount = expectedCount;
        this.position = position;
        this.itemId = itemId;
    }

    @Override
    public final boolean getAsBoolean() {
        // The conditions short-circuit in order, so the adapter is queried only after its identity
        // has been confirmed.
        return expectedId == owner.scrollGeneration && owner.isActive()
                && owner.focusHost.getRecyclerView() == recyclerView
                && recyclerView.getAdapter() == adapter
                && adapter.getItemCount() == expectedCount
                && (!adapter.hasStableIds() || adapter.getItemId(position) == itemId);
    }
}
