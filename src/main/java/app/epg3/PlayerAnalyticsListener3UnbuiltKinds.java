// Members and statements of PlayerAnalyticsListener3 (built by EpgFragment for its preview player) that cannot compile here,
// set apart as they are, out of the build:
// - onAudioInputFormatChanged and onAudioSinkError call EpgFragment.updateAudioTracks, handleAudioDiscontinuity and
//   handleAudioSinkError, members EpgFragment has under no name (the tree has no audio-track refresh or audio recovery for
//   the guide's player); the listener keeps AnalyticsListener's default (no-op) members for these events.
// - onRenderedFirstFrame's cancelStartupTimeout (EpgFragment has no startup timeout) and its pending-action step, which reads
//   EpgFragment.pendingAction, a field nothing sets (only ever cleared), through isTargetCurrent and runPendingAction, which
//   exist nowhere; the check moved with the call it guards.
package app.epg3;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import app.playback.OverlayHolder;
import app.playback.PlaybackErrorState;
import app.playback.PlayerOverlayViews;
import common.PendingAction;
import com.albevo.wave_iptv.EpgFragment;

final class PlayerAnalyticsListener3UnbuiltKinds implements AnalyticsListener {
    public final EpgFragment fragment;

    PlayerAnalyticsListener3UnbuiltKinds(EpgFragment fragment) {
        this.fragment = fragment;
    }

    // The two listener members below, as recovered (isActive is PlayerAnalyticsListener3's).
    @Override
    public final void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        eventTime.getClass();
        format.getClass();
        if (isActive()) {
            EpgFragment epgFragment = this.fragment;
            OverlayHolder overlayHolder = epgFragment.playerOverlay;
            if (overlayHolder != null) {
                PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) overlayHolder.overlayHolder;
                if (playerOverlayViews != null) {
                    EpgFragment.updateAudioTracks(epgFragment, playerOverlayViews);
                }
            }
        }
    }

    @Override
    public final void onAudioSinkError(AnalyticsListener.EventTime eventTime, Exception exc) {
        eventTime.getClass();
        exc.getClass();
        if (isActive()) {
            // Discontinuity errors take their own recovery path; every other audio sink error goes
            // to the general handler.
            if (PlaybackErrorState.isDiscontinuityError(exc)) {
                this.fragment.handleAudioDiscontinuity();
            } else {
                this.fragment.handleAudioSinkError(exc);
            }
        }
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
