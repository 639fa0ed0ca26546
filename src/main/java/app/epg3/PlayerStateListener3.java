/*
 * Player listener for the video activity. On an error, or when playback ends, it zeroes hideDelay
 * and cancels the pending hideControlsTask, so no scheduled hide of the controls fires. When a
 * series episode ends, it also reports the natural end. It then either posts a move to the next
 * episode or runs the completion check.
 */
package app.epg3;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.core.PlayerSettings;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerStateListener3 implements Player.Listener {
    public final /* synthetic */ VideoPlayerActivity activity;

    public /* synthetic */ PlayerStateListener3(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        // The message is read and its value discarded.
        playbackException.getMessage();
        VideoPlayerActivity videoPlayerActivity = this.activity;
        videoPlayerActivity.hideDelay = 0;
        if (videoPlayerActivity.hideControlsTask != null) {
            // removeCallbacks runs only when a hide task exists, because the handler is given the
            // task itself.
            videoPlayerActivity.handler.removeCallbacks(videoPlayerActivity.hideControlsTask);
        }
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        if (videoPlayerActivity.player != null) {
            // Position and duration are read without their values being used.
            videoPlayerActivity.player.getCurrentPosition();
            videoPlayerActivity.player.getDuration();
        }
        // State 4 is Player.STATE_ENDED in media3.
        if (i == 4) {
            videoPlayerActivity.hideDelay = 0;
            if (videoPlayerActivity.hideControlsTask != null) {
                videoPlayerActivity.handler.removeCallbacks(videoPlayerActivity.hideControlsTask);
            }
            if (videoPlayerActivity.isSeries) {
                // Progress is reported as a natural episode end before deciding what comes next.
                videoPlayerActivity.reportProgress("episode_natural_end");
                boolean canUseCatchup = PlayerSettings.getInstance(videoPlayerActivity).canUseFeatureOne();
                boolean hasNext = videoPlayerActivity.hasNextEpisode();
                // Moving on needs both canUseFeatureOne and a next episode. If either is false,
                // checkEpisodeCompletion handles the end instead.
                if (!canUseCatchup || !hasNext) {
                    videoPlayerActivity.checkEpisodeCompletion();
                    return;
                }
                // isChanging is reset first, then a TaskRunnable carrying the current episode and
                // lastPositionMs is posted 500 ms later.
                videoPlayerActivity.isChanging = false;
                videoPlayerActivity.handler.postDelayed(new androidx.media3.common.video.TaskRunnable(this, videoPlayerActivity.currentEpisode, videoPlayerActivity.lastPositionMs, 23), 500);
            }
        }
    }
}
