/*
 * One Runnable type serves several periodic player jobs, and the mode passed in picks the job.
 * Every job reads and writes VideoPlayerActivity fields and reschedules itself with
 * handler.postDelayed(this, ...). Mode 0 refreshes the clock, mode 1 refreshes the skip button,
 * mode 2 detects the video frame rate, mode 3 watches for the end of playback, mode 4 records
 * watch history after a minute, and any other mode hides the controls. Each loop ends when its own
 * condition fails, and a loop can stop only after it has run one more time.
 */
package app.epg3;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;

import app.common.media.MediaUtils;
import app.framerate.FrameRateEstimator;
import app.core.AppUtils;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class PlayerTickTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int mode;

    public PlayerTickTask(VideoPlayerActivity videoPlayerActivity, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        int i2 = this.mode;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i2) {
            case 0:
                TextView textView = videoPlayerActivity.dateTimeView;
                if (textView != null) {
                    textView.setText(videoPlayerActivity.currentDateTitle());
                }
                TextView textView2 = videoPlayerActivity.clockOverlayView;
                if (textView2 != null) {
                    String timeFormatPattern = AppUtils.getTimeFormatPattern(videoPlayerActivity);
                    textView2.setText(new SimpleDateFormat(timeFormatPattern, Locale.getDefault()).format(new Date()));
                }
                // The next refresh comes 60 s after this run, not on a minute boundary, so the
                // text can trail the real time by up to a minute.
                videoPlayerActivity.handler.postDelayed(this, 60000L);
                return;
            case 1:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateSkipButton();
                // The loop continues only while the activity's contentAdapter field refers to this
                // very task, no block reason is set and dialogHelper exists. The skip button is
                // still refreshed once on the run that stops the loop.
                if (videoPlayerActivity.contentAdapter == this && videoPlayerActivity.getPlaybackBlockReason() == null && videoPlayerActivity.dialogHelper != null) {
                    videoPlayerActivity.handler.postDelayed(this, 500L);
                    return;
                }
                return;
            case 2: {
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                float frameRate = 0.0f;
                // Sources in order: the format's frame rate, codec initialization data, the
                // current tracks, the measured render rate, then the frame rate estimator. Any
                // exception leaves frameRate at 0, counted as a failed attempt.
                detect:
                {
                    try {
                        ExoPlayer exoPlayer = videoPlayerActivity.player;
                        if (exoPlayer != null) {
                            Format videoFormat = exoPlayer.getVideoFormat();
                            if (videoFormat != null) {
                                float formatRate = videoFormat.frameRate;
                                // When the format gives no valid rate, MediaUtils tries to read it
                                // from the codec initialization data for that MIME type.
                                if (!VideoPlayerActivity.isValidFrameRate(formatRate)) {
                                    formatRate = MediaUtils.getFrameRate(videoFormat.sampleMimeType, videoFormat.initializationData);
                                }
                                if (VideoPlayerActivity.isValidFrameRate(formatRate)) {
                                    frameRate = VideoPlayerActivity.normalizeFrameRate(formatRate);
                                    break detect;
                                }
                            }
                            // Reached when there is no video format or neither format source gives
                            // a valid rate.
                            float fFindVideoFrameRate = VideoPlayerActivity.findVideoFrameRate(videoPlayerActivity.player.getCurrentTracks());
                            if (VideoPlayerActivity.isValidFrameRate(fFindVideoFrameRate)) {
                                frameRate = fFindVideoFrameRate;
                            } else {
                                // Estimate the rate from the frames rendered since the previous check
                                float measuredRate = 0.0f;
                                ExoPlayer exoPlayer2 = videoPlayerActivity.player;
                                if (exoPlayer2 != null) {
                                    DecoderCounters videoDecoderCounters = exoPlayer2.getVideoDecoderCounters();
                                    if (videoDecoderCounters != null) {
                                        videoDecoderCounters.ensureUpdated();
                                        long renderedCount = videoDecoderCounters.renderedOutputBufferCount;
                                        long jElapsedRealtime = SystemClock.elapsedRealtime();
                                        // In this branch lastSeekMs holds a rendered-frame count
                                        // and durationMs holds an elapsedRealtime timestamp. A
                                        // negative count, or a clock that has not moved forward,
                                        // only stores a new baseline.
                                        if (videoPlayerActivity.lastSeekMs < 0 || jElapsedRealtime <= videoPlayerActivity.durationMs) {
                                            videoPlayerActivity.lastSeekMs = renderedCount;
                                            videoPlayerActivity.durationMs = jElapsedRealtime;
                                        } else {
                                            long frameDelta = renderedCount - videoPlayerActivity.lastSeekMs;
                                            long sampleMillis = jElapsedRealtime - videoPlayerActivity.durationMs;
                                            // A sample needs at least 12 new frames over at least
                                            // 400 ms; a shorter sample becomes the new baseline.
                                            // For example, 30 frames over 1000 ms gives 30 fps.
                                            if (frameDelta < 12 || sampleMillis < 400) {
                                                videoPlayerActivity.lastSeekMs = renderedCount;
                                                videoPlayerActivity.durationMs = jElapsedRealtime;
                                            } else {
                                                // Math.max keeps the divisor at least 1 ms, although
                                                // the check above already requires 400 ms or more.
                                                float fMax = (frameDelta * 1000.0f) / Math.max(sampleMillis, 1L);
                                                videoPlayerActivity.lastSeekMs = renderedCount;
                                                videoPlayerActivity.durationMs = jElapsedRealtime;
                                                // Rates outside 15 to 120 fps are discarded, and the
                                                // baseline has already moved to the current sample.
                                                if (fMax >= 15.0f && fMax <= 120.0f) {
                                                    measuredRate = VideoPlayerActivity.normalizeFrameRate(fMax);
                                                } else {
                                                    videoPlayerActivity.lastSeekMs = renderedCount;
                                                    videoPlayerActivity.durationMs = jElapsedRealtime;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (VideoPlayerActivity.isValidFrameRate(measuredRate)) {
                                    frameRate = measuredRate;
                                } else {
                                    FrameRateEstimator frameRateEstimator = videoPlayerActivity.frameMetadataListener;
                                    if (frameRateEstimator != null) {
                                        float fCurrentRate = frameRateEstimator.currentRate;
                                        if (VideoPlayerActivity.isValidFrameRate(fCurrentRate)) {
                                            frameRate = VideoPlayerActivity.normalizeFrameRate(fCurrentRate);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                if (VideoPlayerActivity.isValidFrameRate(frameRate)) {
                    // The detected rate is normalized again, stored in playbackSpeed, shown in the
                    // info bar and applied with the source "detector". The loop stops here on
                    // success.
                    videoPlayerActivity.playbackSpeed = VideoPlayerActivity.normalizeFrameRate(frameRate);
                    videoPlayerActivity.updateInfoBar();
                    videoPlayerActivity.applyFrameRate("detector", videoPlayerActivity.playbackSpeed);
                    return;
                }
                // playbackState counts failed detections and is not reset on success in this code.
                // Starting from 0, failures 1 to 3 retry after 900 ms, and the fourth calls
                // loadSubtitleFromUrl instead of retrying.
                int failedAttempts = videoPlayerActivity.playbackState + 1;
                videoPlayerActivity.playbackState = failedAttempts;
                if (failedAttempts < 4) {
                    videoPlayerActivity.handler.postDelayed(this, 900L);
                    return;
                } else {
                    videoPlayerActivity.loadSubtitleFromUrl();
                    return;
                }
            }
            case 3: {
                ExoPlayer exoPlayer3 = videoPlayerActivity.player;
                // The watchdog does not run for series, or when there is no player or the activity
                // is finishing; in those cases it cancels the pending task and stops.
                if (exoPlayer3 == null || videoPlayerActivity.isSeries || videoPlayerActivity.finishing || videoPlayerActivity.isFinishing()) {
                    videoPlayerActivity.cancelPendingTask();
                    return;
                }
                boolean playing;
                int playbackState = exoPlayer3.getPlaybackState();
                // Counts as playing when playback is wanted and the player is ready or buffering,
                // so a pause or an idle or ended state resets the end timer below.
                if (videoPlayerActivity.player.getPlayWhenReady() && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) {
                    playing = true;
                } else {
                    playing = false;
                }
                long duration = videoPlayerActivity.player.getDuration();
                long currentPosition = videoPlayerActivity.player.getCurrentPosition();
                // Finish once playback has stayed at the end for 4 seconds
                if (playing && duration > 0 && (float) currentPosition / duration >= 1.0f) {
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // bitrate is used here as the wall-clock time at which the end was first seen;
                    // 0 means not seen yet.
                    long endSeenAt = videoPlayerActivity.bitrate;
                    if (endSeenAt == 0) {
                        videoPlayerActivity.bitrate = jCurrentTimeMillis;
                    } else if (jCurrentTimeMillis - endSeenAt >= 4000) {
                        videoPlayerActivity.saveAndFinish();
                        return;
                    }
                } else {
                    // Any tick that is not at the end clears the timer, so the 4 s must be
                    // continuous.
                    videoPlayerActivity.bitrate = 0L;
                }
                videoPlayerActivity.handler.postDelayed(this, 1000L);
                return;
            }
            case 4: {
                Player player = videoPlayerActivity.player;
                // Runs once at least 60 s of position has played. hasEnded is the "already
                // handled" flag for this job.
                if (player != null && player.isPlaying() && !videoPlayerActivity.hasEnded && videoPlayerActivity.player.getCurrentPosition() >= 60000 && !videoPlayerActivity.hasEnded) {
                    Player player2 = videoPlayerActivity.player;
                    if (player2 != null && videoPlayerActivity.database != null) {
                        if (!videoPlayerActivity.isSeries) {
                            // For non-series content the flag is set without writing a history
                            // record, which ends the loop.
                            videoPlayerActivity.hasEnded = true;
                        } else {
                            videoPlayerActivity.hasEnded = true;
                            try {
                                long currentPosition2 = player2.getCurrentPosition();
                                long duration2 = videoPlayerActivity.player.getDuration();
                                long durationWatched = VideoPlayerActivity.computeDurationWatched(currentPosition2, duration2);
                                boolean finished = videoPlayerActivity.isSeries
                                        ? videoPlayerActivity.isWatchedEnough(currentPosition2, duration2)
                                        : videoPlayerActivity.isWatchedEnough(currentPosition2, duration2);
                                long userId = videoPlayerActivity.userId;
                                long playlistId = videoPlayerActivity.playlistId;
                                // An id of -1 means unset. The flag stays set in that case, so no
                                // record is written and the job does not try again.
                                if (userId != -1 && playlistId != -1) {
                                    boolean isSeries = videoPlayerActivity.isSeries;
                                    EpisodeEntity episode;
                                    String contentType;
                                    String contentId;
                                    if (isSeries && (episode = videoPlayerActivity.currentEpisode) != null) {
                                        contentType = "SERIE";
                                        contentId = episode.episodeKey;
                                    } else if (!isSeries) {
                                        FilmEntity film = videoPlayerActivity.film;
                                        if (film != null) {
                                            contentId = String.valueOf(film.type);
                                            contentType = "MOVIE";
                                        } else {
                                            contentType = null;
                                            contentId = null;
                                        }
                                    } else {
                                        contentType = null;
                                        contentId = null;
                                    }
                                    // Without a content type and id the flag is cleared, so the
                                    // next 5 s tick tries again.
                                    if (contentType != null && contentId != null) {
                                        WatchHistoryEntity watchHistoryEntity = new WatchHistoryEntity();
                                        watchHistoryEntity.setUserId(userId);
                                        watchHistoryEntity.setPlaylistId(playlistId);
                                        watchHistoryEntity.setContentType(contentType);
                                        watchHistoryEntity.setContentId(contentId);
                                        watchHistoryEntity.setWatchedAt(new Date());
                                        watchHistoryEntity.setDurationWatched(durationWatched);
                                        watchHistoryEntity.setTotalDuration(duration2);
                                        watchHistoryEntity.setFinished(finished);
                                        // The record is stamped with the current time, marked not
                                        // deleted and marked dirty before it is handed to the
                                        // writer.
                                        watchHistoryEntity.updatedAt = System.currentTimeMillis();
                                        watchHistoryEntity.isDeleted = false;
                                        watchHistoryEntity.dirty = true;
                                        // The record is written on backgroundExecutor2, off the
                                        // thread that runs this task.
                                        videoPlayerActivity.backgroundExecutor2.execute(new TwoIdTaskRunnable(videoPlayerActivity, watchHistoryEntity, userId, playlistId, contentType, contentId));
                                    } else {
                                        videoPlayerActivity.hasEnded = false;
                                    }
                                }
                            } catch (Exception unused2) {
                                // Any failure clears the flag, so the next tick retries.
                                videoPlayerActivity.hasEnded = false;
                            }
                        }
                    }
                }
                if (!videoPlayerActivity.hasEnded) {
                    // Keeps polling every 5 s until a record has been handed off or the flag was
                    // set for another reason.
                    videoPlayerActivity.handler.postDelayed(this, 5000L);
                    return;
                }
                return;
            }
            default:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                // Default mode: hides the player controls once, with no rescheduling.
                videoPlayerActivity.hideControls();
                return;
        }
    }
}
