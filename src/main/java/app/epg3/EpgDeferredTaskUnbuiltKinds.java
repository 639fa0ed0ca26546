// Kinds of EpgDeferredTask that nothing in this tree builds and that cannot compile here (members of another version of the screen); set apart as they are, out of the build.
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
 * Starts a playback that the guide fragment queued earlier; only mode 0 does anything. The run
 * first checks that the fragment still shows the view the task was built with, that the fragment
 * and its view lifecycle are resumed, and that the activity is not finishing. It then takes and
 * clears fragment.pendingPlayback. Next it either hides a visible overlay, or starts the preload
 * playback and hides the overlay; both paths post EpgFragmentRunnable kind 14 to the fragment's
 * view. Once the params are taken, every path that posts nothing calls finishDeferredPlayback.
 */
public final class EpgDeferredTaskUnbuiltKinds implements Runnable {
    public final int mode;
    public final EpgFragment fragment;
    public final View view;

    public EpgDeferredTaskUnbuiltKinds(int mode, View view, EpgFragment epgFragment) {
        this.mode = mode;
        this.fragment = epgFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Lifecycle.State resumed = Lifecycle.State.RESUMED;
        boolean overlayCondition = false;
        View view = this.view;
        EpgFragment epgFragment = this.fragment;
        switch (mode) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                // A task posted for an earlier view sees a different getView() after recreation
                // and returns. A fragment that is not resumed also returns, and both cases leave
                // pendingPlayback in place.
                if (epgFragment.getView() != view || !epgFragment.isResumed()) {
                    return;
                }
                LifecycleOwner lifecycleOwner = (LifecycleOwner) epgFragment.getViewLifecycleOwnerLiveData().getValue();
                Lifecycle lifecycle = lifecycleOwner != null ? lifecycleOwner.getLifecycle() : null;
                if (lifecycle == null) {
                    return;
                }
                // RESUMED is the last Lifecycle.State, so compareTo(resumed) >= 0 holds only when
                // the view lifecycle is exactly RESUMED.
                Lifecycle.State currentState = ((LifecycleRegistry) lifecycle).getCurrentState();
                if (!(currentState != null && currentState.compareTo(resumed) >= 0)) {
                    return;
                }
                Activity activity = epgFragment.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                PlaybackParams playbackParams = epgFragment.pendingPlayback;
                if (playbackParams == null) {
                    return;
                }
                // The queued params are cleared and cancelPendingPlayback is called before the
                // checks. They are therefore consumed once, even when playback does not start.
                epgFragment.pendingPlaybackQueued = false;
                epgFragment.pendingPlayback = null;
                epgFragment.cancelPendingPlayback();
                // If any of these five conditions fails, the params are dropped and the
                // finishDeferredPlayback call at the end of the case runs.
                if (epgFragment.canStartPlayback(true) && epgFragment.isAdded() && epgFragment.isIntegratedPlaybackEnabled() && playbackParams.hasVideoUrl() && EpgFragment.isPlayable(playbackParams)) {
                    OverlayHolder overlayHolder = epgFragment.overlayHolder;
                    if (overlayHolder != null && overlayHolder.visible) {
                        overlayCondition = true;
                    }
                    // With the overlay visible, this run only hides it, passing the activity's
                    // focused view (or null), and starts no playback.
                    if (overlayCondition) {
                        Activity activity2 = epgFragment.getActivity();
                        overlayHolder.hideOverlay(activity2 != null ? activity2.getCurrentFocus() : null);
                        View fragmentView = epgFragment.getView();
                        if (fragmentView != null) {
                            fragmentView.post(new EpgFragmentRunnable(epgFragment, 14));
                            return;
                        } else {
                            epgFragment.finishDeferredPlayback();
                            return;
                        }
                    }
                    // A false canPreload ends the deferred playback without starting anything.
                    if (!epgFragment.canPreload(playbackParams)) {
                        epgFragment.finishDeferredPlayback();
                        return;
                    }
                    epgFragment.startPlayback(playbackParams, "integratedPlaybackPreload", true);
                    // The holder is read again after startPlayback instead of reusing
                    // overlayHolder, and it is hidden only if present.
                    OverlayHolder overlayHolder2 = epgFragment.overlayHolder;
                    if (overlayHolder2 != null) {
                        Activity activity3 = epgFragment.getActivity();
                        overlayHolder2.hideOverlay(activity3 != null ? activity3.getCurrentFocus() : null);
                    }
                    View view2 = epgFragment.getView();
                    if (view2 != null) {
                        view2.post(new EpgFragmentRunnable(epgFragment, 14));
                        return;
                    } else {
                        epgFragment.finishDeferredPlayback();
                        return;
                    }
                }
                epgFragment.finishDeferredPlayback();
                return;
            }
        }
    }
}
