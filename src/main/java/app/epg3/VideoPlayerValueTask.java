/*
 * Runs one small VideoPlayerActivity action chosen by mode, using a single int that each mode
 * reads as a generation, a string resource id or a view id. Most generation modes first check that
 * int against the activity's current state through isModeAvailable, isCurrentFilm,
 * pendingSeekState or selectedIndex. When it no longer matches they do nothing, so a task queued
 * for an earlier request has no effect. Other modes show a toast and finish, open the subtitle
 * dialog, or move focus to a control with fallbacks.
 */
package app.epg3;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import app.core.AppUtils;
import app.ratings.FeatureFlags;
import app.ratings.RequestParams;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import stalker.StalkerUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class VideoPlayerValueTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    /**
     * Its meaning depends on mode; the constructor takes this value before mode.
     */
    public final int value;

    public VideoPlayerValueTask(VideoPlayerActivity activity, int i, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = i;
    }

    @Override
    public final void run() {
        // Modes 0 and 10 have no case, so like any unlisted value they take the default focus
        // branch.
        switch (this.mode) {
            case 1:
                VideoPlayerActivity.resetFlagIfAccepted(this.activity, this.value);
                return;
            case 2: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                // The toast is shown only when isModeAvailable accepts this generation; otherwise
                // the task ends silently, and modes 3 and 4 follow the same rule.
                if (self.isModeAvailable(generation)) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(self, R.string.opensubtitles_no_tmdb_id, self, 0);
                    return;
                }
                return;
            }
            case 3: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                if (self.isModeAvailable(generation)) {
                    // Picks the no-subtitles-found message when isSubtitlesConnected is true, and
                    // the connect-required message otherwise.
                    int msgRes = self.isSubtitlesConnected() ? R.string.opensubtitles_no_subtitles_found : R.string.opensubtitles_connect_required;
                    kotlin.collections.unsigned.CommonHelpers.toastString(self, msgRes, self, 0);
                    return;
                }
                return;
            }
            case 4: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                if (self.isModeAvailable(generation)) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(self, R.string.opensubtitles_error_generic, self, 0);
                    return;
                }
                return;
            }
            case 5: {
                VideoPlayerActivity self = this.activity;
                int msgId = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                // Here the value is a string resource id, and the activity finishes right after
                // the toast whatever its state.
                Toast.makeText(self, self.getString(msgId), Toast.LENGTH_SHORT).show();
                self.finish();
                return;
            }
            case 6: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                if (self.isCurrentFilm(generation)) {
                    Format format = null;
                    ExoPlayer player = self.player;
                    if (player != null) {
                        // Without a player the format stays null, and applyFrameRate is still
                        // called with null.
                        format = player.getVideoFormat();
                    }
                    self.applyFrameRate(format);
                    return;
                }
                return;
            }
            case 7: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                // Film details are bound only for the current generation and only while
                // focusLocked is set.
                if (self.isCurrentFilm(generation) && self.focusLocked) {
                    self.bindFilmDetails();
                    return;
                }
                return;
            }
            case 8: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                self.loadedEpisodeIds.remove(generation);
                return;
            }
            case 9: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                self.loadedEpisodeIds.remove(generation);
                return;
            }
            case 11:
                VideoPlayerActivity.clearPendingSeek(this.activity, this.value);
                return;
            case 12: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                // searchRunning is cleared only if no newer seek state has replaced this
                // generation.
                if (generation == self.pendingSeekState) {
                    self.searchRunning = false;
                    return;
                }
                return;
            }
            case 13: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                // Runs only when this generation is still selected and something is pending: a
                // focusedViewId other than -1 or a nonzero lastTrackIndex.
                if (generation == self.selectedIndex && (self.focusedViewId != -1 || self.lastTrackIndex != 0)) {
                    if (!self.isBuffering2 || !self.hasWindowFocus() || self.isChangingConfigurations() || self.isFinishingOrReleased()
                            || ((LifecycleRegistry) self.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0
                            || AppUtils.isOverlayShowing() || AppUtils.isPremiumDialogShowing()) {
                        // When the player isn't ready, the selection is reset, except while an
                        // overlay or premium dialog is showing, when it is left pending.
                        if (!AppUtils.isOverlayShowing() && !AppUtils.isPremiumDialogShowing()) {
                            self.resetSelection();
                            return;
                        }
                        return;
                    }
                    // Both values are captured before resetSelection and used afterwards, and a
                    // pending track takes precedence over a view; for example, focusedViewId 5
                    // with lastTrackIndex 2 posts a refresh for 2 and shows no dialog.
                    int oldViewId = self.focusedViewId;
                    int oldTrackIndex = self.lastTrackIndex;
                    self.resetSelection();
                    if (oldTrackIndex != 0) {
                        self.postDelayedRefresh(oldTrackIndex);
                        return;
                    } else {
                        self.showAdvancedOptionsDialog(oldViewId);
                        return;
                    }
                }
                return;
            }
            case 14: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                // The subtitle dialog is skipped once the activity is finishing or destroyed.
                if (!self.isFinishing() && !self.isDestroyed()) {
                    self.showSubtitleDialog(generation);
                    return;
                }
                return;
            }
            default: {
                VideoPlayerActivity self = this.activity;
                int resId = this.value;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                try {
                    // Controls are shown before any view lookup, so the focus target is on screen.
                    if (!self.controlsShown) {
                        self.showControls();
                    }
                    View targetView = self.findViewById(resId);
                    // The requested view is used only if it exists, is enabled and is VISIBLE (0);
                    // otherwise focus falls back to play/pause, then play, then pause, and finally
                    // the progress bar.
                    if (targetView == null || !targetView.isEnabled() || targetView.getVisibility() != 0) {
                        View defaultFoc = self.playerView.findViewById(androidx.media3.ui.R.id.exo_play_pause);
                        if (defaultFoc == null) {
                            defaultFoc = self.playerView.findViewById(androidx.media3.ui.R.id.exo_play);
                            if (defaultFoc == null) {
                                defaultFoc = self.playerView.findViewById(androidx.media3.ui.R.id.exo_pause);
                            }
                        }
                        // A fallback play control must be visible, while the progress bar gets
                        // focus whenever it exists.
                        if (defaultFoc != null && defaultFoc.getVisibility() == 0) {
                            defaultFoc.requestFocus();
                            return;
                        }
                        View progressBar = self.playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                        if (progressBar != null) {
                            progressBar.requestFocus();
                            return;
                        }
                        return;
                    }
                    targetView.requestFocus();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
}
