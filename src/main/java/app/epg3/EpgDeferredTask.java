/*
 * Runs one piece of deferred UI work for an EpgFragment, chosen by the mode field, using the view
 * and fragment captured at construction. Mode 1 gives focus back to the captured view when the
 * fragment allows it. The default branch passes a chain of guards before it reaches the sports
 * fragment: the fragment is added, its view is still the captured one, the TV panel is shown, no
 * overlay is visible, and the view lifecycle is RESUMED. It then takes the sports fragment's
 * pending dialog return state and reopens the event details dialog from it. That state is set to
 * null before the reopen checks, so a given state is used at most once.
 */
package app.epg3;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.sports.MatchDialogReturnState;

import kotlin.text.Regex;

/**
 * Deferred UI work for EpgFragment. Mode 0 (queued playback start) is set apart in
 * EpgDeferredTaskUnbuiltKinds; mode 1 restores focus, and any other mode reopens the sports match dialog.
 */
public final class EpgDeferredTask implements Runnable {
    /**
     * Selects the branch in run; 0 returns at once, 1 restores focus, and every other value takes
     * the default branch.
     */
    public final int mode;
    public final EpgFragment fragment;
    /**
     * In mode 1 this is the view to refocus; in the default branch it is compared by identity with
     * the fragment's current view to spot a stale task.
     */
    public final View view;

    public EpgDeferredTask(int mode, View view, EpgFragment epgFragment) {
        this.mode = mode;
        this.fragment = epgFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // RESUMED is the highest lifecycle state, so compareTo(resumed) >= 0 passes only when the
        // lifecycle is exactly RESUMED.
        Lifecycle.State resumed = Lifecycle.State.RESUMED;
        boolean overlayCondition = false;
        View view = this.view;
        EpgFragment epgFragment = this.fragment;
        switch (mode) {
            case 0:
                // kinds nothing builds (EpgDeferredTaskUnbuiltKinds)
                return;
            case 1: {
                Regex regex = EpgFragment.REGEX;
                // The fragment decides whether the captured view may take focus; if not, it falls
                // back to its own default focus target.
                if (epgFragment.canRestoreFocus(view)) {
                    view.requestFocus();
                    return;
                } else {
                    epgFragment.restoreDefaultFocus();
                    return;
                }
            }
            default: {
                Regex regex = EpgFragment.REGEX;
                if (!epgFragment.isAdded()) {
                    return;
                }
                // If the fragment's view was destroyed and recreated after this task was posted,
                // the identity check fails and the old task does nothing.
                if (epgFragment.getView() != view) {
                    return;
                }
                if (!epgFragment.tvMyWaveShown) {
                    return;
                }
                OverlayHolder overlayHolder3 = epgFragment.overlayHolder;
                // Here overlayCondition means the overlay is absent or hidden, the opposite sense
                // from mode 0 (EpgDeferredTaskUnbuiltKinds).
                if (overlayHolder3 == null || !overlayHolder3.visible) {
                    overlayCondition = true;
                }
                // Both the overlay test and the RESUMED test must pass; otherwise control falls
                // through to the return at the end. The cast requires the view lifecycle to be a
                // LifecycleRegistry, or a ClassCastException is thrown.
                if (overlayCondition && ((LifecycleRegistry) epgFragment.getViewLifecycleOwner().getLifecycle()).getCurrentState().compareTo(resumed) >= 0) {
                    TvMyWaveFragment tvMyWaveFragment = epgFragment.getTvMyWaveFragment();
                    if (tvMyWaveFragment == null) {
                        return;
                    }
                    // The panel's view counts only when contentVisible and isVisible() are both
                    // true; otherwise it is null and control goes to the branch that drops the
                    // pending state.
                    View tvMyWaveView = (tvMyWaveFragment.contentVisible && tvMyWaveFragment.isVisible()) ? tvMyWaveFragment.getView() : null;
                    if (tvMyWaveView != null && tvMyWaveView.isShown()) {
                        TvMyWaveSportsFragment tvMyWaveSportsFragment = tvMyWaveFragment.sportsFragment;
                        if (tvMyWaveSportsFragment != null) {
                            MatchDialogReturnState matchDialogReturnState = tvMyWaveSportsFragment.pendingDialogReturnState;
                            // With no saved dialog state there is nothing to reopen, so focus goes
                            // to the sports fragment's initial target instead.
                            if (matchDialogReturnState == null) {
                                tvMyWaveSportsFragment.requestInitialFocus();
                                return;
                            }
                            // Cleared before the visibility and lifecycle checks, so if any later
                            // check fails the saved state is dropped, not kept for another try.
                            tvMyWaveSportsFragment.pendingDialogReturnState = null;
                            if (tvMyWaveSportsFragment.isVisible() && tvMyWaveSportsFragment.isAdded() && tvMyWaveSportsFragment.contentReady) {
                                View sportsView = tvMyWaveSportsFragment.getView();
                                if (sportsView != null && sportsView.isShown() && ((LifecycleRegistry) tvMyWaveSportsFragment.getViewLifecycleOwner().getLifecycle()).getCurrentState().compareTo(resumed) >= 0) {
                                    Dialog dialog = tvMyWaveSportsFragment.getEventDetailsDialog();
                                    // An event details dialog that is already showing is left
                                    // alone, so a second copy is never opened on top of it.
                                    if (dialog != null && dialog.isShowing()) {
                                        return;
                                    }
                                    // Reopens the dialog from the saved result and choices.
                                    tvMyWaveSportsFragment.showEventDetails(matchDialogReturnState.getResult(), matchDialogReturnState.getChoices(), true);
                                    Dialog dialog2 = tvMyWaveSportsFragment.getEventDetailsDialog();
                                    if (dialog2 == null) {
                                        return;
                                    }
                                    dialog2.isShowing();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // The panel content is not shown, so any pending return state is discarded and
                    // will not reopen a dialog later.
                    TvMyWaveSportsFragment tvMyWaveSportsFragment2 = tvMyWaveFragment.sportsFragment;
                    if (tvMyWaveSportsFragment2 != null) {
                        tvMyWaveSportsFragment2.pendingDialogReturnState = null;
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
