/*
 * When a panel slide animation is cancelled, this removes the layer type from the overlay and
 * panel views and settles the panel flags for the slide direction. It then calls
 * onPanelAnimationEnd whether or not those steps succeeded.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class PanelSlideCancelListener extends AnimatorListenerAdapter {
    public final EpgFragment fragment;
    public final boolean hiding;
    public final float offset;

    public PanelSlideCancelListener(EpgFragment epgFragment, boolean isHiding, float slideOffset) {
        this.fragment = epgFragment;
        this.hiding = isHiding;
        this.offset = slideOffset;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        EpgFragment fragment = this.fragment;
        animator.getClass();
        try {
            View view = fragment.overlayView;
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            // If requirePanelView throws, the state updates below are skipped, but the end
            // callback still runs.
            fragment.requirePanelView().setLayerType(View.LAYER_TYPE_NONE, null);
            // Only settle the panel state once the layers were reset successfully.
            try {
                // A cancelled show applies the final offset only when the panel has not been
                // hidden in the meantime. A cancelled hide clears the transition flag and
                // completes the hiding.
                if (!this.hiding && !fragment.panelHidden) {
                    fragment.setPanelOffset(this.offset);
                    fragment.panelAnimating = false;
                    fragment.panelTransitioning = false;
                }
                if (this.hiding) {
                    fragment.panelTransitioning = false;
                    fragment.onPanelHidden();
                }
            } catch (Exception unused2) {
                Regex regex2 = EpgFragment.REGEX;
            }
        } catch (Exception unused) {
            Regex regex = EpgFragment.REGEX;
        }
        Regex regex3 = EpgFragment.REGEX;
        // This sits outside both try blocks, so it runs even when any step above failed.
        fragment.onPanelAnimationEnd();
    }
}
