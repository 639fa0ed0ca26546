/*
 * Handles every focus move in the EPG fragment's view tree. It hides the fragment's overlay when
 * focus settles on another visible view inside the fragment, updates the watchlist controller's
 * pending state, records the time of the change and passes the new focus to handleFocusChange.
 * Only a default branch exists, so every kind value behaves the same.
 */
package app.epg3;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import app.dispatch2.DelayedDispatch;
import app.sports.TaggedFunction2;

public final class EpgFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final int kind;
    public final EpgFragment fragment;

    public EpgFocusChangeListener(EpgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (kind) {
            default: {
                EpgFragment f = fragment;
                // The overlay is hidden only when focus moved outside it but stays inside the
                // fragment, and the overlay is not animating, transitioning, locked or held by any
                // holder.
                boolean shouldHideControls = f.overlayShown && newFocus != null && newFocus != f.getView() && newFocus.isShown() && !EpgFragment.isDescendantOf(newFocus, f.overlayView) && EpgFragment.isDescendantOf(newFocus, f.getView()) && !f.overlayAnimating && !f.overlayTransition.isRunning() && !f.overlayLocked && f.overlayHoldCount <= 0;
                if (shouldHideControls) {
                    Activity a = f.getActivity();
                    // Skipped while the activity lacks window focus, for example when a dialog is
                    // on top.
                    if (a != null && a.hasWindowFocus()) {
                        f.hideOverlay(true);
                    }
                }
                WatchlistController controller = f.watchlistController;
                int newId = newFocus != null ? newFocus.getId() : -1;
                boolean isEpgView = EpgFragment.isEpgViewId(newId);
                boolean isGuideOverlay = false;
                if (newFocus != null) {
                    View guideOverlay = f.getGuideOverlayView();
                    if (EpgFragment.isDescendantOf(newFocus, guideOverlay)) {
                        isGuideOverlay = true;
                    }
                }
                // Focus that leaves both the EPG views and the guide overlay clears any pending
                // watchlist request.
                if (!isEpgView && !isGuideOverlay) {
                    controller.clearPending();
                } else if (isEpgView && (KeyPress) controller.item != null && !controller.inWatchlist) {
                    // Only one delayed dispatch is scheduled at a time; a later focus change while
                    // one is pending adds nothing.
                    if ((DelayedDispatch) controller.selection == null) {
                        long requestId = controller.requestSeq;
                        DelayedDispatch dispatchTask = new DelayedDispatch(controller, requestId, 1);
                        controller.selection = dispatchTask;
                        TaggedFunction2 callback = (TaggedFunction2) controller.context;
                        // The task carries the current requestSeq and is handed to the
                        // controller's callback with a 300 ms delay.
                        callback.invoke(dispatchTask, 300L);
                    }
                } else if (!isEpgView) {
                    // Reached only when focus is inside the guide overlay but not on an EPG view.
                    controller.reset();
                }
                f.lastFocusChangeTime = SystemClock.elapsedRealtime();
                f.handleFocusChange(newFocus);
            } break;
        }
    }
}
