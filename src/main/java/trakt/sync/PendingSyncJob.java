/*
 * Mutable state for one repeating sync job: its fixed interval, enabled, queued, running and
 * cancelled flags, attempt count, last run time, pending future and handler.
 */
package trakt.sync;

import java.util.concurrent.ScheduledFuture;

public final class PendingSyncJob {
    public final long intervalMs;
    public boolean enabled = true;
    public boolean queued;
    public boolean running;
    public boolean cancelled;
    public int attempts;
    public long lastRunAt;
    public ScheduledFuture<?> scheduledFuture;
    public Subscription handler;

    public PendingSyncJob(long intervalMs) {
        this.intervalMs = intervalMs;
    }
}
