/*
 * Ends a crossfade animation by calling resetBackView on its PosterCrossfader. It does so only
 * when the stored start time still identifies the current request and the stored version still
 * equals expectedToken, so an animation that ends after being superseded leaves newer state alone.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DelayedAnimationEndListener extends AnimatorListenerAdapter {
    public final PosterCrossfader target;
    /**
     * Captured when the animation was set up and compared later to detect a stale end.
     */
    public final long startTime;
    public final long version;

    public DelayedAnimationEndListener(PosterCrossfader target, long startTime, long version) {
        super();
        this.target = target;
        this.startTime = startTime;
        this.version = version;
    }

    // Resets the back view only if this animation still belongs to the current request
    @Override
    public void onAnimationEnd(Animator animator) {
        PosterCrossfader posterCrossfader = this.target;
        long requestTime = this.startTime;
        if (!posterCrossfader.isCurrentRequest(requestTime) || this.version != posterCrossfader.expectedToken) {
            return;
        }
        posterCrossfader.resetBackView();
    }
}
