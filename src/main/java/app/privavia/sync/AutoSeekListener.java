/*
 * Performs a one-time automatic seek to a stored percentage when playback first becomes ready,
 * then runs a completion task. The constructor registers the listener on the player and starts an
 * asynchronous repository fetch whose result is dispatched back to this object. Player callbacks
 * drive seekToResume, while a user pause, an outside seek, the end of playback or the two-second
 * window running out calls finish. finish and release both detach the listener and clear pending
 * handler work, so no seek happens after either one.
 */
package app.privavia.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import account.SessionManager;

import app.content.CallbackDispatcher;
import app.epg3.ConditionSupplier;
import app.epg3.PlayerTask;
import app.playback.TaskRunnable;
import app.ui.PrivaViaSectionLoader;

import integration.IntegrationStore;

import java.util.concurrent.ExecutorService;

public final class AutoSeekListener implements Player.Listener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 2000 ms after the first READY state that seekToResume sees; finish and release drop
     * it by clearing every callback on the handler.
     */
    public final TaskRunnable timeoutTask = new TaskRunnable(this, 10);

    public final ConditionSupplier predicate;

    public final Context context;
    public final PlayerTask onComplete;
    public final Player player;
    public final long itemId;
    public final long revision;
    public boolean active = true;
    public SeekTarget seekTarget;
    public long startedAt;
    public long startPosition;
    /**
     * True only while seekTo runs, so the discontinuity reported by this listener's own seek does
     * not end it.
     */
    public boolean seeking;
    public boolean released;

    public AutoSeekListener(Context context, Player player, long itemId, long j2, long j3, String str, Integer num, Integer num2, ConditionSupplier conditionSupplier, PlayerTask playerTask) {
        this.context = context.getApplicationContext();
        this.player = player;
        this.itemId = itemId;
        // Revision captured at construction; isEligible fails if IntegrationStore later reports a
        // different revision for itemId.
        this.revision = IntegrationStore.getRevision(this.context, itemId);
        this.predicate = conditionSupplier;
        this.onComplete = playerTask;
        player.addListener(this);
        PrivaViaRepository repository = PrivaViaRepository.getInstance(this.context);
        repository.fetchAsync(repository.ioExecutor, itemId, new PrivaViaSectionLoader(repository, j2, j3, str, num, num2, 2)).whenComplete(new CallbackDispatcher(this, 8));
    }

    public final void seekToResume() {
        if (!active || released) {
            return;
        }
        if (!isEligible()) {
            finish(false);
            return;
        }
        Player player = this.player;
        // Until the player is READY nothing happens; onPlaybackStateChanged and onTimelineChanged
        // call this method again.
        if (player.getPlaybackState() != Player.STATE_READY) {
            return;
        }
        // A startedAt of zero means READY has not been seen yet, so the window start and the start
        // position are recorded only once.
        if (startedAt == 0) {
            startedAt = SystemClock.elapsedRealtime();
            startPosition = player.getCurrentPosition();
            handler.postDelayed(timeoutTask, 2000L);
        }
        // Seeking is only attempted shortly after playback starts and while still near the start position.
        if (SystemClock.elapsedRealtime() - startedAt >= 2000L || Math.abs(player.getCurrentPosition() - startPosition) >= 2000L) {
            finish(true);
        } else if (seekTarget == null) {
        } else {
            if (!seekTarget.isSeekable(context)) {
                finish(false);
                return;
            }
            long duration = player.getDuration();
            // An unknown or unbounded duration skips the seek without finishing, so a later
            // timeline or state callback can try again inside the window.
            if (duration > 0 && duration != Long.MAX_VALUE) {
                // Command 5 is seeking within the current item; without it the listener finishes
                // as a success instead of seeking.
                if (!player.isCommandAvailable(5)) {
                    finish(true);
                    return;
                }
                // Example: a duration of 3,600,000 ms and a percent of 25 give 900,000 ms, and the
                // result is capped at duration - 1. A non-finite percent or one outside (0, 100)
                // skips the seek but still reaches finish(true).
                if (Double.isFinite(seekTarget.percent) && seekTarget.percent > 0 && seekTarget.percent < 100) {
                    seeking = true;
                    long j = duration - 1;
                    double d = duration;
                    try {
                        player.seekTo(Math.min(j, Math.round((d * seekTarget.percent) / 100)));
                    } finally {
                        seeking = false;
                    }
                }
                finish(true);
            }
        }
    }

    /**
     * Unlike finish, release never runs onComplete, and setting released turns every later finish
     * into a no-op.
     */
    public final void release() {
        released = true;
        active = false;
        handler.removeCallbacksAndMessages(null);
        player.removeListener(this);
    }

    /**
     * The active check makes finish run only once, so onComplete runs at most once; it needs a
     * true argument and eligibility checked again at this point.
     */
    public final void finish(boolean z) {
        if (!active || released) {
            return;
        }
        active = false;
        handler.removeCallbacksAndMessages(null);
        player.removeListener(this);
        if (z && isEligible()) {
            onComplete.run();
        }
    }

    /**
     * Requires all of these: the supplied predicate, an active user id equal to itemId, an
     * unchanged revision, a PrivaVia link and no pending transition.
     */
    public final boolean isEligible() {
        return predicate.getAsBoolean() && SessionManager.getInstance(context).getActiveUserId() == itemId && revision == IntegrationStore.getRevision(context, itemId) && IntegrationStore.isPrivaviaLinked(context, itemId) && !IntegrationStore.hasTransition(context, itemId);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        // Reason 1 is a user request, so a user pause ends the listener as a success.
        if (!z && i == 1) {
            finish(true);
        }
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        // State 3 is READY and state 4 is ENDED.
        if (i == 3) {
            seekToResume();
        } else if (i == 4) {
            finish(true);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        // Reasons 1 and 2 are seek and seek adjustment, so only seeks not issued by seekToResume
        // end the listener.
        if (!seeking && (i == 1 || i == 2)) {
            finish(true);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        // A timeline change can make the duration known, so the seek is tried again.
        seekToResume();
    }
}
