/*
 * Forwards player analytics events to the guide fragment, but only while the fragment's view
 * exists and this listener's item id and player are still the current playback. The first rendered
 * frame clears the startup timeout and loading indicator, refreshes the controls, calls the
 * first-frame hook, and runs any pending action aimed at the current target. Audio format changes
 * refresh the overlay's audio track list. Audio sink errors are split into discontinuity errors
 * and all other errors.
 */
package app.epg3;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import app.playback.OverlayHolder;
import app.playback.PlaybackErrorState;
import app.playback.PlayerOverlayViews;
import common.PendingAction;
import com.albevo.wave_iptv.EpgFragment;
import nortador.Monitor;

import kotlin.text.Regex;

public final class GuidePlaybackAnalyticsListener implements AnalyticsListener {
    public final EpgFragment fragment;
    public final long itemId;
    public final ExoPlayer player;

    public GuidePlaybackAnalyticsListener(EpgFragment epgFragment, long itemId, ExoPlayer exoPlayer) {
        this.fragment = epgFragment;
        this.itemId = itemId;
        this.player = exoPlayer;
    }

    /**
     * Every callback checks this first, so a listener still attached to an older player does
     * nothing.
     */
    public final boolean isActive() {
        Regex regex = EpgFragment.REGEX;
        EpgFragment epgFragment = this.fragment;
        return !epgFragment.isViewDestroyed() && epgFragment.isCurrentPlayback(this.itemId, this.player, null);
    }

    @Override
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        // These calls throw NullPointerException when a required argument is null, before any
        // fragment state changes.
        eventTime.getClass();
        output.getClass();
        if (isActive()) {
            Monitor.markCurrent("epg.video.first_frame");
            EpgFragment epgFragment = this.fragment;
            epgFragment.cancelStartupTimeout();
            epgFragment.hideLoadingIndicator();
            epgFragment.updatePlayerControls();
            EpgFragment.onFirstFrameShown(epgFragment);
            // The pending action runs last, after the controls are updated, and only if its target
            // is still current.
            PendingAction pending = epgFragment.pendingAction;
            if (pending != null && epgFragment.isTargetCurrent(pending.target)) {
                epgFragment.runPendingAction(pending.argument);
            }
        }
    }

    @Override
    public final void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        eventTime.getClass();
        format.getClass();
        if (isActive()) {
            EpgFragment epgFragment = this.fragment;
            OverlayHolder overlayHolder = epgFragment.playerOverlay;
            if (overlayHolder != null) {
                // The track list update is skipped when either the holder or its overlay views are
                // null.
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
            if (PlaybackErrorState.isDiscontinuityError(exc)) {
                this.fragment.handleAudioDiscontinuity();
            } else {
                this.fragment.handleAudioSinkError(exc);
            }
        }
    }
}
