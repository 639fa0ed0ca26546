/*
 * Each tick first copies the flag 1 autoplay setting into the activity, then samples position and
 * duration only while the player is playing. Movement under 500 ms on five ticks in a row triggers
 * a recovery attempt through tryPlayback. A position past the duration for over 10 s, or a failed
 * recovery near the end, calls exitPlayback. In the last 10 s of a series it calls
 * findNextEpisode, and with autoplay on and a next episode it exits once isNearEnd has held for
 * 1.5 s. The three counter fields carry state between ticks, and every path that calls
 * exitPlayback returns without reposting.
 */
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.support.AppUtils;
import app.core.PlayerSettings;

/**
 * Periodic playback health callback: stall detection,
 * recovery, & next-episode preload. Reposts itself
 * every 1000 ms while it keeps running.
 */
public final class PlaybackStallWatchdog
        implements Runnable {

    public final VideoPlayerActivity activity;
    /**
     * Position from the previous tick, compared with the new one to detect a stall.
     */
    public long lastPosition;
    /**
     * Consecutive ticks with under 500 ms of movement; any tick with real movement resets it to 0.
     */
    public int stallCount;
    /**
     * Wall-clock time when the position was first seen past the duration; 0 means no overrun is in
     * progress.
     */
    public long overrunSince;

    public PlaybackStallWatchdog(
            VideoPlayerActivity activity) {
        this.activity = activity;
        this.lastPosition = 0L;
        this.stallCount = 0;
        this.overrunSince = 0L;
    }

    @Override
    public final void run() {
        final VideoPlayerActivity activity = this.activity;
        Handler handler = activity.handler;
        boolean newAutoPlay =
                PlayerSettings.getInstance(activity)
                        .canUseFeatureOne();
        if (activity.autoPlayEnabled
                != newAutoPlay) {
            activity.autoPlayEnabled =
                    newAutoPlay;
            activity.updateAutoplayIcon();
        }
        if (activity.player != null
                && activity.player.isPlaying()) {
            long duration =
                    activity.player
                            .getDuration();
            long position =
                    activity.player
                            .getCurrentPosition();
            PlayerSettings.getInstance(
                            activity)
                    .getAutoplayThresholdPercent();
            // With a 1000 ms tick, normal playback moves about 1000 ms; moving from 12000 to 12300
            // counts as a stall tick.
            if (Math.abs(position
                            - this.lastPosition)
                    < 500L) {
                this.stallCount++;
                if (this.stallCount >= 5) {
                    // Stays true while buffering or when the stall check is skipped.
                    boolean recovered =
                            true;
                    if (!activity.isBuffering) {
                        if (activity.player
                                        != null
                                && activity
                                        .isRecoverable(
                                                activity
                                                        .player)) {
                            if (!activity
                                    .shouldSkip(
                                            "position-stall")) {
                                // Recovery is not tried while controls are forced visible, for an
                                // unsupported format or for Dolby Vision; those cases count as
                                // failed.
                                if (activity
                                                .player
                                                != null
                                        && !activity
                                                .forceShowControls
                                        && VideoPlayerActivity
                                                .isSupportedFormat(
                                                        activity
                                                                .getCurrentVideoFormat())
                                        && !AppUtils
                                                .isDolbyVisionFormat(
                                                        activity
                                                                .getCurrentVideoFormat())) {
                                    recovered =
                                            activity
                                                    .tryPlayback(
                                                            "position-stall",
                                                            false,
                                                            true);
                                } else {
                                    recovered =
                                            false;
                                }
                            }
                        } else {
                            recovered =
                                    false;
                        }
                    }
                    // On success the counter resets and the tick ends early but still reposts
                    // itself.
                    if (recovered) {
                        this.stallCount =
                                0;
                        this.lastPosition =
                                position;
                        handler.postDelayed(
                                this,
                                1000L);
                        return;
                    }
                    // A failed recovery only exits when near the end; otherwise stallCount stays
                    // at 5 or more, so the next stalled tick retries recovery.
                    if (VideoPlayerActivity
                            .isNearEnd(
                                    activity,
                                    position,
                                    duration)) {
                        VideoPlayerActivity
                                .exitPlayback(
                                        activity);
                        return;
                    }
                }
            } else {
                this.stallCount = 0;
            }
            this.lastPosition =
                    position;
            // The overrun must last over 10 s of wall time: if it starts at 50000 ms, a tick at
            // 60001 ms exits playback.
            if (duration > 0L
                    && position
                            > duration) {
                if (this.overrunSince
                        == 0L) {
                    this.overrunSince =
                            System.currentTimeMillis();
                } else if (System
                                .currentTimeMillis()
                        - this.overrunSince
                        > 10000L) {
                    VideoPlayerActivity
                            .exitPlayback(
                                    activity);
                    return;
                }
            } else {
                this.overrunSince = 0L;
            }
            // Runs on every tick inside the last 10 s while the conditions hold, not just once.
            if (duration > 0L
                    && duration
                            - position
                            < 10000L
                    && activity
                            .hasNextEpisode()
                    && activity
                            .autoPlayEnabled
                    && !activity.isChanging
                    && activity.isSeries
                    && activity
                            .hasNextEpisode()) {
                activity
                        .findNextEpisode();
            }
            if (duration > 0L
                    && activity
                            .autoPlayEnabled
                    && activity
                            .hasNextEpisode()) {
                if (VideoPlayerActivity
                        .isNearEnd(
                                activity,
                                position,
                                duration)) {
                    long now =
                            System.currentTimeMillis();
                    // hideDelay holds the time isNearEnd first held; after 1500 ms in that window
                    // playback exits, and leaving the window resets it to 0.
                    if (activity.hideDelay
                            == 0L) {
                        activity.hideDelay =
                                now;
                    } else if (now
                                    - activity
                                            .hideDelay
                            >= 1500L) {
                        VideoPlayerActivity
                                .exitPlayback(
                                        activity);
                        return;
                    }
                } else {
                    activity.hideDelay =
                            0L;
                }
            } else {
                activity.hideDelay = 0L;
            }
        }
        // Reposts even when the player is missing or paused, so checks resume once playback starts
        // again.
        handler.postDelayed(this, 1000L);
    }
}
