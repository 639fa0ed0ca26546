/*
 * Drives per-frame layout and drawing updates from a ValueAnimator, with the kind passed to the
 * constructor choosing one of four behaviours. Each frame reads the animator's current value and
 * writes it into a top margin, a height with matching alpha, a throttled width, or a progress
 * field followed by a redraw. The target and source objects are cast to the types that kind
 * expects, so a handler must be built with the pair that matches its kind.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.expand.FocusHighlighter;

import com.albevo.wave_iptv.FilmsActivity;


import androidx.constraintlayout.widget.ConstraintLayout;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch in onAnimationUpdate; values 0 to 3 are handled, and any other value
     * makes every frame a no-op.
     */
    public final int kind;
    public final Object source;
    public final Object target;

    public AnimatorUpdateHandler(Object target, Object source, int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.source;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) obj2;
                FocusOverlay floatingViewAttacher = (FocusOverlay) obj;
                valueAnimator.getClass();
                Object animatedValue = valueAnimator.getAnimatedValue();
                animatedValue.getClass();
                // The same params object is changed on every frame and then passed back through
                // setLayoutParams, which is what applies the new top margin to the overlay's
                // container.
                marginLayoutParams.topMargin = ((Integer) animatedValue).intValue();
                floatingViewAttacher.container.setLayoutParams(marginLayoutParams);
                return;
            case 1:
                FilmsActivity filmsActivity = (FilmsActivity) obj2;
                View view2 = (View) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                int height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                // A view without layout params is left untouched for this frame.
                if (layoutParams != null) {
                    layoutParams.height = height;
                    view2.setLayoutParams(layoutParams);
                    // Alpha follows the height as a fraction of the activity's retryCount, clamped
                    // to 0..1. For example, a height of 60 against a retryCount of 120 gives alpha
                    // 0.5, and any height at or above retryCount stays fully opaque.
                    view2.setAlpha(Math.max(0.0f, Math.min(1.0f, (float) height / filmsActivity.retryCount)));
                    return;
                }
                return;
            case 2:
                int[] iArr = (int[]) obj2;
                View view3 = (View) obj;
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                int width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // iArr[0] holds the last width applied. A new width is written only when it
                // differs by more than 2 px, which limits relayouts, or on the final frame so the
                // end width is always reached. For example, going from 100 to 102 is skipped
                // mid-animation and 103 is applied.
                if (Math.abs(width - iArr[0]) > 2 || (valueAnimator.getAnimatedFraction() >= 1.0f && width != iArr[0])) {
                    ViewGroup.LayoutParams layoutParams2 = view3.getLayoutParams();
                    layoutParams2.width = width;
                    view3.setLayoutParams(layoutParams2);
                    iArr[0] = width;
                    return;
                }
                return;
            case 3:
                FocusHighlighter focusHighlighter = (FocusHighlighter) obj2;
                RecyclerView recyclerView = (RecyclerView) obj;
                // Stores the animated float on the highlighter and invalidates the RecyclerView so
                // it redraws on this frame.
                focusHighlighter.animationProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                recyclerView.invalidate();
                return;
        }
    }
}
