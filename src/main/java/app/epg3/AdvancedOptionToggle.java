/*
 * Flips one player setting per run, chosen by mode: 0 and 4 toggle flags 2 and 1 through the
 * SyncImporter flag store, 1 the VOD framerate mode, 2 VOD auto resolution, and 3 and every other
 * value the software audio or video decoder preference. Each branch reads the current value and
 * writes its inverse. It then pushes the new state into the VideoPlayerActivity, through a
 * playback reset or restore, a decoder reload or the autoplay icon, updates statusView and
 * finishes with scheduleAutoHide. The object keeps no state between runs; every value is reread
 * from settings each time.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;

import app.sync.SyncImporter;
import app.core.PlayerSettings;
import app.core.AppUtils;

/**
 * Toggles one of the player's advanced options, selected by {@code mode},
 * and refreshes the option's status text.
 */
public final class AdvancedOptionToggle implements Runnable {

    /**
     * Values 0 to 4 pick a specific option; any other value, negative ones included, falls to the
     * software video decoder branch.
     */
    public final int mode;
    public final VideoPlayerActivity activity;
    /**
     * Supplies the flag store, the context for the premium check and the status reads; modes 1 and
     * 2 write through PlayerSettings.getInstance(activity) instead of this field.
     */
    public final PlayerSettings prefs;
    public final TextView statusView;

    /**
     * This overload and the next differ only in the order of the TextView and PlayerSettings
     * arguments. Both fill the same fields.
     */
    public AdvancedOptionToggle(VideoPlayerActivity activity, TextView statusView,
            PlayerSettings prefs, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.statusView = statusView;
        this.prefs = prefs;
    }

    public AdvancedOptionToggle(VideoPlayerActivity activity, PlayerSettings prefs,
            TextView statusView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.prefs = prefs;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        final VideoPlayerActivity activity = this.activity;
        final PlayerSettings prefs = this.prefs;
        final TextView statusView = this.statusView;
        switch (mode) {
            case 0: {
                // feature flag 2
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // Inverts the current flag 2 value. saveFlags receives flag number 2, the new
                // state and the premium status read from prefs.context, and the same state then
                // picks applyFeatureTwo or resetPlayback.
                boolean newState = !prefs.canUseFeatureTwo();
                ((SyncImporter) prefs.flagStore).saveFlags(2, newState,
                        AppUtils.isPremiumStatusSafe((Context) prefs.context));
                activity.updateStatusText(statusView, newState);
                if (newState) {
                    activity.applyFeatureTwo();
                } else {
                    activity.resetPlayback();
                }
                activity.scheduleAutoHide();
                break;
            }
            case 1: {
                // VOD auto framerate
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // Auto framerate is only offered on API 30 and up. Below that, and when
                // episodeAdapter is null or can't switch refresh rate, the mode is forced to 0 and
                // a not-supported toast shows, so the status ends up off.
                if (Build.VERSION.SDK_INT >= 30) {
                    activity.configureDisplayMode();
                    boolean supported = activity.episodeAdapter != null
                            && activity.episodeAdapter.canSwitchRefreshRate();
                    if (supported) {
                        PlayerSettings updatedPrefs = PlayerSettings.getInstance(activity);
                        // Any non-zero stored mode flips to 0 and 0 flips to 1, so a stored 2
                        // becomes 0 rather than staying on.
                        int newMode = updatedPrefs.getVodFramerateMode() == 0
                                ? 1 : 0;
                        updatedPrefs.setVodFramerateMode(newMode);
                        Toast.makeText(activity,
                                newMode != 0
                                        ? R.string.advanced_option_state_active
                                        : R.string.advanced_option_state_inactive,
                                Toast.LENGTH_SHORT).show();
                        activity.applyRefreshRate("auto-framerate-toggle");
                    } else {
                        PlayerSettings.getInstance(activity).setVodFramerateMode(0);
                        Toast.makeText(activity,
                                R.string.auto_framerate_status_not_supported,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PlayerSettings.getInstance(activity).setVodFramerateMode(0);
                    Toast.makeText(activity,
                            R.string.auto_framerate_status_not_supported,
                            Toast.LENGTH_SHORT).show();
                }
                // The status is read back from prefs rather than taken from newMode, so one call
                // covers both the toggled path and the forced-off paths.
                activity.updateStatusText(statusView,
                        prefs.getVodFramerateMode() != 0);
                activity.scheduleAutoHide();
                break;
            }
            case 2: {
                // VOD auto resolution
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                PlayerSettings updatedPrefs = PlayerSettings.getInstance(activity);
                // The flip is written straight to primaryPrefs under auto_resolution_enabled_vod.
                // The cached source's enabled field is set to match before restorePlayback runs,
                // and the status is read back through isVodAutoResolution.
                boolean newState = !updatedPrefs.isVodAutoResolution();
                ((SharedPreferences) updatedPrefs.primaryPrefs).edit()
                        .putBoolean("auto_resolution_enabled_vod", newState).apply();
                activity.getCachedSource().enabled = newState;
                Toast.makeText(activity,
                        newState ? R.string.advanced_option_state_active
                                : R.string.advanced_option_state_inactive,
                        Toast.LENGTH_SHORT).show();
                activity.restorePlayback();
                activity.updateStatusText(statusView,
                        prefs.isVodAutoResolution());
                activity.scheduleAutoHide();
                break;
            }
            case 3: {
                // software audio decoders for VOD
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                SharedPreferences primaryPrefs = (SharedPreferences) prefs.primaryPrefs;
                // A missing key counts as false, so the first toggle turns software audio decoders
                // on. apply() updates the in-memory preferences at once, so any read of this
                // SharedPreferences by loadDecoderPreferences or restorePlayback already sees
                // newState.
                final boolean newState = !primaryPrefs
                        .getBoolean("prefer_software_audio_decoders_vod", false);
                primaryPrefs.edit()
                        .putBoolean("prefer_software_audio_decoders_vod", newState).apply();
                activity.loadDecoderPreferences();
                activity.updateStatusText(statusView, newState);
                // The caution toast only shows when enabling; switching the option off is silent.
                if (newState) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity,
                            R.string.advanced_option_caution_audio_software,
                            activity, 0);
                }
                activity.restorePlayback();
                activity.scheduleAutoHide();
                break;
            }
            case 4: {
                // feature flag 1 (autoplay)
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // Flag 1 drives autoplay. After saving, activity.autoPlayEnabled is set to match
                // and the icon is refreshed; PlaybackStallWatchdog also resyncs autoPlayEnabled
                // from canUseFeatureOne on every tick.
                boolean newState = !prefs.canUseFeatureOne();
                ((SyncImporter) prefs.flagStore).saveFlags(1, newState,
                        AppUtils.isPremiumStatusSafe((Context) prefs.context));
                activity.autoPlayEnabled = newState;
                activity.updateStatusText(statusView, newState);
                activity.updateAutoplayIcon();
                activity.scheduleAutoHide();
                break;
            }
            // Every mode outside 0 to 4 lands here. It mirrors case 3 with the video decoder key
            // and the video caution text.
            default: {
                // software video decoders for VOD
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                SharedPreferences primaryPrefs = (SharedPreferences) prefs.primaryPrefs;
                final boolean newState = !primaryPrefs
                        .getBoolean("prefer_software_video_decoders_vod", false);
                primaryPrefs.edit()
                        .putBoolean("prefer_software_video_decoders_vod", newState).apply();
                activity.loadDecoderPreferences();
                activity.updateStatusText(statusView, newState);
                if (newState) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity,
                            R.string.advanced_option_caution_video_software,
                            activity, 0);
                }
                activity.restorePlayback();
                activity.scheduleAutoHide();
                break;
            }
        }
    }
}
