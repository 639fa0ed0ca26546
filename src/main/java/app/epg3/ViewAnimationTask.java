/*
 * Runnable that performs one of four actions on an AnimatedViewHolder, chosen by mode. Mode 0
 * turns on sticky behaviour in its layout manager, and mode 1 updates the action button with
 * false. Mode 2 aligns the row to its top, and any other value hides the action button when it is
 * fully transparent.
 */
package app.epg3;

import android.view.View;

public final class ViewAnimationTask implements Runnable {

    public final int mode;
    public final AnimatedViewHolder holder;

    public ViewAnimationTask(AnimatedViewHolder animatedViewHolder, int mode) {
        this.mode = mode;
        this.holder = animatedViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        AnimatedViewHolder animatedViewHolder = this.holder;
        switch (i) {
            case 0:
                animatedViewHolder.layoutManager.stickyEnabled = true;
                return;
            case 1:
                animatedViewHolder.updateActionButton(false);
                return;
            case 2:
                animatedViewHolder.alignToRowTop();
                return;
            default:
                View view = animatedViewHolder.actionButton;
                // The button becomes INVISIBLE only if its alpha is exactly 0; a button still
                // partly visible is left as it is.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
        }
    }
}
