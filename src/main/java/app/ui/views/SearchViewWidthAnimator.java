/*
 * Animator listener that, on each frame, moves the search view's layout width and its label's
 * alpha linearly from their start to their end values. The animator's current value is used as the
 * fraction.
 */
package app.ui.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.ui.views.MyWaveExpandableSearchView;

public final class SearchViewWidthAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final MyWaveExpandableSearchView view;
    public final int startWidth;
    public final int endWidth;
    public final float startAlpha;
    public final float endAlpha;

    public SearchViewWidthAnimator(MyWaveExpandableSearchView view, int startWidth, int endWidth, float startAlpha, float endAlpha) {
        super();

        this.view = view;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        // The animated value must be a Float, or this cast throws. Fraction 0 gives the start
        // values and 1 gives the end values.
        float fraction = ((Float) animator.getAnimatedValue()).floatValue();
        // Example: start 100, end 400 and fraction 0.5 give round(100 + 150) = 250 px.
        int width = Math.round((float) startWidth + (fraction * (float) (endWidth - startWidth)));
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        // Without layout params, the width step is skipped and only the label's alpha changes.
        if (layoutParams != null) {
            // Params are reassigned only when the rounded width changes, which avoids a layout
            // request on frames that round to the same width.
            if (layoutParams.width != width) {
                layoutParams.width = width;
                this.view.setLayoutParams(layoutParams);
            }
        }
        View label = this.view.label;
        // Example: alpha 0 to 1 at fraction 0.25 gives 0.25.
        label.setAlpha(startAlpha + (fraction * (endAlpha - startAlpha)));
    }
}
