/*
 * Feeds each animation frame to TabIndicatorView.updateIndicator. It passes the frame's animated
 * fraction with the start and end tab views fixed at construction.
 */
package app.tabs;

import android.animation.ValueAnimator;
import android.view.View;

public final class IndicatorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final TabIndicatorView indicator;
    public final View fromView;
    public final View toView;

    public IndicatorAnimationListener(TabIndicatorView indicator, View fromView, View toView) {
        this.indicator = indicator;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        indicator.updateIndicator(fromView, toView, animation.getAnimatedFraction());
    }
}
