/*
 * Two-step focus task for a horizontal title strip. Kind 0 focuses the title if it is shown and
 * posts kind 1. Kind 1 scrolls the strip so the title is centred, clamped to the scroll range.
 */
package app.ui2;

import android.widget.HorizontalScrollView;
import android.widget.TextView;

public final class ScrollFocusRunnable implements Runnable {
    public final int kind;
    public final androidx.recyclerview.widget.KindStateHolder holder;
    public final TextView target;

    public ScrollFocusRunnable(androidx.recyclerview.widget.KindStateHolder holder, TextView target, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                TextView tv = this.target;
                if (tv.isShown()) {
                    tv.requestFocus();
                    // Then center the focused title inside the horizontal scroll view.
                    HorizontalScrollView sv = (HorizontalScrollView) this.holder.d;
                    if (sv != null) {
                        sv.post(new ScrollFocusRunnable(this.holder, tv, 1));
                    }
                    return;
                }
                return;
            }
        }
        HorizontalScrollView sv = (HorizontalScrollView) this.holder.d;
        // A zero width means layout has not happened yet, so the scroll is skipped.
        if (sv.getWidth() <= 0 || this.target.getWidth() <= 0) {
            return;
        }
        int innerWidth = sv.getChildCount() > 0 ? sv.getChildAt(0).getWidth() : 0;
        int maxScrollX = Math.max(0, innerWidth - sv.getWidth());
        int tvCenterInSv = this.target.getLeft() + this.target.getWidth() / 2;
        // For example, a 1000 px viewport over 2500 px of content with a title at left 1800 and
        // width 200: centre 1900, target 1400, max 1500, so it scrolls to 1400.
        int desiredScrollX = Math.max(0, Math.min(tvCenterInSv - sv.getWidth() / 2, maxScrollX));
        sv.smoothScrollTo(desiredScrollX, 0);
    }
}
