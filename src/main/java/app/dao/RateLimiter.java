/*
 * Lets callers take turns one at a time: acquire holds a fair lock and hands it to a
 * RateLimitPermit, whose close starts a cooldown and unlocks. The next acquire sleeps until that
 * cooldown has passed, so consecutive permits are spaced at least that far apart.
 */
package app.dao;

import app.epg3.ThrowHelper;

import java.util.concurrent.locks.ReentrantLock;

public final class RateLimiter {
    /**
     * Fair ordering serves waiting threads in arrival order.
     */
    public final ReentrantLock lock = new ReentrantLock(true);
    public final MonotonicClock clock;
    public final ThrowHelper sleeper;
    public long cooldownUntil;
    public boolean cooling;

    public RateLimiter() {
        this.clock = new MonotonicClock();
        this.sleeper = new ThrowHelper(18);
    }

    public final RateLimitPermit acquire() throws InterruptedException {
        // Waiting for the lock can be interrupted, in which case nothing is held and
        // InterruptedException propagates.
        lock.lockInterruptibly();
        boolean transferred = false;
        try {
            // The loop rechecks the clock after each sleep. Before the first release, cooling is
            // false and no wait happens.
            while (cooling) {
                long waitMillis = cooldownUntil - clock.getAsLong();
                if (waitMillis <= 0) {
                    break;
                }
                sleeper.getClass();
                Thread.sleep(waitMillis);
            }
            // From here on the lock belongs to the permit, and only its close unlocks it. If sleep
            // is interrupted, the finally block unlocks instead.
            transferred = true;
            return new RateLimitPermit(this);
        } finally {
            if (!transferred) {
                lock.unlock();
            }
        }
    }
}
