/*
 * Computes how long to wait before running work. computeDelay shortens a requested delay by the
 * time since the last reset, but while any token is active it returns at least 1. reset clears all
 * tokens and restarts the clock under the same lock.
 */
package app.core;

import android.os.SystemClock;

import java.util.HashSet;

public abstract class RestoreRateLimiter {
    public static final HashSet activeTokens = new HashSet();
    public static final Object lock = new Object();
    /**
     * volatile so the read outside the lock in computeDelay sees the latest reset time.
     */
    public static volatile long lastResetTime = SystemClock.uptimeMillis();

    // Remaining delay after subtracting the time since the last reset; at least 1 while tokens are active
    public static final long computeDelay(long requestedDelay) {
        long delay = Math.max(0, requestedDelay);
        synchronized (lock) {
            if (!activeTokens.isEmpty()) {
                return Math.max(1, delay);
            }
        }
        // For example, a request of 500 made 200 ms after the reset gives 300, and the same
        // request made 800 ms after gives 0.
        return Math.max(0, delay - Math.max(0, SystemClock.uptimeMillis() - lastResetTime));
    }

    public static final void reset() {
        synchronized (lock) {
            activeTokens.clear();
            lastResetTime = SystemClock.uptimeMillis();
        }
    }
}
