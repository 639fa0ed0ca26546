/*
 * Listens to one ExoPlayer instance and turns its events into VideoPlayerActivity actions. These
 * cover play and stop reporting, resume handling, loading UI, per-state handling that differs for
 * series and movies, seek bookkeeping with progress rescheduling, and video size application.
 * Playback-state and video-size events are ignored once the activity's player is no longer this
 * instance. Timed work is posted on the activity handler, and each new task replaces the previous
 * one.
 */
package app.epg3;

import android.os.Handler;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import app.focus.VodPauseController;
import app.support.AppUtils;

public final class PlayerEventListener implements Player.Listener {
    public final VideoPlayerActivity activity;
    public final ExoPlayer player;

    public PlayerEventListener(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer, String str) {
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // When playback starts, reportPauseEvent is called with the callback name as its tag.
        if (isPlaying) {
            ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
            videoPlayerActivity.reportPauseEvent("onIsPlayingChanged");
        } else {
            Player currentPlayer = videoPlayerActivity.player;
            // Reports a stop only when the player is ready but playWhenReady is false, so the
            // player is paused rather than buffering, and the activity is not about to exit.
            if (currentPlayer != null && currentPlayer.getPlaybackState() == Player.STATE_READY && !videoPlayerActivity.player.getPlayWhenReady() && !videoPlayerActivity.shouldExit()) {
                videoPlayerActivity.reportStopEvent("onIsPlayingChanged");
            }
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // maybeResumePlayback always runs first, and onPlaybackPaused follows only when
        // playWhenReady turned false.
        VideoPlayerActivity.maybeResumePlayback(videoPlayerActivity, playWhenReady, reason, "main-listener");
        if (!playWhenReady) {
            videoPlayerActivity.onPlaybackPaused();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        Handler handler = videoPlayerActivity.handler;
        // Events from a replaced player, during the isBuffering flag or while finishing are
        // dropped before any state is handled.
        if (videoPlayerActivity.player != this.player || videoPlayerActivity.isBuffering || videoPlayerActivity.finishing) {
            return;
        }
        if (videoPlayerActivity.isFinishing()) {
            return;
        }
        // Player.STATE_READY. A filmId extra of -1, the default, skips updateTrackInfo.
        if (playbackState == 3) {
            View loadingView = videoPlayerActivity.loadingView;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            VodPauseController vodPauseController = videoPlayerActivity.loadingHelper;
            if (vodPauseController != null) {
                vodPauseController.refresh();
            }
            int intExtra = videoPlayerActivity.getIntent().getIntExtra("filmId", -1);
            if (intExtra != -1) {
                videoPlayerActivity.updateTrackInfo(intExtra);
            }
            boolean isSeries = videoPlayerActivity.isSeries;
            // A series that is changing episodes gets neither branch. A movie resets playback and
            // runs onMoviePrepared instead.
            if (isSeries && !videoPlayerActivity.isChanging) {
                videoPlayerActivity.startProgressTracking();
                videoPlayerActivity.requestEpisodeStream();
                videoPlayerActivity.cancelPendingTask();
            } else if (!isSeries) {
                videoPlayerActivity.resetPlayback();
                VideoPlayerActivity.onMoviePrepared(videoPlayerActivity);
            }
            // Any pending tick task is removed before a new one is scheduled, so at most one stays
            // posted. Series post a fresh one after 5000 ms.
            PlayerTickTask runnable = videoPlayerActivity.autoHideRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                videoPlayerActivity.autoHideRunnable = null;
            }
            if (videoPlayerActivity.isSeries) {
                PlayerTickTask playerTickTask = new PlayerTickTask(videoPlayerActivity, 4);
                videoPlayerActivity.autoHideRunnable = playerTickTask;
                handler.postDelayed(playerTickTask, 5000L);
            }
            videoPlayerActivity.resumeIfNeeded();
        } else if (playbackState == 2) {
            videoPlayerActivity.showLoadingIndicator();
        } else if (playbackState == 4) {
            videoPlayerActivity.cancelPendingTask();
            if (!videoPlayerActivity.isSeries) {
                videoPlayerActivity.saveAndFinish();
            }
        } else if (playbackState == 1 && !videoPlayerActivity.isSeries) {
            videoPlayerActivity.cancelPendingTask();
        }
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        Handler handler = videoPlayerActivity.handler;
        // Reasons 1 and 2 are the library's seek and seek-adjustment discontinuities. They record
        // the time, clear playbackEnded, reset two timestamps to -9223372036854775807 (the
        // library's unset-time value), and replace the progress task with one due in 900 ms.
        if (reason == 1 || reason == 2) {
            videoPlayerActivity.lastSkipTimeMs = System.currentTimeMillis();
            videoPlayerActivity.playbackEnded = false;
            videoPlayerActivity.bufferStartMs2 = -9223372036854775807L;
            videoPlayerActivity.lastSkipMs = -9223372036854775807L;
            if (handler != null) {
                PlayerActionRunnable runnable = videoPlayerActivity.progressTask;
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                PlayerActionRunnable playerActionRunnable = new PlayerActionRunnable(videoPlayerActivity, 10);
                videoPlayerActivity.progressTask = playerActionRunnable;
                handler.postDelayed(playerActionRunnable, 900L);
            }
        }
        // For movies, a seek also records the buffer update time and cancels any pending retry
        // runnable.
        if (!videoPlayerActivity.isSeries && (reason == 1 || reason == 2)) {
            videoPlayerActivity.lastBufferUpdate = System.currentTimeMillis();
            PlayerActionRunnable runnable2 = videoPlayerActivity.retryRunnable;
            if (runnable2 != null) {
                handler.removeCallbacks(runnable2);
                videoPlayerActivity.retryRunnable = null;
            }
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        if (videoPlayerActivity.player == this.player && !videoPlayerActivity.isFinishingOrReleased()) {
            String.format("Taille vid\u00e9o : %dx%d", Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height));
            // The static size hook runs before the zero check, so it also sees zero-sized reports.
            VideoPlayerActivity.onVideoSizeChanged(videoPlayerActivity, videoSize);
            // With a zero width or height, nothing else happens for a Dolby Vision format. Any
            // other format posts a DeferredTargetRunnable after 2000 ms instead of applying the
            // size.
            if (videoSize.width == 0 || videoSize.height == 0) {
                if (AppUtils.isDolbyVisionFormat(videoPlayerActivity.getCurrentVideoFormat())) {
                    return;
                }
                videoPlayerActivity.handler.postDelayed(new DeferredTargetRunnable(this, 4), 2000L);
                return;
            }
            VideoPlayerActivity.applyVideoSize(videoPlayerActivity, videoSize);
            ExoPlayer exoPlayer = videoPlayerActivity.player;
            // The frame rate uses the current video format, or null when the player has been
            // released.
            videoPlayerActivity.applyFrameRate(exoPlayer != null ? exoPlayer.getVideoFormat() : null);
            videoPlayerActivity.updateMediaInfo();
        }
    }
}
