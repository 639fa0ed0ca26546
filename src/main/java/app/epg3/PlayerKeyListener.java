/*
 * Serves as one key listener for many player views, with mode choosing the behaviour. The modes
 * cover D-pad focus moves among the playback controls and jumps to the episode or fast-forward
 * buttons. They also cover segment skipping, episode-list keys, time-bar seeking through
 * SeekKeyHandler, and Back to dismiss an overlay. Returning false leaves the key to the view's
 * default handling. Most consumed focus moves call scheduleAutoHide so the controls stay up while
 * in use.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.R;

import app.core.AppUtils;
import app.diagnostics.SeekKeyHandler;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class PlayerKeyListener implements View.OnKeyListener {
    /**
     * Values 0 to 7 pick a case; any other value uses the Back handler in default. The mode is
     * fixed at construction.
     */
    public final int mode;
    public final VideoPlayerActivity activity;

    public PlayerKeyListener(VideoPlayerActivity videoPlayerActivity, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int mode = this.mode;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (mode) {
            case 0: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                // Mode 0 acts only on key down, and only when no overlay, premium dialog or
                // activity dialog is showing.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && !AppUtils.isOverlayShowing() && !AppUtils.isPremiumDialogShowing() && !videoPlayerActivity.isDialogShowing()) {
                    switch (keyCode) {
                        // Up from the focused progress bar hides the controls. Up from the aspect
                        // or audio button moves focus to the progress bar. Up from anywhere else,
                        // or with no progress view, passes through.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            View progressView = videoPlayerActivity.playerView.findViewById(R.id.exo_progress);
                            if (progressView == null) {
                                break;
                            } else {
                                if (progressView.hasFocus()) {
                                    videoPlayerActivity.hideControls();
                                } else {
                                    if (!videoPlayerActivity.aspectRatioButton.hasFocus() && !videoPlayerActivity.audioButton2.hasFocus()) {
                                        return false;
                                    }
                                    progressView.requestFocus();
                                    videoPlayerActivity.scheduleAutoHide();
                                }
                                return true;
                            }
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // With controls hidden, Down only reveals them; a second Down moves
                            // focus. If aspectRatioButton is null or already focused, the key
                            // passes through.
                            if (!videoPlayerActivity.controlsShown) {
                                videoPlayerActivity.showControls();
                                return true;
                            }
                            View aspectButton = videoPlayerActivity.aspectRatioButton;
                            if (aspectButton == null || aspectButton.hasFocus()) {
                                break;
                            } else {
                                videoPlayerActivity.aspectRatioButton.requestFocus();
                                videoPlayerActivity.scheduleAutoHide();
                                return true;
                            }
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Left and right are never consumed here, so the focused control still
                            // moves focus or seeks; they only extend auto-hide.
                            if (videoPlayerActivity.controlsShown) {
                                videoPlayerActivity.scheduleAutoHide();
                            }
                            return false;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // When controls are visible, Center and Enter pass through so the
                            // focused button gets its click; otherwise they just show the
                            // controls.
                            if (videoPlayerActivity.controlsShown) {
                                return false;
                            }
                            videoPlayerActivity.showControls();
                            return true;
                    }
                }
                return false;
            }
            case 1: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                // Left prefers the previous-episode button when it is VISIBLE (0) and enabled,
                // then fast-forward when visible; otherwise the key passes through.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View previousEpisodeButton = videoPlayerActivity.playerView.findViewById(com.albevo.wavetvplayer.R.id.btnPreviousEpisode);
                    if (previousEpisodeButton == null || previousEpisodeButton.getVisibility() != 0 || !previousEpisodeButton.isEnabled()) {
                        View ffwdButton = videoPlayerActivity.playerView.findViewById(R.id.exo_ffwd);
                        if (ffwdButton == null || ffwdButton.getVisibility() != 0) {
                            return false;
                        }
                        ffwdButton.requestFocus();
                        videoPlayerActivity.scheduleAutoHide();
                        return true;
                    }
                    previousEpisodeButton.requestFocus();
                    videoPlayerActivity.scheduleAutoHide();
                    return true;
                }
                return false;
            }
            case 2: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                // Left jumps to fast-forward when that button exists and is visible.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View ffwdButton = videoPlayerActivity.playerView.findViewById(R.id.exo_ffwd);
                    if (ffwdButton == null || ffwdButton.getVisibility() != 0) {
                        return false;
                    }
                    ffwdButton.requestFocus();
                    videoPlayerActivity.scheduleAutoHide();
                    return true;
                }
                return false;
            }
            case 3: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                // Right works only for series. It prefers the previous-episode button, then the
                // next-episode button, each needing to be visible and enabled.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && videoPlayerActivity.isSeries) {
                    View previousEpisodeButton = videoPlayerActivity.playerView.findViewById(com.albevo.wavetvplayer.R.id.btnPreviousEpisode);
                    View nextEpisodeButton = videoPlayerActivity.playerView.findViewById(com.albevo.wavetvplayer.R.id.btnNextEpisode);
                    if (previousEpisodeButton == null || previousEpisodeButton.getVisibility() != 0 || !previousEpisodeButton.isEnabled()) {
                        if (nextEpisodeButton == null || nextEpisodeButton.getVisibility() != 0 || !nextEpisodeButton.isEnabled()) {
                            return false;
                        }
                        nextEpisodeButton.requestFocus();
                        videoPlayerActivity.scheduleAutoHide();
                        return true;
                    }
                    previousEpisodeButton.requestFocus();
                    videoPlayerActivity.scheduleAutoHide();
                    return true;
                }
                return false;
            }
            // Mode 4: every key down restarts auto-hide. Center/Enter skip the segment; down shows
            // the controls and runs VideoPlayerActionTask after 120 ms.
            case 4: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    videoPlayerActivity.scheduleAutoHide();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        videoPlayerActivity.seekPastSegment();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!videoPlayerActivity.controlsShown) {
                            videoPlayerActivity.showControls();
                        }
                        videoPlayerActivity.handler.postDelayed(new VideoPlayerActionTask(videoPlayerActivity, 1), 120L);
                        return true;
                    } else {
                        // Other key downs pass through but have still restarted auto-hide; key ups
                        // always pass through.
                        return false;
                    }
                }
                return false;
            }
            case 5:
                // Modes 5 and 6 hand keys to handleKeyEvent, each with its own episode list.
                return videoPlayerActivity.handleKeyEvent(videoPlayerActivity.episodeList2, keyCode, keyEvent);
            case 6:
                return videoPlayerActivity.handleKeyEvent(videoPlayerActivity.episodeList3, keyCode, keyEvent);
            case 7: {
                // Mode 7 restarts auto-hide on key down and reacts to every action, not just key
                // down.
                SeekKeyHandler seekKeyHandler = videoPlayerActivity.eventLogger;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    videoPlayerActivity.scheduleAutoHide();
                }
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                // The handler is rebound whenever the activity's player instance has changed, so
                // it never drives a released player.
                if (seekKeyHandler.player != exoPlayer) {
                    seekKeyHandler.setPlayer(exoPlayer);
                }
                // When the handler consumes the key, the time bar is redrawn at its pending
                // position, or at the player's current position if none is set.
                if (seekKeyHandler.onKey(view, keyCode, keyEvent)) {
                    DefaultTimeBar defaultTimeBar = videoPlayerActivity.progressTimeBar;
                    Player currentPlayer = videoPlayerActivity.player;
                    if (currentPlayer != null) {
                        long duration = currentPlayer.getDuration();
                        // The duration must be set, positive and not Long.MAX_VALUE before the bar
                        // is updated.
                        if (duration != -9223372036854775807L && duration > 0 && duration != Long.MAX_VALUE) {
                            long position = seekKeyHandler.getPosition();
                            if (position == -9223372036854775807L) {
                                position = videoPlayerActivity.player.getCurrentPosition();
                            }
                            // Example: duration 100,000, pending 120,000 gives position 100,000.
                            // If buffered is 80,000, bufferedMax becomes 100,000, so the buffer is
                            // never drawn behind the thumb.
                            long max = Math.max(0L, Math.min(position, duration));
                            long bufferedMax = Math.max(max, Math.max(0L, videoPlayerActivity.player.getBufferedPosition()));
                            defaultTimeBar.setDuration(duration);
                            defaultTimeBar.setBufferedPosition(Math.min(duration, bufferedMax));
                            defaultTimeBar.setPosition(max);
                        }
                    }
                    return true;
                }
                return false;
            }
            default: {
                ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;
                // Back is consumed only while controlsVisibleFlag is set, and closes the overlay.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && videoPlayerActivity.controlsVisibleFlag) {
                    videoPlayerActivity.dismissOverlay();
                    return true;
                }
                return false;
            }
        }
    }
}
