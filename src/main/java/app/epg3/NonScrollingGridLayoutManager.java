/*
 * Grid layout manager with a fixed span count that turns off predictive item animations, so
 * RecyclerView skips the extra pre-layout pass those animations need.
 */
package app.epg3;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {

    public NonScrollingGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
