// Statements of PlayerAnalyticsListener3.onRenderedFirstFrame (built by EpgFragment for its preview player) set apart as
// they are, out of the build: its cancelStartupTimeout (EpgFragment's playback start posts no startup timeout: its
// watchdogRunnable is set by no file, built or set apart, so there is nothing to cancel) and its pending-action step, which reads EpgFragment.pendingAction,
// a field nothing sets (EpgFragmentAction3 only clears it), through isTargetCurrent and runPendingAction, whose action no
// caller shows; the check moved with the call it guards. (onAudioInputFormatChanged and onAudioSinkError came back.)
package app.epg3;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import common.PendingAction;
import com.albevo.wave_iptv.EpgFragment;

final class PlayerAnalyticsListener3UnbuiltKinds implements AnalyticsListener {
    public final EpgFragment fragment;

    PlayerAnalyticsListener3UnbuiltKinds(EpgFragment fragment) {
        this.fragment = fragment;
    }

    // In onRenderedFirstFrame, inside isActive(), before hideLoadingIndicator.
    static void beforeFirstFrameShown(EpgFragment epgFragment) {
            // The startup timeout is cancelled first, so it cannot fire once the first frame is
            // shown.
            epgFragment.cancelStartupTimeout();
    }

    // In onRenderedFirstFrame, inside isActive(), after EpgFragment.onFirstFrameShown.
    static void afterFirstFrameShown(EpgFragment epgFragment) {
            PendingAction pending = epgFragment.pendingAction;
            // A pending action runs only while its target is still current; it is not cleared
            // here.
            if (pending != null && epgFragment.isTargetCurrent(pending.target)) {
                epgFragment.runPendingAction(pending.argument);
            }
    }
}
