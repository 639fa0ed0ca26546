/*
 * Runnable that restores focus in a MyWaveFragment. Mode 0 acts only when the fragment is resumed,
 * shown and not loading. It tries the visible overlay first, then the remembered target view, then
 * the saved selection or the first target. Other modes attach focus assist if the target view is
 * focused when the runnable runs.
 */
package app.epg3;

import android.view.View;

import app.grid.RowGridOverlay;

import com.albevo.wave_iptv.MyWaveFragment;

public final class DeferredFocusRunnable implements Runnable {
    public final int mode;
    public final MyWaveFragment fragment;
    public final View targetView;

    public DeferredFocusRunnable(MyWaveFragment myWaveFragment, View view, int mode) {
        this.mode = mode;
        this.fragment = myWaveFragment;
        this.targetView = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MyWaveFragment myWaveFragment = this.fragment;
                // Every condition is read when the runnable executes, so a fragment that paused,
                // hid or started loading meanwhile gets no focus change.
                if (myWaveFragment.isResumed() && myWaveFragment.getView() != null && myWaveFragment.getView().isShown() && !myWaveFragment.isLoadingVisible()) {
                    RowGridOverlay rowGridOverlay = myWaveFragment.overlayController;
                    if (rowGridOverlay != null && rowGridOverlay.visible) {
                        // If the overlay cannot focus its remembered item, its close button takes
                        // focus so focus stays inside the overlay.
                        if (rowGridOverlay.visible && !rowGridOverlay.focusItem(rowGridOverlay.focusedPosition)) {
                            RowGridOverlay.requestFocusIfShown(rowGridOverlay.closeButton);
                        }
                    } else {
                        View view = this.targetView;
                        if (view != null && view.isShown() && view.isFocusable()) {
                            view.requestFocus();
                        } else {
                            // A value of -1 in either index means there is no saved selection, so
                            // the first target is focused instead of scrolling.
                            if (myWaveFragment.selectedSection == -1 || myWaveFragment.selectedItemIndex == -1) {
                                myWaveFragment.focusFirstTarget();
                            } else {
                                myWaveFragment.scrollToSelection();
                            }
                        }
                    }
                }
                break;
            default:
                // Focus is checked again at run time, so assist is attached only if the view still
                // holds focus.
                if (this.targetView.isFocused()) {
                    this.fragment.attachFocusAssist();
                    return;
                }
                return;
        }
    }
}
