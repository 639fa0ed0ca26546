/*
 * Runs one of two fragment actions picked by the action code: 0 restarts a looping animator on the
 * loading overlay, and any other value refreshes the fragment's date header.
 */
package app.epg3;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.sports.AnimationUpdater;
import com.albevo.wave_iptv.ProgramGuideFragment;

public final class ProgramGuideTask implements Runnable {

    public final int action;

    public final ProgramGuideFragment fragment;

    public ProgramGuideTask(ProgramGuideFragment programGuideFragment, int action) {
        this.action = action;
        this.fragment = programGuideFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ValueAnimator animator;
        switch (this.action) {
            case 0:
                int defaultMode = ProgramGuideFragment.INITIAL_FOCUS_INDEX;
                View loadingView = this.fragment.getLoadingOverlayView();
                if (loadingView != null) {
                    ValueAnimator valueAnimator = this.fragment.loadingAnimator;
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                    // Any previous animator is cancelled first so only one runs; this one sweeps
                    // 0.75 to 0.85 and back every 1200 ms without end and is stored in
                    // loadingAnimator so a later run can cancel it. Without an overlay view the
                    // old animator keeps running.
                    animator = ValueAnimator.ofFloat(0.75f, 0.85f);
                    animator.setDuration(1200L);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new AnimationUpdater(loadingView, 5));
                    animator.start();
                    this.fragment.loadingAnimator = animator;
                }
                break;
            default:
                int defaultMode2 = ProgramGuideFragment.INITIAL_FOCUS_INDEX;
                this.fragment.updateDateHeader();
                break;
        }
    }
}
