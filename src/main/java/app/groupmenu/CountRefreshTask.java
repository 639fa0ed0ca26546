package app.groupmenu;

import app.core.DatabaseLocks;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The group menu's count refresh for one key, queued by GroupMenuCache.scheduleCountRefresh on its
 * structure executor (kind 8, the only kind built). It writes the key's pending count flags under
 * the database read lock, as the structure refresh (SwitchRunnable kind 19) writes the pending
 * structure flags, clears the key's scheduled flag in any case, and queues another refresh when the
 * write went through and new flags arrived for the key meanwhile.
 */
public final class CountRefreshTask implements Runnable {
    public final GroupMenuCache cache;
    public final CacheKey key;
    public final AtomicBoolean scheduled;
    public final int kind;

    public CountRefreshTask(GroupMenuCache cache, CacheKey key, AtomicBoolean scheduled, int kind) {
        this.cache = cache;
        this.key = key;
        this.scheduled = scheduled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 8) {
            throw new IllegalStateException("CountRefreshTask kind " + kind + " is not built in this tree");
        }
        boolean written = false;
        DatabaseLocks.acquireReadLock();
        try {
            written = cache.flushCounts(key);
        } finally {
            DatabaseLocks.releaseReadLock();
            // Cleared in finally, so a later change can schedule the key again even if the write
            // throws.
            scheduled.set(false);
        }
        AtomicInteger pending = (AtomicInteger) cache.pendingUpdates.get(key);
        if (written && pending != null && pending.get() != 0) {
            cache.scheduleCountRefresh(key);
        }
    }
}
