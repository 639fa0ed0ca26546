/*
 * Runnable that marks one artwork view for redrawing on its next frame. Since invalidate is used,
 * it must run on the view's UI thread.
 */
package app.ui.views;

import android.view.View;

import com.albevo.wave_iptv.ui.views.NavigatorProgramArtworkView;

public final class ArtworkInvalidator implements Runnable {
    public final int variant;
    public final NavigatorProgramArtworkView artworkView;

    public ArtworkInvalidator(final NavigatorProgramArtworkView artworkView, int variant) {
        this.variant = variant;
        this.artworkView = artworkView;
    }

    // every variant simply redraws the artwork view
    @Override
    public final void run() {
        int variant = this.variant;
        // Held as a plain View because run needs nothing beyond invalidate.
        View view = this.artworkView;
        switch (variant) {
            case 0:
                view.invalidate();
                return;
            case 1:
                view.invalidate();
                return;
            default:
                view.invalidate();
                return;
        }
    }
}
