/*
 * Limits fling speed on one RecyclerView by intercepting each fling and issuing it again with both
 * axes clamped to plus or minus maxVelocity.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

public final class ThrottledFlingListener extends RecyclerView.OnFlingListener {

    public final RecyclerView recyclerView;

    public int maxVelocity;

    public ThrottledFlingListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Math.max keeps the cap at 1 or more; here it is 6000, so a fling of (9000, -300) becomes
        // (6000, -300).
        this.maxVelocity = Math.max(1, 6000);
    }

    // Clamps both velocities and flings with this listener detached so it is not re-entered.
    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setOnFlingListener(null);
        try {
            return recyclerView.fling(Math.max(-this.maxVelocity, Math.min(this.maxVelocity, velocityX)), Math.max(-this.maxVelocity, Math.min(this.maxVelocity, velocityY)));
        } finally {
            // The finally block reattaches this listener even when fling throws.
            recyclerView.setOnFlingListener(this);
        }
    }
}
