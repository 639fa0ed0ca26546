/*
 * Runs when the splash wait ends: it ends the completion span, clears pendingTimeout, and either
 * calls onFinished at once or plays an exit animation first. isStarted keeps a second call from
 * animating again, so such a call goes straight to onFinished. The animation fades and moves up to
 * six splash views together under one interpolator. Mode 2 uses a short, small motion, and other
 * modes use a longer one. When none of the views exists, the callback runs right away and
 * isStarted is reset.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import nortador.Monitor;
import nortador.Span;

public final class SplashTransitionRunner implements Runnable {
    public final SplashActivity activity;
    public final Span completion;
    public final SerieUpdateTask onFinished;
    public final int target;

    public SplashTransitionRunner(SplashActivity splashActivity, Span span, SerieUpdateTask uiDispatchTask, int target) {
        this.activity = splashActivity;
        this.completion = span;
        this.onFinished = uiDispatchTask;
        this.target = target;
    }

    @Override
    public final void run() {
        Span mspan = this.completion;
        mspan.end();
        final SplashActivity splashActivity = this.activity;
        // Clearing pendingTimeout marks the scheduled timeout as consumed before either path
        // continues.
        splashActivity.pendingTimeout = null;
        final SerieUpdateTask uiDispatchTask = this.onFinished;
        if (splashActivity.isStarted) {
            Monitor.recordCurrent();
            uiDispatchTask.run();
            return;
        }
        final Span startSpan = Monitor.startSpan("splash.transition_animation");
        // The flag is set before any animator starts, so a call that arrives during the animation
        // takes the early path above.
        splashActivity.isStarted = true;
        int launchMode = this.target;
        splashActivity.setLaunchMode(launchMode);
        splashActivity.cancelAnimators();
        View findViewById = splashActivity.findViewById(R.id.ivLogo);
        View findViewById2 = splashActivity.findViewById(R.id.logoGlow);
        View findViewById3 = splashActivity.findViewById(R.id.haloRing);
        View findViewById4 = splashActivity.findViewById(R.id.lightSweep);
        View findViewById5 = splashActivity.findViewById(R.id.tvLoadingMessage);
        View findViewById6 = splashActivity.findViewById(R.id.splashBackdrop);
        ArrayList<Animator> animators = new ArrayList<>();
        AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        // Mode 2 moves 16 dp over 180 ms; any other mode moves 26 dp over 560 ms.
        long durationMs = launchMode == 2 ? 180L : 560L;
        float riseDp = launchMode == 2 ? 16.0f : 26.0f;
        if (findViewById != null) {
            float translationY = findViewById.getTranslationY();
            // The logo rises from its current offset, e.g. from 0 to minus dpToPx(26) in a non-2
            // mode, while it fades out.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(findViewById, View.TRANSLATION_Y, translationY, translationY - splashActivity.dpToPx(riseDp));
            ofFloat.setDuration(durationMs);
            ofFloat.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat);
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(findViewById, View.ALPHA, findViewById.getAlpha(), 0.0f);
            ofFloat2.setDuration(durationMs);
            ofFloat2.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat2);
        }
        if (findViewById2 != null) {
            ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(findViewById2, View.ALPHA, findViewById2.getAlpha(), 0.0f);
            ofFloat3.setDuration(durationMs);
            ofFloat3.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat3);
        }
        if (findViewById3 != null) {
            // The halo grows to 1.12 times its size on both axes while it fades.
            ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(findViewById3, View.SCALE_X, findViewById3.getScaleX(), 1.12f);
            ofFloat4.setDuration(durationMs);
            ofFloat4.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat4);
            ObjectAnimator ofFloat5 = ObjectAnimator.ofFloat(findViewById3, View.SCALE_Y, findViewById3.getScaleY(), 1.12f);
            ofFloat5.setDuration(durationMs);
            ofFloat5.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat5);
            ObjectAnimator ofFloat6 = ObjectAnimator.ofFloat(findViewById3, View.ALPHA, findViewById3.getAlpha(), 0.0f);
            ofFloat6.setDuration(durationMs);
            ofFloat6.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat6);
        }
        // The sweep and backdrop fades run only on API 29 and above; on older versions those views
        // keep their alpha.
        if (findViewById4 != null && Build.VERSION.SDK_INT > 28) {
            ObjectAnimator ofFloat7 = ObjectAnimator.ofFloat(findViewById4, View.ALPHA, findViewById4.getAlpha(), 0.0f);
            ofFloat7.setDuration(durationMs);
            ofFloat7.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat7);
        }
        if (findViewById5 != null) {
            ObjectAnimator ofFloat8 = ObjectAnimator.ofFloat(findViewById5, View.ALPHA, findViewById5.getAlpha(), 0.0f);
            ofFloat8.setDuration(durationMs);
            ofFloat8.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat8);
        }
        if (findViewById6 != null && Build.VERSION.SDK_INT > 28) {
            ObjectAnimator ofFloat9 = ObjectAnimator.ofFloat(findViewById6, View.ALPHA, findViewById6.getAlpha(), 0.0f);
            // Outside mode 2 the backdrop fades 100 ms longer, 660 ms, so it is the last to
            // disappear; durationMs is not read after this.
            if (launchMode != 2) {
                durationMs += 100;
            }
            ofFloat9.setDuration(durationMs);
            ofFloat9.setInterpolator(accelerateDecelerateInterpolator);
            animators.add(ofFloat9);
        }
        // With nothing to animate, layer views are cleared, the span is closed and isStarted is
        // reset before onFinished runs, so a later call can animate again.
        if (animators.isEmpty()) {
            splashActivity.animationHelper.clearLayerViews();
            startSpan.end();
            splashActivity.isStarted = false;
            uiDispatchTask.run();
            return;
        }
        // All fades start together; the set's length is that of the longest animator, 660 ms for
        // the backdrop outside mode 2.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The listener receives this runner and the animation span, which is not ended on this
        // path.
        animatorSet.addListener(new FilmsAnimatorListener(this, startSpan));
        animatorSet.setInterpolator(accelerateDecelerateInterpolator);
        // The set is added to the activity's runningAnimators before it starts.
        splashActivity.runningAnimators.add(animatorSet);
        animatorSet.start();
    }
}
