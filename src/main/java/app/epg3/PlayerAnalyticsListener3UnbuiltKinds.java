// A statement of PlayerAnalyticsListener3.onRenderedFirstFrame (built by EpgFragment for its playback's player) set
// apart as it is, out of the build: its pending-action step, which reads EpgFragment.pendingAction, a field that no
// file of the first commit, built or set apart, sets (EpgFragmentAction3 kind 22, which nothing builds, only clears
// it), through isTargetCurrent and runPendingAction, members that no file names elsewhere: no caller shows what the
// pending action is, what its target and argument are, or who requests it, so nothing can be written from a caller;
// the check moved with the call it guards. (The startup timeout's cancel, onAudioInputFormatChanged and
// onAudioSinkError came back.)
package app.epg3;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import common.PendingAction;
import com.albevo.wave_iptv.EpgFragment;

final class PlayerAnalyticsListener3UnbuiltKinds implements AnalyticsListener {
    public final EpgFragment fragment;

    PlayerAnalyticsListener3UnbuiltKinds(EpgFragment fragment) {
        this.fragment = fragment;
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
