/*
 * Wraps a ProviderMediaInfo with an expiry on the elapsedRealtime clock, which wall-clock changes
 * do not move.
 */
package app.content;

import android.os.SystemClock;

public final class TimedCacheEntry {
    public final ProviderMediaInfo info;
    public final long expiresAt;

    /**
     * info is dereferenced only when hit is true.
     */
    public TimedCacheEntry(ProviderMediaInfo info, boolean hit) {
        this.info = info;
        // 30 minutes for a complete hit, otherwise 2 minutes
        this.expiresAt = SystemClock.elapsedRealtime() + (hit && info.tmdbId != null && info.plot != null ? 1800000L : 120000L);
    }
}
