/*
 * Runs a delayed job on the UI thread that either plays a channel and then schedules a refresh of
 * it, or carries out that refresh, depending on mode. Both paths first use isRequestCurrent to
 * check that the channel, position and timestamp still match the fragment's latest request. If
 * they no longer match, the job is dropped by clearing the fragment field that tracks it. While
 * RestoreRateLimiter.computeDelay reports time left, the job reposts the task held in that field
 * instead of acting. A completed play path leads to a mode 0 task, stored in autoRefreshTask.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;

import app.core.RestoreRateLimiter;
import app.core.StringUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

public final class AutoRefreshTask implements Runnable {
    /**
     * 0 selects the refresh path; any other value selects the play path.
     */
    public final int mode;
    public final EpgFragment fragment;
    public final ChaineTVEntity entity;
    public final int position;
    /**
     * Request time compared with the fragment's current request; passed unchanged to the follow-up
     * refresh task.
     */
    public final long timestamp;
    /**
     * Milliseconds given to RestoreRateLimiter.computeDelay on every run.
     */
    public final long delay;

    public AutoRefreshTask(EpgFragment epgFragment, ChaineTVEntity chaineTVEntity, int position, long timestamp, long delay, int mode) {
        this.mode = mode;
        this.fragment = epgFragment;
        this.entity = chaineTVEntity;
        this.position = position;
        this.timestamp = timestamp;
        this.delay = delay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        long delay = this.delay;
        switch (mode) {
            case 0:
                EpgFragment refreshFragment = this.fragment;
                Context context = refreshFragment.getContext();
                // The refresh goes ahead only while the fragment has a context, auto-refresh is
                // still enabled and the request is unchanged; otherwise the pending slot is
                // cleared below.
                if (context != null && StringUtils.isAutoRefreshEnabled(context)
                        && refreshFragment.isRequestCurrent(this.entity, this.position, this.timestamp)) {
                    // A positive result is the milliseconds still to wait. The task stored in
                    // autoRefreshTask is reposted for that long, and nothing happens if the slot
                    // is already empty.
                    long remaining = RestoreRateLimiter.computeDelay(delay);
                    if (remaining > 0) {
                        AutoRefreshTask refreshTask = refreshFragment.autoRefreshTask;
                        if (refreshTask != null) {
                            refreshFragment.uiHandler.postDelayed(refreshTask, remaining);
                            return;
                        }
                        return;
                    }
                    // The slot is cleared before refreshing, so the fragment no longer sees a
                    // refresh as pending.
                    refreshFragment.autoRefreshTask = null;
                    refreshFragment.performAutoRefresh();
                    return;
                }
                refreshFragment.autoRefreshTask = null;
                return;
            default:
                EpgFragment playFragment = this.fragment;
                Handler handler = playFragment.uiHandler;
                ChaineTVEntity channel = this.entity;
                long timestamp = this.timestamp;
                // Unlike the refresh path, this path does not check the context or the
                // auto-refresh setting before its request check.
                if (!playFragment.isRequestCurrent(channel, this.position, timestamp)) {
                    playFragment.pendingPlayTask = null;
                    return;
                }
                long remainingDelay = RestoreRateLimiter.computeDelay(delay);
                if (remainingDelay > 0) {
                    Runnable playTask = playFragment.pendingPlayTask;
                    if (playTask != null) {
                        handler.postDelayed(playTask, remainingDelay);
                        return;
                    }
                    return;
                }
                playFragment.pendingPlayTask = null;
                boolean started = true;
                // Playback starts only if this channel is not already active. When it is active,
                // started stays true, so the refresh is still scheduled.
                if (!playFragment.isChannelActive(channel.id, channel.sourceId)) {
                    // The flag is reset in finally, so it cannot stay set if playChannel throws.
                    playFragment.autoPlayInProgress = true;
                    try {
                        started = playFragment.playChannel(channel, this.position);
                    } finally {
                        playFragment.autoPlayInProgress = false;
                    }
                }
                // Rechecked after playChannel, so no refresh is scheduled for a request that was
                // replaced while playback started.
                if (started && playFragment.isRequestCurrent(channel, this.position, timestamp)) {
                    Context playContext = playFragment.getContext();
                    if (playContext != null && StringUtils.isAutoRefreshEnabled(playContext)) {
                        long refreshDelay = StringUtils.getAutoRefreshDelay(playContext);
                        // Stored before posting, so a later run can find it to repost or clear it.
                        // It keeps this position and timestamp, so the same request check applies.
                        playFragment.autoRefreshTask = new AutoRefreshTask(playFragment, channel, this.position, timestamp, refreshDelay, 0);
                        handler.postDelayed(playFragment.autoRefreshTask, refreshDelay);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
