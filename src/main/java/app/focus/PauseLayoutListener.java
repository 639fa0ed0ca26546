/*
 * Layout-change listener that reruns VodPauseOverlay.updateLayout after every layout of the
 * watched view; both kind values behave the same, and the overlay registers one on its root and
 * one on its content.
 */
package app.focus;

import android.view.View;

public final class PauseLayoutListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final VodPauseOverlay overlay;

    public PauseLayoutListener(VodPauseOverlay overlay, int kind) {
        this.kind = kind;
        this.overlay = overlay;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (kind) {
            case 0:
                overlay.updateLayout();
                break;
            default:
                overlay.updateLayout();
                break;
        }
    }
}
