/*
 * Finishes an EPG fade animation. When the animator ends, it drops the layer types set on the
 * fragment's views, applies the final alpha, clears the fragment's animation flags and calls
 * finishTransition. Cancel, repeat and start events do nothing, so this cleanup runs only from
 * onAnimationEnd.
 */
package app.epg3;

import android.animation.Animator;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgFadeEndListener implements Animator.AnimatorListener {

    public final EpgFragment owner;

    public final float endAlpha;

    public EpgFadeEndListener(EpgFragment epgFragment, float endAlpha) {
        this.owner = epgFragment;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        EpgFragment epgFragment = this.owner;
        try {
            View view = epgFragment.layerView;
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            // getPanelView is called without a null check. Anything it throws is handled by the
            // catch below.
            epgFragment.getPanelView().setLayerType(View.LAYER_TYPE_NONE, null);
            epgFragment.applyAlpha(this.endAlpha);
            epgFragment.animationRunning = false;
            epgFragment.transitionPending = false;
            epgFragment.fadeInProgress = false;
            epgFragment.finishTransition();
        } catch (Exception e) {
            Regex regex = EpgFragment.PATTERN;
            epgFragment.animationRunning = false;
            epgFragment.fadeInProgress = false;
            epgFragment.transitionPending = false;
            epgFragment.finishTransition();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
