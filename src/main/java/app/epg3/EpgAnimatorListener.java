/*
 * Reacts to EPG panel and overlay animations for an EpgFragment, with the behaviour picked by
 * type. Type 0 reports the panel as hidden when its animation ends. Type 1 moves the overlay
 * background and container to hardware layers when its animation starts. Other types show the
 * overlay again at the end, while the fragment is attached and no hide is under way. Cancel and
 * repeat events do nothing for any type.
 */
package app.epg3;

import android.animation.Animator;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgAnimatorListener implements Animator.AnimatorListener {
    public final int type;
    public final EpgFragment fragment;

    private final void onFadeStart(Animator animator) {
    }

    private final void onFadeCancel(Animator animator) {
    }

    private final void onFadeRepeat(Animator animator) {
    }

    private final void onLayerEnd(Animator animator) {
    }

    private final void onLayerCancel(Animator animator) {
    }

    private final void onLayerRepeat(Animator animator) {
    }

    private final void onOverlayStart(Animator animator) {
    }

    private final void onOverlayCancel(Animator animator) {
    }

    private final void onOverlayRepeat(Animator animator) {
    }

    public EpgAnimatorListener(EpgFragment epgFragment, int i) {
        this.type = i;
        this.fragment = epgFragment;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int type = this.type;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int type = this.type;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int i = this.type;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                epgFragment.onPanelHidden();
                return;
            case 1:
                return;
            default:
                // Three outcomes: attached and not hiding shows the overlay; detached and not
                // hiding resets both overlay flags to false; hiding leaves everything as is.
                if (epgFragment.isAdded() && !epgFragment.isDetached() && !epgFragment.isHidingOverlay) {
                    epgFragment.showOverlay(true);
                    return;
                } else if (!epgFragment.isHidingOverlay) {
                    epgFragment.overlayShowing = false;
                    epgFragment.overlayAnimating = false;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int i = this.type;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 0:
                return;
            case 1:
                try {
                    // The background is optional and the container is not; any exception from
                    // either call is swallowed, so the animation still starts.
                    View view = epgFragment.overlayBackground;
                    if (view != null) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    epgFragment.getOverlayContainer().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    return;
                } catch (Exception e) {
                    Regex regex = EpgFragment.REGEX;
                    return;
                }
            default:
                return;
        }
    }
}
