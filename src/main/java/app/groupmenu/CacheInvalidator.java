/*
 * Drops the VOD, SERIE and LIVE group menus cached for one playlist and clears the VOD and series
 * counts. It then warms the network and records a fresh stamp for the playlist in
 * pendingInvalidations.
 */
package app.groupmenu;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.epg3.NetworkWarmer;
import app.epg3.VodSerieCountCache;

public abstract class CacheInvalidator {

    /**
     * Increasing source for the stamps stored per playlist, shared by all callers.
     */
    public static final AtomicLong idCounter = new AtomicLong();
    public static final ConcurrentHashMap<Long, Long> pendingInvalidations = new ConcurrentHashMap<>();

    public static void invalidate(final Context context, final long playlistId) {
        // An id of zero or below returns at once: nothing is cleared, warmed or stamped.
        if (playlistId <= 0) return;

        GroupMenuCache cache = GroupMenuCache.getInstance(context);

        cache.invalidateGroups(3, "VOD", playlistId);
        cache.invalidateGroups(3, "SERIE", playlistId);
        cache.invalidateGroups(3, "LIVE", playlistId);

        VodSerieCountCache.invalidateCounts();

        NetworkWarmer.warmUp();

        // remembers the newest invalidation stamp per playlist
        pendingInvalidations.merge(playlistId, idCounter.incrementAndGet(), Math::max);
    }
}
