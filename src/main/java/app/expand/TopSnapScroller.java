/*
 * Smooth scroller for TopSnappingLinearLayoutManager. It snaps the target item to the start edge,
 * stops offset pixels short of it, and scrolls at a speed scaled to screen density.
 */
package app.expand;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

public final class TopSnapScroller extends LinearSmoothScroller {
    public final TopSnappingLinearLayoutManager layoutManager;
    public final int offset;

    public TopSnapScroller(TopSnappingLinearLayoutManager layoutManager, Context context, int offset) {
        super(context);
        this.layoutManager = layoutManager;
        this.offset = offset;
    }

    @Override
    public final int calculateDyToMakeVisible(View view, int snapPreference) {
        // Subtracting the offset leaves the target that many pixels below the start edge. Negative
        // offsets count as 0.
        return super.calculateDyToMakeVisible(view, snapPreference) - Math.max(0, this.offset);
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 70 / densityDpi ms per pixel: at 320 dpi that is about 0.219 ms/px, so 1000 px take
        // about 219 ms. The max guards against a density of 0.
        return 70.0f / Math.max(displayMetrics.densityDpi, 1);
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        return this.layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public final int getVerticalSnapPreference() {
        return -1;
    }
}
