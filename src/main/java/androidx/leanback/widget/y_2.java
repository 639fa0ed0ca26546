package androidx.leanback.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that carries selection moves still pending (s: positive moves forward, negative
 * back) for the grid t; r is set for a staggered grid.
 */
public class y_2 extends LinearSmoothScroller {
    public final b0_2 t;
    public boolean r;
    public int s;

    public y_2(Context context, b0_2 layout, int pendingMoves, boolean staggered) {
        super(context);
        this.t = layout;
        this.s = pendingMoves;
        this.r = staggered;
    }

    /** Stops the scroll; the pending moves stay as they are. */
    public void m() {
        stop();
    }
}
