/*
 * Drives a view group's height from a running animator: on each frame the animated value becomes
 * the layout height and a layout pass is requested. Every mode value produces the same behavior.
 */
package app.epg3;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Sets the target's layout height to the animator's current Integer value.
 */
public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;

    public final ViewGroup target;

    public HeightAnimatorListener(ViewGroup target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0:
                {
                    // The cast needs an animator that yields Integer values; an animator that
                    // yields floats would throw ClassCastException.
                    int height = (Integer) animation.getAnimatedValue();
                    target.getLayoutParams().height = height;
                    target.requestLayout();
                    return;
                }
            default:
                {
                    int height = (Integer) animation.getAnimatedValue();
                    target.getLayoutParams().height = height;
                    target.requestLayout();
                    return;
                }
        }
    }
}
