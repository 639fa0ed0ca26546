/*
 * Guard for the action DpadNavigator schedules at the bottom edge. It stays true only while the
 * token, item count and first stable id are as captured and navigation is still allowed.
 */
package app.expand;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

public final class KeyRepeatCheck implements BooleanSupplier {
    public final DpadNavigator owner;
    public final int expectedGeneration;
    public final int expectedCount;
    public final long expectedFirstId;

    public KeyRepeatCheck(DpadNavigator owner, int expectedGeneration,
                            int expectedCount, long expectedFirstId) {
        this.owner = owner;
        this.expectedGeneration = expectedGeneration;
        this.expectedCount = expectedCount;
        this.expectedFirstId = expectedFirstId;
    }

    @Override
    public final boolean getAsBoolean() {
        RecyclerView.Adapter adapter = owner.adapter;
        // canNavigate runs before any adapter call, and it rejects a null adapter.
        return expectedGeneration == owner.token
                && owner.canNavigate()
                && adapter.getItemCount() == expectedCount
                && (!adapter.hasStableIds() || adapter.getItemId(0) == expectedFirstId);
    }
}
