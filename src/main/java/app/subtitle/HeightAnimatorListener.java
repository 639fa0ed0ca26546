/*
 * Applies each animated Integer value as the target layout's pixel height, which drives a height
 * animation frame by frame. Both mode branches do the same work, and the animated value must be an
 * Integer or the cast fails.
 */
package app.subtitle;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final LinearLayout target;

    public HeightAnimatorListener(LinearLayout linearLayout, int i) {
        this.mode = i;
        this.target = linearLayout;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params;
        if (this.mode != 0) {
            params = this.target.getLayoutParams();
            params.height = (Integer) animation.getAnimatedValue();
            // setLayoutParams requests a new layout so the height change shows.
            this.target.setLayoutParams(params);
            return;
        }
        params = this.target.getLayoutParams();
        params.height = (Integer) animation.getAnimatedValue();
        this.target.setLayoutParams(params);
    }
}
