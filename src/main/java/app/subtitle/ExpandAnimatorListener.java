/*
 * Finishes a row's expand or collapse animation when it ends: mode 0 leaves the container shown,
 * and any other mode hides it and makes it fully transparent. It acts only if the ended animator
 * is still the one stored in the row's expandAnimator, so an animation that a newer one replaced
 * changes nothing.
 */
package app.subtitle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;

public final class ExpandAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final SubtitleOptionRow row;
    public final LinearLayout target;

    public ExpandAnimatorListener(SubtitleOptionRow row, LinearLayout linearLayout, int i) {
        this.mode = i;
        this.row = row;
        this.target = linearLayout;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        if (this.mode == 0) {
            if (this.row.expandAnimator == animation) {
                this.row.expandAnimator = null;
                ViewGroup.LayoutParams params = this.target.getLayoutParams();
                // Height -2 is WRAP_CONTENT. It undoes the fixed pixel height the animation set,
                // so later content changes resize the container again.
                params.height = -2;
                this.target.setLayoutParams(params);
                return;
            }
            return;
        }
        if (this.row.expandAnimator == animation) {
            this.row.expandAnimator = null;
            this.target.setVisibility(View.GONE);
            this.target.setAlpha(0.0f);
            ViewGroup.LayoutParams params2 = this.target.getLayoutParams();
            params2.height = -2;
            this.target.setLayoutParams(params2);
        }
    }
}
