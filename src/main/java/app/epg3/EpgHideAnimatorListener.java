/*
 * Finishes a guide hide animation that was cancelled. It drops the layer type on the overlay and
 * guide views and snaps the guide to the stored offset. It then clears the hiding, animating and
 * transition flags and notifies the fragment that the guide animation has finished. Only
 * cancellation is handled here.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgHideAnimatorListener extends AnimatorListenerAdapter {
    public final EpgFragment fragment;
    public final float offset;

    public EpgHideAnimatorListener(EpgFragment epgFragment, float f) {
        this.fragment = epgFragment;
        this.offset = f;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // A null animator throws here, before the try block, so none of the cleanup runs.
        animator.getClass();
        try {
            EpgFragment epgFragment = this.fragment;
            View view = epgFragment.overlayView;
            if (view != null) {
                // The overlay view may be absent, but the guide container is used without a check.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            epgFragment.getGuideContainer().setLayerType(View.LAYER_TYPE_NONE, null);
            // Applying the stored offset leaves the guide at its target position instead of
            // wherever the cancelled animation stopped.
            this.fragment.applyGuideTranslation(this.offset);
            this.fragment.guideHiding = false;
            this.fragment.guideAnimating = false;
            this.fragment.guideTransitionRunning = false;
            // The flags are cleared before the callback, so onGuideAnimationFinished sees the
            // guide as idle.
            this.fragment.onGuideAnimationFinished();
        } catch (Exception e) {
            // If any step above throws, the hiding, running and animating flags are still cleared
            // and the finish callback still runs.
            Regex regex = EpgFragment.NAME_REGEX;
            this.fragment.guideHiding = false;
            this.fragment.guideTransitionRunning = false;
            this.fragment.guideAnimating = false;
            this.fragment.onGuideAnimationFinished();
        }
    }
}
