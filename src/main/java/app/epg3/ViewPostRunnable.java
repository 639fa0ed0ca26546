/*
 * Runs one of two overlay steps for an EpgFragment's player overlay, with the mode fixed by the
 * constructor used: the (view, fragment, views) form gives mode 0 and the (fragment, views, view)
 * form gives mode 1. Mode 0 finishes hiding a view and tells the fragment the overlay is hidden.
 * Mode 1 tries to move focus to a given control and, when it cannot, posts a fallback task to the
 * overlay root.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;

import androidx.media3.ui.PlayerView;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import com.albevo.wave_iptv.EpgFragment;

public final class ViewPostRunnable implements Runnable {
    public final int mode;
    public final View view;
    public final EpgFragment fragment;
    public final PlayerOverlayViews holder;

    public ViewPostRunnable(View view, EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews) {
        this.mode = 0;
        this.view = view;
        this.fragment = epgFragment;
        this.holder = playerOverlayViews;
    }

    @Override
    public final void run() {
        int i10 = this.mode;
        View view = this.view;
        PlayerOverlayViews playerOverlayViews = this.holder;
        EpgFragment epgFragment = this.fragment;
        switch (i10) {
            case 0:
                // The view is set to GONE and its alpha reset to 1, so it is fully opaque when
                // shown again, before onOverlayHidden runs.
                view.setVisibility(8);
                view.setAlpha(1.0f);
                epgFragment.onOverlayHidden(playerOverlayViews);
                break;
            default:
                OverlayHolder overlayHolder = epgFragment.overlayHolder;
                // requestFocus is the last condition, so it is attempted only when the overlay is
                // visible and the view is non-null, shown, enabled, focusable and inside
                // controlsContainer.
                if (overlayHolder != null && overlayHolder.visible && view != null && view.isShown() && view.isEnabled()
                        && view.isFocusable() && EpgFragment.isDescendantOf(view, playerOverlayViews.controlsContainer)
                        && view.requestFocus()) {
                    // overlayHolder is read again after requestFocus and checked for null again;
                    // restoreFocus gets the activity's current focus, or null when there is no
                    // activity.
                    OverlayHolder overlayHolder2 = epgFragment.overlayHolder;
                    if (overlayHolder2 != null) {
                        Activity activity = epgFragment.getActivity();
                        overlayHolder2.restoreFocus(activity != null ? activity.getCurrentFocus() : null);
                    }
                } else {
                    PlayerView playerView = playerOverlayViews.playerView;
                    View defaultFocusView = playerOverlayViews.defaultFocusView;
                    // Otherwise a UiActionTask with mode 24, the default focus view and the player
                    // view is posted to the overlay root.
                    playerOverlayViews.root.post(new UiActionTask(defaultFocusView, playerView, 24));
                }
                break;
        }
    }

    public ViewPostRunnable(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, View view) {
        this.mode = 1;
        this.fragment = epgFragment;
        this.holder = playerOverlayViews;
        this.view = view;
    }
}
