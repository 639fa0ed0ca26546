/*
 * Finishes an EPG guide animation by dropping the hardware layers and settling the fragment's
 * state. When restoreVisibility is false, it applies the target alpha and clears collapsePending
 * and animationRunning. When it is true and the fragment is still attached, it posts an
 * EpgPeriodicTask, clears animationRunning, and restores the panel and focus.
 */
package app.epg3;

import android.animation.Animator;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class GuideAnimationEndListener implements Animator.AnimatorListener{
    public final EpgFragment fragment;
    public final boolean restoreVisibility;
    public final float targetAlpha;

    public GuideAnimationEndListener(EpgFragment epgFragment, boolean restoreVisibility, float targetAlpha) {
        this.fragment = epgFragment;
        this.restoreVisibility = restoreVisibility;
        this.targetAlpha = targetAlpha;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        EpgFragment epgFragment = this.fragment;
        try {
            View view = epgFragment.animatedOverlay;
            if (view != null) {
                // Layer type 0 is View.LAYER_TYPE_NONE, which frees the layer used while
                // animating.
                view.setLayerType(0, null);
            }
            epgFragment.getGuideContainer().setLayerType(0, null);
            if (!this.restoreVisibility) {
                epgFragment.applyTargetAlpha(this.targetAlpha);
                epgFragment.collapsePending = false;
                epgFragment.animationRunning = false;
            } else if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                View view2 = epgFragment.getView();
                if (view2 != null) {
                    view2.post(new EpgPeriodicTask(epgFragment, 0));
                }
                epgFragment.animationRunning = false;
                epgFragment.onPanelRestored();
                epgFragment.restoreFocus();
            }
        } catch (Exception ignored) {
        }
        // Any exception while settling is swallowed, so onPanelAnimationEnd below still runs.
        Regex regex = EpgFragment.TEXT_REGEX;
        epgFragment.onPanelAnimationEnd();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animation) {
    }
}
