/*
 * Ties a Player listener to a one-shot completion. The constructor registers the listener, starts
 * a ResumePointTask on the manager's executor with its result handed to a CallbackDispatcher, and
 * posts a first check to the main thread. Player events and posted PlayerCheckTasks call
 * checkPlayback, which waits, seeks or calls finish. finish runs only once: it removes the pending
 * posts and the listener, and runs onReady only when asked to and when canAutoPlay still holds. A
 * pause by the user or a seek the class did not make ends the watch without onReady.
 */
package app.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.content.CallbackDispatcher;
import app.epg3.ConditionSupplier;
import app.epg3.PlayerTask;
import app.ui.StreamKey;
import account.SessionManager;

import java.util.concurrent.ExecutorService;

// Watches playback until it has run for 2000ms (or moved 2000ms), or until it has been
// seeked to the stored percentage, then runs `onReady` if the session is still current.
public final class PlaybackWatcher implements Player.Listener {
    public final Player player;
    public final SyncManager repo;
    public final StreamKey streamKey;
    public final ConditionSupplier condition;
    public final PlayerTask onReady;
    public final Context context;
    /**
     * Cleared by finish. checkPlayback and finish return at once when it is false, so onReady runs
     * at most once.
     */
    public boolean active = true;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Percentage of the duration to seek to. While it is null, checkPlayback only applies the
     * 2000ms rule.
     */
    public Double seekPercent;
    public long stableSince;
    public long stablePosition;
    /**
     * True only while this class is inside seekTo, so onPositionDiscontinuity ignores seek events
     * raised during that call.
     */
    public boolean seeking;

    public PlaybackWatcher(VideoPlayerActivity activity, Player player, long ownerId,
                           String titleKey, String typeKey, String yearKey,
                           long startPosition, long endPosition,
                           Integer seekToSeconds, Integer seekFromSeconds, ConditionSupplier condition, PlayerTask onReady) {
        this.context = activity.getApplicationContext();
        this.player = player;
        this.condition = condition;
        this.onReady = onReady;
        this.repo = SyncManager.getInstance(activity);
        this.streamKey = repo.sessionById(ownerId);
        player.addListener(this);
        SyncManager.runAsync((ExecutorService) repo.lockMap, new ResumePointTask(repo, streamKey, titleKey, typeKey, yearKey,
                startPosition, endPosition, seekToSeconds, seekFromSeconds))
                .whenComplete(new CallbackDispatcher(this, 4));
        // The first check is posted instead of called, so it runs on the main looper after the
        // constructor has returned.
        handler.post(new PlayerCheckTask(this, 1));
    }

    public void checkPlayback() {
        if (!active) {
            return;
        }
        // Ends the watch without onReady once the condition fails, the session is no longer
        // current, or a different user is active.
        if (!canAutoPlay()) {
            finish(false);
            return;
        }
        if (player.getPlaybackState() != Player.STATE_READY) {
            return;
        }
        // On the first READY state, records the time and position and schedules finish(true) after
        // 2000ms as a fallback.
        if (stableSince == 0L) {
            stableSince = SystemClock.elapsedRealtime();
            stablePosition = player.getCurrentPosition();
            handler.postDelayed(new PlayerCheckTask(this, 0), 2000L);
        }
        // Example: if READY was first seen at 10000ms at position 0, a later check finishes once
        // the clock reaches 12000ms or the position is at least 2000ms away, whichever comes
        // first.
        if (SystemClock.elapsedRealtime() - stableSince >= 2000L
                || Math.abs(player.getCurrentPosition() - stablePosition) >= 2000L) {
            finish(true);
            return;
        }
        // With no percentage, or a duration that is unknown or not finite, there is nothing to
        // seek; the 2000ms fallback still ends the watch.
        if (seekPercent == null || player.getDuration() <= 0L || player.getDuration() == Long.MAX_VALUE) {
            return;
        }
        if (!player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
            finish(true);
            return;
        }
        seeking = true;
        try {
            // Clamped to one millisecond before the end. Example: a duration of 600000ms at 25%
            // seeks to 150000; at 100% it gives 600000, which is clamped to 599999.
            player.seekTo(Math.min(player.getDuration() - 1L,
                    (long) (player.getDuration() * seekPercent.doubleValue() / 100.0d)));
        } finally {
            // Resetting in finally keeps later user seeks detectable even if seekTo throws.
            seeking = false;
        }
        finish(true);
    }

    public boolean canAutoPlay() {
        return condition.getAsBoolean() && repo.isCurrent(streamKey)
                && SessionManager.getInstance(context).getActiveUserId() == streamKey.ownerId;
    }

    public void finish(boolean runAction) {
        if (!active) {
            return;
        }
        active = false;
        // Passing null removes every pending PlayerCheckTask on this handler, including the 2000ms
        // fallback.
        handler.removeCallbacksAndMessages(null);
        player.removeListener(this);
        // canAutoPlay is checked again because the session or user may have changed since the
        // watch began.
        if (runAction && canAutoPlay()) {
            onReady.run();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            checkPlayback();
        } else if (state == Player.STATE_ENDED) {
            // Reaching the end of playback counts as success and runs onReady if it is still
            // allowed.
            finish(true);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Only a pause requested by the user cancels the watch; playWhenReady changes for other
        // reasons are ignored.
        if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
            finish(false);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (!seeking && (reason == Player.DISCONTINUITY_REASON_SEEK
                || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT)) {
            finish(false);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // A new timeline may carry a known duration, so the check, and any pending seek, is tried
        // again.
        checkPlayback();
    }
}
