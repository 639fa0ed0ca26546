/*
 * Drives a splash screen's looping animation from a single ValueAnimator. On each frame it reads
 * the animated fraction and gives every element its own progress value, along with the parameters
 * captured at construction. The logo goes through bobImage, and the three rings go through
 * pulseView, wobbleView and swayView. The title goes through pulseTextBob, and the footer through
 * the activity's applyAlphaPulse.
 */
package app.epg3;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashAnimationListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final SplashActivity activity;
    public final ImageView logoView;
    /**
     * Scale range passed to bobImage for the logo on every frame.
     */
    public final float logoStartScale;
    public final float logoEndScale;
    public final View ringOneView;
    /**
     * Start, end and extra values passed unchanged to pulseView for the first ring.
     */
    public final float ringOneStart;
    public final float ringOneEnd;
    public final float ringOneExtra;
    public final View ringTwoView;
    /**
     * Start, end and extra values passed unchanged to wobbleView for the second ring.
     */
    public final float ringTwoStart;
    public final float ringTwoEnd;
    public final float ringTwoExtra;
    public final View ringThreeView;
    public final float ringThreeStart;
    public final float ringThreeEnd;
    public final float ringThreeExtra;
    /**
     * Used only by swayView, as its last argument.
     */
    public final float ringThreeSpan;
    public final TextView titleView;
    /**
     * Start, end and extra values passed unchanged to pulseTextBob for the title.
     */
    public final float titleStart;
    public final float titleEnd;
    public final float titleExtra;
    public final View footerView;

    public SplashAnimationListener(SplashActivity activity, ImageView logoView, float logoStartScale,
            float logoEndScale, View ringOneView, float ringOneStart,
            float ringOneEnd, float ringOneExtra, View ringTwoView,
            float ringTwoStart, float ringTwoEnd, float ringTwoExtra,
            View ringThreeView, float ringThreeStart, float ringThreeEnd,
            float ringThreeExtra, float ringThreeSpan, TextView titleView,
            float titleStart, float titleEnd, float titleExtra, View footerView) {
        this.activity = activity;
        this.logoView = logoView;
        this.logoStartScale = logoStartScale;
        this.logoEndScale = logoEndScale;
        this.ringOneView = ringOneView;
        this.ringOneStart = ringOneStart;
        this.ringOneEnd = ringOneEnd;
        this.ringOneExtra = ringOneExtra;
        this.ringTwoView = ringTwoView;
        this.ringTwoStart = ringTwoStart;
        this.ringTwoEnd = ringTwoEnd;
        this.ringTwoExtra = ringTwoExtra;
        this.ringThreeView = ringThreeView;
        this.ringThreeStart = ringThreeStart;
        this.ringThreeEnd = ringThreeEnd;
        this.ringThreeExtra = ringThreeExtra;
        this.ringThreeSpan = ringThreeSpan;
        this.titleView = titleView;
        this.titleStart = titleStart;
        this.titleEnd = titleEnd;
        this.titleExtra = titleExtra;
        this.footerView = footerView;
    }

    // Each element runs the same cycle shifted by a fixed phase offset
    @Override
    public final void onAnimationUpdate(ValueAnimator animatedValue) {
        int state = SplashActivity.LAUNCH_MODE_UNKNOWN;
        // The interpolated fraction of the current cycle, normally from 0 to 1. Every element's
        // progress is derived from it.
        float f =
                animatedValue.getAnimatedFraction();
        SplashActivity.bobImage(
                this.logoView, f, logoStartScale, logoEndScale);
        // Each ring may be null and is then skipped. The logo, title and footer are passed without
        // a null check.
        if (this.ringOneView != null) {
            SplashActivity.pulseView(this.ringOneView,
                                         (0.18f + f) % 1.0f, this.ringOneStart, this.ringOneEnd,
                                         this.ringOneExtra);
        }
        if (this.ringTwoView != null) {
            SplashActivity.wobbleView(this.ringTwoView,
                                          (0.36f + f) % 1.0f, this.ringTwoStart, this.ringTwoEnd,
                                          this.ringTwoExtra);
        }
        if (this.ringThreeView != null) {
            SplashActivity.swayView(this.ringThreeView,
                                        (0.54f + f) % 1.0f, this.ringThreeStart,
                                        this.ringThreeEnd, this.ringThreeExtra, this.ringThreeSpan);
        }
        SplashActivity.pulseTextBob(this.titleView,
                                     (0.72f + f) % 1.0f, this.titleStart, this.titleEnd,
                                     this.titleExtra);
        this.activity.applyAlphaPulse(this.footerView,
                                      (f + 0.88f) % 1.0f);
    }
}
