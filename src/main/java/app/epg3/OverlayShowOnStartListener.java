/*
 * Animator listener that, at animation start and only when showOnStart is true, makes the EPG
 * fragment's overlay visible and switches the overlay and content view to hardware layers. The
 * cancel, end and repeat callbacks do nothing, so nothing here resets the layer type afterwards.
 */
package app.epg3;

import android.animation.Animator;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class OverlayShowOnStartListener implements Animator.AnimatorListener {
    public final EpgFragment fragment;
    public final boolean showOnStart;

    public OverlayShowOnStartListener(EpgFragment epgFragment, boolean z) {
        this.showOnStart = z;
        this.fragment = epgFragment;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        EpgFragment epgFragment = this.fragment;
        if (this.showOnStart) {
            try {
                View view = epgFragment.overlay;
                if (view != null) {
                    // 0 is View.VISIBLE; the overlay is null-checked before each use because the
                    // field can be unset.
                    view.setVisibility(0);
                }
                View view2 = epgFragment.overlay;
                if (view2 != null) {
                    // Layer type 2 is View.LAYER_TYPE_HARDWARE, which lets the views render
                    // through GPU layers while animating.
                    view2.setLayerType(2, null);
                }
                epgFragment.getContentView().setLayerType(2, null);
            } catch (Exception unused) {
                Regex regex = EpgFragment.PATTERN;
            }
        }
    }
}
