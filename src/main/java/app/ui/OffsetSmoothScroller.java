/*
 * Extends LinearSmoothScroller with two behaviours, chosen by which constructor is used. (Context,
 * int) builds mode 0, which snaps the target to the start shifted by a non-negative offset. (int,
 * Context) builds mode 1, which makes every scroll step last offset milliseconds. Both modes snap
 * to the start edge.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class OffsetSmoothScroller extends LinearSmoothScroller {
    // 0: snap to start shifted by offset, 1: fixed scroll time of offset
    public final int mode;
    public final int offset;

    public OffsetSmoothScroller(Context context, int offset) {
        super(context);
        this.mode = 0;
        this.offset = offset;
    }

    public OffsetSmoothScroller(int offset, Context context) {
        super(context);
        this.mode = 1;
        this.offset = offset;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int i) {
        switch (this.mode) {
            case 0:
                // Negative offsets are ignored. Example: if the base class asks for -300 to snap
                // the view to the start and offset is 40, the result is -260, which leaves the
                // view 40 pixels past the start edge.
                return Math.max(0, this.offset) + super.calculateDyToMakeVisible(view, i);
            default:
                return super.calculateDyToMakeVisible(view, i);
        }
    }

    @Override
    public int calculateTimeForDeceleration(int i) {
        switch (this.mode) {
            case 0:
                return super.calculateTimeForDeceleration(i);
            default:
                // The distance is ignored, so short and long scrolls take the same time. The same
                // holds for calculateTimeForScrolling below.
                return this.offset;
        }
    }

    @Override
    public int calculateTimeForScrolling(int i) {
        switch (this.mode) {
            case 0:
                return super.calculateTimeForScrolling(i);
            default:
                return this.offset;
        }
    }

    @Override
    public final int getVerticalSnapPreference() {
        switch (this.mode) {
            case 0:
                // -1 is SNAP_TO_START in both branches.
                return -1;
            default:
                return -1;
        }
    }

    @Override
    public void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        switch (this.mode) {
            case 0:
                // Passes -1 (snap to start) directly and uses this class's own calculation, so the
                // offset applies. The sign is flipped because that value moves the view while the
                // action scrolls the content; for example, -260 becomes 260.
                int c = calculateDyToMakeVisible(view, -1);
                // A value of magnitude 1 or less starts nothing. Otherwise its negation is passed
                // with 200 and the deceleration interpolator.
                if (Math.abs(c) > 1) {
                    action.update(0, -c, 200, this.mDecelerateInterpolator);
                    return;
                }
                return;
            default:
                super.onTargetFound(view, state, action);
                return;
        }
    }
}
