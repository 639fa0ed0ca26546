/*
 * Player listener that keeps a VideoPlayerActivity in step with the player it was built for, on
 * reaching the ready state and on track changes. Both callbacks first check that this player is
 * still the activity's current one and that the activity is neither buffering nor finishing, so
 * events from a replaced player do nothing. When ready, the saved subtitle offset for the film or
 * episode is loaded and kept in bufferedPositionMs. The track callback later reads it to reapply
 * the offset after restoring a saved subtitle.
 */
package app.epg3;

import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerStateListener implements Player.Listener {

    /**
     * Compared with the activity's current player on every event.
     */
    public final ExoPlayer player;
    public final VideoPlayerActivity activity;

    public PlayerStateListener(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer) {
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        // Only the change to the ready state (3) does work here; every other state is ignored.
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // 3 == Player.STATE_READY
        if (videoPlayerActivity.player == this.player && !videoPlayerActivity.isBuffering && !videoPlayerActivity.finishing && !videoPlayerActivity.isFinishing() && playbackState == 3) {
            // Series use the episode id, and films use the film id as text. A null episode id
            // skips the settings and offset steps.
            String contentId = videoPlayerActivity.isSeries ? videoPlayerActivity.episodeId : String.valueOf(videoPlayerActivity.filmId);
            if (contentId != null) {
                videoPlayerActivity.loadContentSettings(contentId);
                long subtitleOffset = videoPlayerActivity.getSubtitleOffset(contentId);
                // Stored before being applied, so onTracksChanged can reapply the same value
                // later.
                videoPlayerActivity.bufferedPositionMs = subtitleOffset;
                videoPlayerActivity.applySubtitleOffset(subtitleOffset, false);
            }
            VideoPlayerActivity.applyTrackSelection(videoPlayerActivity, videoPlayerActivity.player.getCurrentTracks());
            VideoPlayerActivity.updateTrackInfo(videoPlayerActivity, videoPlayerActivity.player.getCurrentTracks());
            videoPlayerActivity.updateCodecName(videoPlayerActivity.player.getVideoFormat());
            videoPlayerActivity.applyFrameRate(videoPlayerActivity.player.getVideoFormat());
            Runnable task = videoPlayerActivity.episodeResolver;
            Handler handler = videoPlayerActivity.handler;
            // The flags are reset and any pending episodeResolver is removed before reposting, so
            // only one run stays queued, 500 ms after ready.
            videoPlayerActivity.playbackState = 0;
            videoPlayerActivity.hasResumed = false;
            handler.removeCallbacks(task);
            handler.postDelayed(task, 500L);
            videoPlayerActivity.refreshPlayerControls();
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        if (videoPlayerActivity.player == this.player && !videoPlayerActivity.isBuffering && !videoPlayerActivity.finishing && !videoPlayerActivity.isFinishing()) {
            try {
                // Stays null unless the video tracks point to an unsupported format to pass to the
                // AV1 check.
                Format format = null;
                if (tracks != null) {
                    boolean anySelected = false;
                    boolean selectedSupported = false;
                    boolean hasVideoTracks = false;
                    boolean anySupported = false;
                    Format selectedUnsupported = null;
                    Format unselectedUnsupported = null;
                    // Only video groups (type 2) are scanned. For each track, the first
                    // unsupported format is remembered separately for selected and unselected
                    // tracks.
                    for (Tracks.Group group : tracks.getGroups()) {
                        // 2 == C.TRACK_TYPE_VIDEO
                        if (group.getType() == 2) {
                            for (int i = 0; i < group.length; i++) {
                                boolean isTrackSupported = group.isTrackSupported(i, true);
                                boolean isTrackSelected = group.isTrackSelected(i);
                                if (isTrackSupported) {
                                    anySupported = true;
                                }
                                if (isTrackSelected) {
                                    if (isTrackSupported) {
                                        anySelected = true;
                                        selectedSupported = true;
                                    } else {
                                        if (selectedUnsupported == null) {
                                            selectedUnsupported = group.getTrackFormat(i);
                                        }
                                        anySelected = true;
                                    }
                                } else if (!isTrackSupported && unselectedUnsupported == null) {
                                    unselectedUnsupported = group.getTrackFormat(i);
                                }
                                hasVideoTracks = true;
                            }
                        }
                    }
                    // If a video track is selected, the selected unsupported format is used only
                    // when no selected track is supported. If none is selected, the unselected one
                    // is used only when video tracks exist and none is supported. For example, one
                    // group with two unsupported, unselected tracks yields the first of them.
                    if (anySelected) {
                        if (!selectedSupported) {
                            format = selectedUnsupported;
                        }
                    } else if (hasVideoTracks && !anySupported) {
                        format = unselectedUnsupported;
                    }
                }
                if (format != null) {
                    VideoPlayerActivity.checkAv1Playback(this.activity, format);
                }
                // Checked again after checkAv1Playback. If the player was replaced or buffering
                // began in the meantime, the rest of the update is skipped.
                if (this.activity.player != this.player || this.activity.isBuffering) {
                    return;
                }
            } catch (Exception unused) {
            }
            // An exception in the scan or the check is swallowed, and the update below still runs,
            // without the re-check above.
            VideoPlayerActivity videoPlayerActivity1 = this.activity;
            // A saved subtitle is restored when auto loading is on, or when the source is the same
            // and the controls are hidden. Only a successful restore reapplies the offset kept
            // from the ready event.
            if (videoPlayerActivity1.autoSubtitleLoading || (videoPlayerActivity1.isSameSource() && !this.activity.controlsVisible)) {
                if (this.activity.applySavedSubtitle()) {
                    VideoPlayerActivity videoPlayerActivity2 = this.activity;
                    videoPlayerActivity2.applySubtitleOffset(videoPlayerActivity2.bufferedPositionMs, true);
                }
            }
            VideoPlayerActivity.applyTrackSelection(this.activity, tracks);
            VideoPlayerActivity.updateTrackInfo(this.activity, tracks);
            VideoPlayerActivity videoPlayerActivity3 = this.activity;
            ExoPlayer exoPlayer = videoPlayerActivity3.player;
            // If the player is missing, a null format is passed to both the codec and frame-rate
            // updates.
            videoPlayerActivity3.updateCodecName(exoPlayer != null ? exoPlayer.getVideoFormat() : null);
            VideoPlayerActivity videoPlayerActivity4 = this.activity;
            ExoPlayer exoPlayer2 = videoPlayerActivity4.player;
            videoPlayerActivity4.applyFrameRate(exoPlayer2 != null ? exoPlayer2.getVideoFormat() : null);
            VideoPlayerActivity videoPlayerActivity5 = this.activity;
            Runnable task = videoPlayerActivity5.episodeResolver;
            Handler handler = videoPlayerActivity5.handler;
            videoPlayerActivity5.playbackState = 0;
            videoPlayerActivity5.hasResumed = false;
            handler.removeCallbacks(task);
            // The same reset as on ready, but the episodeResolver runs 1200 ms later.
            handler.postDelayed(task, 1200L);
            this.activity.updateInfoBar();
            this.activity.updateMediaInfo();
            this.activity.refreshPlayerControls();
        }
    }
}
