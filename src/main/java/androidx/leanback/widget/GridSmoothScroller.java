package androidx.leanback.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that carries selection moves still pending (s: positive moves forward, negative
 * back) for the grid t; r is set for a staggered grid.
 */
public class GridSmoothScroller extends LinearSmoothScroller {
    public final GridLayoutManagerBase t;
    public boolean r;
    public int s;

    public GridSmoothScroller(Context context, GridLayoutManagerBase layout, int pendingMoves, boolean staggered) {
        super(context);
        this.t = layout;
        this.s = pendingMoves;
        this.r = staggered;
    }

    /** Stops the scroll; the pending moves stay as they are. */
    public void stopScroll() {
        stop();
    }
}
