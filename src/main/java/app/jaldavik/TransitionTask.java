/*
 * Runs one of three overlay steps chosen by kind. Kind 0 runs on the pre-draw after
 * beginTransition, kind 1 runs as the delayed showRunnable, and any other kind runs as the fade's
 * end action, which resets the overlay.
 */
package app.jaldavik;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wavetvplayer.R;

public final class TransitionTask implements Runnable {
    public final int kind;
    public final LoadingOverlay overlay;
    public TransitionTask(LoadingOverlay overlay, int kind) {
        this.kind = kind;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final LoadingOverlay overlay4 = overlay;
                overlay4.pendingAnimation = null;
                LoadingOverlay.endItemAnimations(overlay4.host);
                // When no snapshot view was added, the overlay resets at once and the host is
                // restored.
                if (overlay4.overlayView == null) {
                    overlay4.reset();
                } else {
                    // Animates the overlay view through CommonHelpers.fade with 0f and 180L and a
                    // decelerating interpolator, then resets the overlay when the animation ends.
                    kotlin.collections.unsigned.CommonHelpers.fade(overlay4.overlayView, 0f, 180L)
                            .setInterpolator(new DecelerateInterpolator())
                            .withEndAction(new TransitionTask(overlay4, 2))
                            .start();
                }
                return;
            case 1:
                final LoadingOverlay overlay9 = overlay;
                // reset may already have removed the overlay view, in which case there is nothing
                // to show.
                if (overlay9.overlayView != null) {
                    overlay9.overlayView.findViewById(
                            R.id.managementPlaylistLoading
                    ).setVisibility(View.VISIBLE);
                    // Shows the loading view and dims the snapshot to 0.55 alpha over 120 ms.
                    overlay9.overlayView.findViewById(R.id.managementPlaylistSnapshot)
                            .animate()
                            .alpha(0.55f)
                            .setDuration(120L)
                            .start();
                }
                return;
            default:
                overlay.reset();
                return;
        }
    }
}
