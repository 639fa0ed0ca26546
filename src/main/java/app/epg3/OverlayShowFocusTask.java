/*
 * Runnable that ends a pending focus change and then shows or refreshes the player overlay for a
 * program. Both modes clear focusPending and reset the view. If keepFocus is set and the overlay
 * is visible, the overlay is refreshed; otherwise it is shown only when missing or hidden. A mode
 * other than 0 first removes the fragment's queued pendingFocusTask from the view and clears that
 * reference.
 */
package app.epg3;

import android.view.View;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;

public final class OverlayShowFocusTask implements Runnable {

    @NonNull
    public final EpgFragment fragment;

    @NonNull
    public final View view;

    public final boolean keepFocus;

    @NonNull
    public final PlayerOverlayViews program;
    public final int mode;

    public OverlayShowFocusTask(@NonNull EpgFragment fragment,
                            @NonNull View view,
                            boolean keepFocus,
                            @NonNull PlayerOverlayViews program,
                            int mode) {
        this.fragment = fragment;
        this.view = view;
        this.keepFocus = keepFocus;
        this.program = program;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EpgFragment fragment = this.fragment;
                fragment.focusPending = false;
                EpgFragment.resetFocusView(this.view);
                if (this.keepFocus) {
                    OverlayHolder overlay = fragment.playerOverlay;
                    if (overlay != null && overlay.visible) {
                        fragment.refreshOverlay(this.program);
                        return;
                    }
                }
                // With keepFocus false a visible overlay is left as it is; only a missing or
                // hidden one is shown.
                OverlayHolder overlay = fragment.playerOverlay;
                if (overlay == null || !overlay.visible) {
                    fragment.showOverlay(this.program, false);
                }
                return;
            }
            default: {
    EpgFragment fragment = this.fragment;
    // Cancel the still queued focus task before running it now
    Runnable pending = fragment.pendingFocusTask;
    View view = this.view;
    if (pending != null) {
        view.removeCallbacks(pending);
    }
    // Cleared even when it was already null, so afterwards no pending focus task is recorded.
    fragment.pendingFocusTask = null;
    fragment.focusPending = false;
    EpgFragment.resetFocusView(view);
    if (this.keepFocus) {
        OverlayHolder overlay = fragment.playerOverlay;
        if (overlay != null && overlay.visible) {
            fragment.refreshOverlay(this.program);
            return;
        }
    }
    OverlayHolder overlay = fragment.playerOverlay;
    if (overlay == null || !overlay.visible) {
        fragment.showOverlay(this.program, false);
    }
    return;
            }
        }
    }
}
