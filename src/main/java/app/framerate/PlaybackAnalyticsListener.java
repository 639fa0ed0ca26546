/*
 * Receives ExoPlayer analytics events and turns them into frame-rate work on the
 * FramerateController. Each handler first reads the controller's generation and continues only if
 * isEventForCurrentMedia accepts the event. It then usually resets the FrameRateEstimator and
 * either posts a DelayedCheckTask carrying that generation or schedules a surface handoff,
 * depending on whether the FrameRateManager has auto frame rate enabled. The generation is
 * captured before posting, so queued checks do nothing once the generation moves on.
 */
package app.framerate;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.EpgFragment;

import app.epg3.FrameRateManager;
import app.playback.DolbyVisionChecker;

public final class PlaybackAnalyticsListener implements AnalyticsListener {
    /**
     * The controller whose state every callback reads and whose handler receives the delayed
     * tasks.
     */
    public final FramerateController player;

    public PlaybackAnalyticsListener(FramerateController framerateController) {
        this.player = framerateController;
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, Tracks tracks) {
        final FramerateController framerateController = this.player;
        final long generation = framerateController.generation;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, generation)) {
            FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
            if (frameRateManager == null) {
                return;
            }
            // With auto frame rate on, the estimator restarts and a retry-mode check runs after
            // 500 ms; with it off, only a mode-0 check is posted.
            if (frameRateManager.autoFrameRateEnabled) {
                FrameRateEstimator frameRateEstimator = framerateController.sampler;
                if (frameRateEstimator != null) {
                    frameRateEstimator.reset();
                }
                framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 1), 500L);
                return;
            }
            framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 0), 500L);
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        final FramerateController framerateController = this.player;
        final long generation = framerateController.generation;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, generation)) {
            FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
            if (frameRateManager == null) {
                return;
            }
            if (frameRateManager.autoFrameRateEnabled) {
                FrameRateEstimator frameRateEstimator = framerateController.sampler;
                if (frameRateEstimator != null) {
                    frameRateEstimator.reset();
                }
                // After a size change the retry waits 1500 ms instead of 500 ms.
                framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 1), 1500L);
                return;
            }
            framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 0), 500L);
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        long generation;
        final FramerateController framerateController = this.player;
        generation = framerateController.generation;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, generation)) {
            // The estimator is reset whenever video is disabled, even if no FrameRateManager
            // exists.
            FrameRateEstimator frameRateEstimator = framerateController.sampler;
            if (frameRateEstimator != null) {
                frameRateEstimator.reset();
            }
            FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
            if (frameRateManager != null) {
                if (frameRateManager.autoFrameRateEnabled) {
                    // With auto frame rate on, the surface handoff is scheduled right away instead
                    // of a delayed check.
                    framerateController.scheduleSurfaceHandoff("video-disabled");
                } else {
                    framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 0), 500L);
                }
            }
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int i) {
        long generation;
        final FramerateController framerateController = this.player;
        generation = framerateController.generation;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, generation)) {
            // State 3 is Player.STATE_READY: if no fps has been found yet, a check is scheduled.
            // State 2 is STATE_BUFFERING, which schedules a surface handoff when auto frame rate
            // is on.
            if (i == 3 && framerateController.currentFps <= 0.0f) {
                framerateController.scheduleCheck();
            }
            if (i != 2) {
                return;
            }
            FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
            if (frameRateManager == null || !frameRateManager.autoFrameRateEnabled) {
                return;
            }
            framerateController.scheduleSurfaceHandoff("buffering");
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        long generation;
        final FramerateController framerateController = this.player;
        generation = framerateController.generation;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, generation)) {
            FrameRateEstimator frameRateEstimator = framerateController.sampler;
            if (frameRateEstimator != null) {
                frameRateEstimator.reset();
            }
            // A declared format frame rate is fed to the estimator right after its reset, but only
            // if isEstimatorEnabled() is true; -1 is Format.NO_VALUE and is skipped.
            if (framerateController.sampler != null && framerateController.isEstimatorEnabled() && format != null) {
                float f = format.frameRate;
                if (f != -1.0f && f > 0.0f) {
                    framerateController.sampler.submitRate(f);
                }
            }
            // onFormatChanged runs for every accepted format change, including a null format.
            framerateController.onFormatChanged(format, "Format change");
            FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
            // Unlike the other handlers, this posts a delayed check only when auto frame rate is
            // off. With no manager, or with auto frame rate on, nothing more happens.
            if (frameRateManager == null || frameRateManager.autoFrameRateEnabled) {
                return;
            }
            framerateController.getHandler().postDelayed(new DelayedCheckTask(framerateController, generation, 0), 500L);
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        DolbyVisionChecker dolbyVisionAutoCheck;
        final FramerateController framerateController = this.player;
        if (FramerateController.isEventForCurrentMedia(framerateController, eventTime, framerateController.generation)) {
            // The host's primary is cast to EpgFragment to reach its Dolby Vision checker on the
            // first rendered frame of current media.
            dolbyVisionAutoCheck = ((EpgFragment) framerateController.host.primary).dolbyVisionChecker;
            dolbyVisionAutoCheck.blocked = true;
            dolbyVisionAutoCheck.cancelPendingHide();
        }
    }
}
