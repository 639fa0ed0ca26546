package androidx.core.app;

import android.os.SystemClock;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.PositionTracker;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * The player's runnable that PlayerAnalyticsListener posts (kind 16) when an encoded, offloaded audio track starts:
 * while that track plays (the same player, offload still on), it samples the position once a second into the
 * activity's stall tracker (pipHelper, which the underrun callback feeds too); once the tracker reports the position
 * stuck, it asks the activity to recover playback, once, and stops. recoveryRequested starts false.
 */
public final class AudioOffloadRunnable implements Runnable {
    /** Delay between two position samples. */
    static final long SAMPLE_INTERVAL_MS = 1000L;

    public final VideoPlayerActivity activity;
    public final ExoPlayer player;
    public boolean recoveryRequested;
    public final int kind;

    public AudioOffloadRunnable(VideoPlayerActivity activity, ExoPlayer player, boolean recoveryRequested, int kind) {
        this.activity = activity;
        this.player = player;
        this.recoveryRequested = recoveryRequested;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The runnable ends with the track it was posted for: another player, offload off, or a recovery asked.
        if (activity.player != player || !activity.audioOffloadActive || recoveryRequested || activity.audioFocusHelper != this) {
            return;
        }
        PositionTracker tracker = activity.pipHelper;
        if (!player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY) {
            // A paused or buffering player does not advance, which must not count as a stall.
            tracker.reset();
        } else {
            long now = SystemClock.elapsedRealtime();
            long position = player.getCurrentPosition();
            if (tracker.update(now, position)) {
                if (tracker.sampleCount == 0) tracker.startUs = now;
                tracker.sampleCount = Math.min(2, tracker.sampleCount + 1);
            }
            if (tracker.isSettled(now, position)) {
                recoveryRequested = true;
                activity.audioFocusHelper = null;
                activity.tryRecoverPlayback("audio-offload-stall");
                return;
            }
        }
        activity.handler.postDelayed(this, SAMPLE_INTERVAL_MS);
    }
}
