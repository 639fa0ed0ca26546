package app.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.i0_2;
import androidx.recyclerview.widget.r1_2;

public final class OffsetSmoothScroller extends i0_2 {
    // 0: snap to start shifted by offset, 1: fixed scroll time of offset
    public final int mode;
    public final int offset;

    /**
     * The argument order picks the mode: (Context, int) gives mode 0 and (int, Context) gives mode
     * 1.
     */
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
    public int c(View view, int i) {
        switch (this.mode) {
            case 0:
                // A negative offset is clamped to 0, so mode 0 only ever adds to the super result.
                return Math.max(0, this.offset) + super.c(view, i);
            default:
                return super.c(view, i);
        }
    }

    @Override
    public int e(int i) {
        switch (this.mode) {
            case 0:
                return super.e(i);
            default:
                // Mode 1 returns offset whatever the argument.
                return this.offset;
        }
    }

    @Override
    public int f(int i) {
        switch (this.mode) {
            case 0:
                return super.f(i);
            default:
                return this.offset;
        }
    }

    @Override
    public final int i() {
        switch (this.mode) {
            case 0:
                // Both modes return -1.
                return -1;
            default:
                return -1;
        }
    }

    @Override
    public void l(View view, r1_2 action) {
        switch (this.mode) {
            case 0:
                int c = c(view, -1);
                // A value of magnitude 1 or less starts nothing. Otherwise its negation is passed
                // with 200 and this.i.
                if (Math.abs(c) > 1) {
                    action.b(0, -c, 200, this.i);
                    return;
                }
                return;
            default:
                super.l(view, action);
                return;
        }
    }
}
