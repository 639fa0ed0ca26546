/*
 * Animator listener that, according to kind, puts an animated view and the fragment's guide
 * container on hardware layers at start and back to no layer at end, with kind-specific follow-up
 * work. Kinds 1 and 4, and any kind above 4, set hardware layers at start; kind 4 also clears the
 * parent's layout transition. When its animation ends, kind 0 marks the adult-content PIN as
 * verified, and kinds 2 and 3 finish the fragment's transition and refresh focus. Cancel and
 * repeat do nothing for any kind.
 */
package app.epg3;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgAnimationListener implements Animator.AnimatorListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ View view;
    public final /* synthetic */ EpgFragment fragment;

    public /* synthetic */ EpgAnimationListener(int kind, View view, EpgFragment fragment) {
        this.kind = kind;
        this.view = view;
        this.fragment = fragment;
    }

    public void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:

                // Dropping the layer type releases the offscreen layer each view was drawn into
                // during the animation.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                fragment.getGuideContainer().setLayerType(View.LAYER_TYPE_NONE, null);
                fragment.adultContentPinVerified = true;
                return;
            case 1:

                return;
            case 2:
            case 3:

                view.setLayerType(View.LAYER_TYPE_NONE, null);
                fragment.getGuideContainer().setLayerType(View.LAYER_TYPE_NONE, null);
                fragment.finishTransition();
                fragment.refreshFocus();
                return;
            default:

                return;
        }
    }

    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:

                return;
            case 1:

                // Hardware layers let both views be redrawn from a cached texture while the
                // animation changes their properties.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fragment.getGuideContainer().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                return;
            case 2:
            case 3:

                return;
            case 4:

                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fragment.getGuideContainer().setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Remove layout transitions from parent
                ViewParent parent = view.getParent();
                // A null parent fails the instanceof test as well, so a detached view is skipped.
                // Without a layout transition, the parent adds no layout animation of its own
                // alongside this one.
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).setLayoutTransition(null);
                }
                return;
            default:

                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fragment.getGuideContainer().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                return;
        }
    }

    public void onAnimationCancel(Animator animator) {
        switch (kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    public void onAnimationRepeat(Animator animator) {
        switch (kind) {
            case 0:

                return;
            default:

                return;
        }
    }
}
