/*
 * Runs one of the video player screen's deferred steps, chosen by the action code given at
 * construction, against the VideoPlayerActivity it holds. Each run reads and writes that
 * activity's fields directly, so the steps share all their state with the screen and with each
 * other. Some steps re-post themselves or another code through the activity's handlers: focus on
 * the next-episode anchor retries as code 22, and the playback-ready wait re-posts the activity's
 * hideRunnable. Codes with no case of their own fall to the default, which fades out the controls.
 */
package app.epg3;

import android.content.Intent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.ui.R;

import app.subtitle.SubtitleAppearanceHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.VideoPlayerActivity;
import app.core.PlayerSettings;

import java.util.concurrent.ExecutorService;
import app.core.PlaylistUtils;

/**
 * Immutable pair of code and screen; a new instance is built for each post, as case 10 does when
 * it schedules code 22.
 */
public final class VideoPlayerActionTask implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;

    public VideoPlayerActionTask(VideoPlayerActivity videoPlayerActivity, int action) {
        this.action = action;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        // The switch reads the screen's fields at run time, not when the task was posted, so state
        // changed in between is what each case sees.
        int i = this.action;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        String str = null;
        switch (i) {
            // Starts progress tracking again when this step is posted.
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.startProgressTracking();
                return;
            // Focuses the seek bar when it is present and visible; otherwise the first play
            // control found among play/pause, play and pause, and only if that control is visible.
            case 1:
                if (videoPlayerActivity.playerView != null) {
                    View findViewById = videoPlayerActivity.playerView.findViewById(R.id.exo_progress);
                    // A value of 0 is View.VISIBLE, so a hidden or missing seek bar falls through
                    // to the play controls.
                    if (findViewById == null || findViewById.getVisibility() != 0) {
                        View findViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_play_pause);
                        if (findViewById2 == null) {
                            findViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_play);
                        }
                        if (findViewById2 == null) {
                            findViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_pause);
                        }
                        if (findViewById2 != null && findViewById2.getVisibility() == 0) {
                            findViewById2.requestFocus();
                        }
                    } else {
                        findViewById.requestFocus();
                    }
                }
                return;
            // Codec fallback: the toast is shown, forced controls are turned off, then playback is
            // restored with that flag already cleared.
            case 2:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                PlaylistUtils.showToast(videoPlayerActivity, com.albevo.wavetvplayer.R.string.toast_video_codec_fallback, videoPlayerActivity, 0);
                videoPlayerActivity.forceShowControls = false;
                videoPlayerActivity.restorePlayback();
                return;
            // Before the subtitle settings screen opens, the framerate mode is stored in
            // retryCount3 and the screen is marked as in background; if starting the activity
            // throws, the flag is reset to false so the player is not left marked as backgrounded.
            case 3:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                try {
                    videoPlayerActivity.retryCount3 = PlayerSettings.getInstance(videoPlayerActivity).getVodFramerateMode();
                    videoPlayerActivity.isInBackground = true;
                    Intent intent = new Intent(videoPlayerActivity, SettingsActivity.class);
                    intent.putExtra("extra_open_subtitles_settings", true);
                    videoPlayerActivity.startActivity(intent);
                    return;
                } catch (Exception unused) {
                    videoPlayerActivity.isInBackground = false;
                    return;
                }
            case 4:
                videoPlayerActivity.playerView.requestFocus();
                return;
            // Re-authentication failed: a short toast is shown and the player screen closes.
            case 6:
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(com.albevo.wavetvplayer.R.string.toast_erreur_lors_de_la_rauthentification), Toast.LENGTH_SHORT).show();
                videoPlayerActivity.finish();
                return;
            // Auto-hide and a delayed refresh are scheduled only while the activity is neither
            // finishing nor destroyed; any exception is dropped, so a failed schedule leaves the
            // controls as they are.
            case 7:
                ExecutorService executorService5 = VideoPlayerActivity.backgroundExecutor;
                try {
                    if (!videoPlayerActivity.isFinishing() && !videoPlayerActivity.isDestroyed()) {
                        videoPlayerActivity.scheduleAutoHide();
                        videoPlayerActivity.postDelayedRefresh(3);
                        return;
                    }
                    return;
                } catch (Exception unused2) {
                    return;
                }
            // Enables OpenSubtitles and either starts a subtitle search or reports status. The
            // message starts as the missing-key text and is kept only when the key check finds it
            // empty.
            case 8:
                ExecutorService executorService6 = VideoPlayerActivity.backgroundExecutor;
                int messageRes = com.albevo.wavetvplayer.R.string.opensubtitles_api_key_missing;
                if (!TextUtils.isEmpty("YOUR_OPENSUBTITLES_API_KEY")) {
                    videoPlayerActivity.isSubtitlesConnected();
                    try {
                        // A failed preference write is ignored, and the search or status toast
                        // still follows.
                        videoPlayerActivity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("open_subtitles_enabled", true).apply();
                    } catch (Exception unused3) {
                    }
                    // With auto-download on, the searching toast replaces the status toast and the
                    // fetch runs for the stored file id; otherwise the enabled status is shown.
                    if (videoPlayerActivity.shouldAutoDownloadSubtitles()) {
                        PlaylistUtils.showToast(videoPlayerActivity, com.albevo.wavetvplayer.R.string.opensubtitles_searching, videoPlayerActivity, 0);
                        videoPlayerActivity.fetchSubtitles(videoPlayerActivity.openSubtitlesFileId, true);
                        return;
                    }
                    messageRes = com.albevo.wavetvplayer.R.string.opensubtitles_dialog_status_enabled;
                }
                PlaylistUtils.showToast(videoPlayerActivity, messageRes, videoPlayerActivity, 0);
                return;
            // exitRequested is set only after exitPlayer returns, so code running inside
            // exitPlayer still sees it false.
            case 9:
                ExecutorService executorService7 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.exitPlayer();
                videoPlayerActivity.exitRequested = true;
                return;
            // The pending-focus flag is cleared first, so a new focus request can be posted while
            // this one runs.
            case 10:
                videoPlayerActivity.focusRequested = false;
                if (videoPlayerActivity.isNextButtonShown()) {
                    View view = videoPlayerActivity.anchorView;
                    if (view != null && !view.hasFocus()) {
                        videoPlayerActivity.anchorView.setFocusable(true);
                        videoPlayerActivity.anchorView.setFocusableInTouchMode(true);
                        boolean requestFocus = videoPlayerActivity.anchorView.requestFocus();
                        videoPlayerActivity.anchorView.hasFocus();
                        VideoPlayerActivity.describeSegment(videoPlayerActivity.activeSegment);
                        // When focus was refused or did not stick, code 22 retries after 80 ms;
                        // that retry calls requestFocus once more and does not set the focusable
                        // flags again.
                        if (!requestFocus || !videoPlayerActivity.anchorView.hasFocus()) {
                            videoPlayerActivity.handler.postDelayed(new VideoPlayerActionTask(videoPlayerActivity, 22), 80);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 11:
                ExecutorService executorService8 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updatePauseInfo();
                return;
            // The player is released only if one exists; an exception during release is dropped.
            case 12:
                ExecutorService executorService9 = VideoPlayerActivity.backgroundExecutor;
                try {
                    if (videoPlayerActivity.player != null) {
                        videoPlayerActivity.releasePlayer();
                        return;
                    }
                    return;
                } catch (Exception unused4) {
                    return;
                }
            case 14:
                ExecutorService executorService11 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateEpisodeNavigation();
                return;
            // Restarts the synopsis auto-scroll from the top, only when both synopsis views exist
            // and focusLocked is set.
            case 15:
                SynopsisAutoScrollView synopsisAutoScrollView = videoPlayerActivity.synopsisScrollView;
                if (synopsisAutoScrollView != null && videoPlayerActivity.synopsisView != null && videoPlayerActivity.focusLocked) {
                    synopsisAutoScrollView.stopScrolling();
                    synopsisAutoScrollView.stopped = true;
                    // resetCount is read before the old layout listener is removed and handed to
                    // the new listener, so the new one carries the current reset count.
                    int resetCount = synopsisAutoScrollView.resetCount;
                    synopsisAutoScrollView.endPaused = false;
                    synopsisAutoScrollView.scrollTo(0, 0);
                    synopsisAutoScrollView.removeLayoutListener();
                    synopsisAutoScrollView.layoutListener = new SynopsisLayoutListener(synopsisAutoScrollView, resetCount);
                    ViewTreeObserver viewTreeObserver = synopsisAutoScrollView.getViewTreeObserver();
                    // The listener is added only on a live observer; a dead one would throw on
                    // add.
                    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                        viewTreeObserver.addOnGlobalLayoutListener(synopsisAutoScrollView.layoutListener);
                    }
                    // requestLayout makes the new global layout listener fire, and the posted step
                    // of kind 29 runs after that layout pass.
                    synopsisAutoScrollView.requestLayout();
                    synopsisAutoScrollView.post(new DispatchRunnable(synopsisAutoScrollView, 29));
                    return;
                }
                return;
            case 16:
                ExecutorService executorService12 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.checkEpisodeCompletion();
                return;
            // Recovery watchdog. It does nothing unless monitoring; with recovery no longer active
            // it ends as timeout; if the audio language is set and differs from the content title
            // it ends as stream-changed. Otherwise it checks the player step by step and either
            // ends recovery with a reason or asks checkPlayerState to keep waiting with one.
            case 17:
                if (videoPlayerActivity.isMonitoring) {
                    if (!videoPlayerActivity.isRecoveryActive()) {
                        videoPlayerActivity.clearRecoveryState("timeout");
                        return;
                    }
                    if (TextUtils.isEmpty(videoPlayerActivity.audioLanguage) || TextUtils.equals(videoPlayerActivity.audioLanguage, videoPlayerActivity.contentTitle)) {
                        Player player = videoPlayerActivity.player;
                        if (player == null) {
                            videoPlayerActivity.checkPlayerState("no-player");
                            return;
                        } else if (!videoPlayerActivity.afrInterrupted) {
                            if (!videoPlayerActivity.isPrepared) {
                                videoPlayerActivity.clearRecoveryState("no-resume-needed");
                                return;
                            } else {
                                videoPlayerActivity.checkPlayerState("await-interruption");
                                return;
                            }
                        } else if (!videoPlayerActivity.isBuffering2) {
                            videoPlayerActivity.checkPlayerState("activity-paused");
                            return;
                        } else {
                            // Idle means the player lost its media, so recovery waits instead of
                            // seeking or resuming.
                            int playbackState = player.getPlaybackState();
                            if (playbackState == Player.STATE_IDLE) {
                                videoPlayerActivity.checkPlayerState("idle");
                                return;
                            }
                            if (videoPlayerActivity.applyEpisodeUpdates > 0) {
                                long currentPosition = player.getCurrentPosition();
                                // The position -9223372036854775807 is media3's unset time.
                                // Example with a saved position of 60000 ms: a current 62000
                                // differs by 2000, more than 1500, so it seeks back to 60000; a
                                // current 61000 differs by 1000 and is left alone.
                                if (currentPosition == -9223372036854775807L || Math.abs(currentPosition - videoPlayerActivity.applyEpisodeUpdates) > 1500) {
                                    player.seekTo(videoPlayerActivity.applyEpisodeUpdates);
                                }
                            }
                            if (videoPlayerActivity.isPrepared && !player.getPlayWhenReady()) {
                                player.setPlayWhenReady(true);
                            }
                            // Ends as restored when playWhenReady matches isPrepared and the
                            // player is ready or buffering, or the screen is unprepared. A
                            // prepared player stuck in ENDED, or an unprepared one with
                            // playWhenReady true, keeps waiting as await-ready.
                            if (player.getPlayWhenReady() == videoPlayerActivity.isPrepared && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING || !videoPlayerActivity.isPrepared)) {
                                videoPlayerActivity.clearRecoveryState("restored");
                                return;
                            } else {
                                videoPlayerActivity.checkPlayerState("await-ready");
                                return;
                            }
                        }
                    } else {
                        videoPlayerActivity.clearRecoveryState("stream-changed");
                        return;
                    }
                } else {
                    return;
                }
            case 18:
                ExecutorService executorService13 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateSynopsisPadding();
                return;
            // Clears the title text, then shows the current date title in the date view.
            case 19:
                ExecutorService executorService14 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateTitle(null);
                videoPlayerActivity.dateTimeView.setText(videoPlayerActivity.currentDateTitle());
                videoPlayerActivity.dateTimeView.setVisibility(View.VISIBLE);
                return;
            // Episode switch finish: navigation, tracking and the stream request run before
            // isChanging is cleared, so those calls still see the switch as in progress.
            case 20:
                ExecutorService executorService15 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateEpisodeNavigation();
                videoPlayerActivity.startProgressTracking();
                videoPlayerActivity.requestEpisodeStream();
                videoPlayerActivity.isChanging = false;
                return;
            // Waits for the player to reach READY once the user has started playback, then
            // restores its state.
            case 21:
                if (videoPlayerActivity.hasUserStarted) {
                    Player player2 = videoPlayerActivity.player;
                    if (player2 != null) {
                        if (player2.getPlaybackState() == Player.STATE_READY) {
                            videoPlayerActivity.restorePlayerState();
                            return;
                        }
                        // Post-increment: attempts 0 to 24 re-post the activity's hideRunnable
                        // every 200 ms, about 5 s in all; from 25 on the wait stops, and the
                        // counter keeps growing unless reset elsewhere.
                        int attempt = videoPlayerActivity.retryCount4;
                        videoPlayerActivity.retryCount4 = attempt + 1;
                        if (attempt < 25) {
                            videoPlayerActivity.mainHandler.postDelayed(videoPlayerActivity.hideRunnable, 200);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Retry posted by code 10: one more focus request on the anchor while the next button
            // is shown and the anchor lacks focus; no further retry is scheduled.
            case 22:
                ExecutorService executorService16 = VideoPlayerActivity.backgroundExecutor;
                if (videoPlayerActivity.isNextButtonShown()) {
                    View view2 = videoPlayerActivity.anchorView;
                    if (view2 != null && !view2.hasFocus()) {
                        videoPlayerActivity.anchorView.requestFocus();
                        videoPlayerActivity.anchorView.hasFocus();
                        return;
                    }
                    return;
                }
                return;
            // Any code without its own case, including 5, 13 and any value above 22, fades out the
            // controls.
            default:
                ExecutorService executorService17 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.fadeOutControls(true);
                return;
        }
    }
}
