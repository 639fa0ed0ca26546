/*
 * Runnable that marks one backdrop overlay view for redrawing on its next frame. Since invalidate
 * is used, it must run on the view's UI thread.
 */
package app.ui.views;

import android.view.View;

import com.albevo.wave_iptv.ui.views.ProgramBackdropOverlayView;

public final class BackdropInvalidator implements Runnable {
    public final int variant;
    public final ProgramBackdropOverlayView backdropView;

    public BackdropInvalidator(final ProgramBackdropOverlayView backdropView, int variant) {
        this.variant = variant;
        this.backdropView = backdropView;
    }

    // every variant simply redraws the backdrop view
    @Override
    public final void run() {
        int variant = this.variant;
        // Held as a plain View because run needs nothing beyond invalidate.
        View view = this.backdropView;
        switch (variant) {
            case 0:
                view.invalidate();
                return;
            default:
                view.invalidate();
                return;
        }
    }
}
