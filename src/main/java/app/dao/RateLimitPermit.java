package app.dao;

/**
 * Holds the limiter's lock from acquire until close, so it must be closed on the acquiring thread.
 * A second close does nothing.
 */
public final class RateLimitPermit implements AutoCloseable {
    public final RateLimiter limiter;
    public boolean released;

    public RateLimitPermit(RateLimiter limiter) {
        this.limiter = limiter;
    }

    @Override
    public final void close() {
        if (released) {
            return;
        }
        // The next permit is handed out no earlier than 1.1s after this release.
        limiter.cooldownUntil = limiter.clock.getAsLong() + 1_100L;
        limiter.cooling = true;
        released = true;
        // Unlocks last, so the next holder sees the new cooldown.
        limiter.lock.unlock();
    }
}
