package app.dispatch3;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.SplashActivity;

import app.diagnostics.SeekKeyHandler;

/**
 * A screen's own Runnable; kind picks the screen and the work.
 * 8: the program guide's refresh: while the guide is resumed it updates the date header (which
 * also shows the clock) and the current-time indicator, then runs again after
 * DATA_REFRESH_INTERVAL_MS. onResume posts it, onPause removes it.
 * 9: the splash start-up task. It queues, once per splash, the check that shows the "migration in
 * progress" message while a database migration is still running (the splash's
 * deferredLaunchTask, which clears transitionBusy again).
 * 13: the delayed seek of the player's seek-key handler.
 */
public final class TaskDispatcher implements Runnable {
    /** Time the database gets to open before the migration message is considered. */
    private static final long MIGRATION_NOTICE_DELAY_MS = 1000L;

    public final Object target;
    public final int kind;

    public TaskDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                ProgramGuideFragment<?> guide = (ProgramGuideFragment<?>) target;
                if (!guide.isAdded() || guide.getView() == null) {
                    return;
                }
                guide.updateDateHeader();
                ProgramGuideFragment.updateTimeIndicatorNow(guide);
                guide.mainHandler.removeCallbacks(this);
                guide.mainHandler.postDelayed(this, ProgramGuideFragment.DATA_REFRESH_INTERVAL_MS);
                return;
            }
            case 9: {
                SplashActivity activity = (SplashActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.transitionBusy.compareAndSet(false, true)) {
                    activity.mainHandler.removeCallbacks(activity.deferredLaunchTask);
                    activity.mainHandler.postDelayed(activity.deferredLaunchTask, MIGRATION_NOTICE_DELAY_MS);
                }
                return;
            }
            case 13: {
                // The seek a finished scrub left pending: jump to the scrub target, then resume
                // playback if the scrub paused it.
                SeekKeyHandler seekKeys = (SeekKeyHandler) target;
                if (!seekKeys.seekPending) {
                    return;
                }
                seekKeys.seekPending = false;
                try {
                    Player player = seekKeys.player;
                    if (player != null) {
                        if (player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
                            player.seekTo(seekKeys.seekPosition);
                        }
                        if (seekKeys.wasPlaying && player.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)) {
                            seekKeys.wasPlaying = false;
                            player.play();
                        }
                    }
                } finally {
                    seekKeys.notifyScrubState();
                }
                return;
            }
            default:
                // Kinds 3, 5, 7, 10 and 20 belong to other screens and are not written yet: they do nothing.
                return;
        }
    }
}
