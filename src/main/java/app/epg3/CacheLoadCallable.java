/*
 * Background task that returns a VOD or series count map, or an EPG candidate cache, depending on
 * kind. Kinds 0 and 1 return a copy of the map cached in VodSerieCountCache when it is valid, not
 * stale and built for the same two keys. Otherwise they load the counts again. Kinds 2 and 3
 * always reload. Any other kind calls buildCandidateCache on the EpgChannelMatcher held in target.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;

import app.content.EpgChannelMatcher;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheLoadCallable implements Callable {
    public final int kind;
    public final long firstKey;
    public final long secondKey;
    /**
     * Holds the AppDatabase for kinds 0 to 3 and the EpgChannelMatcher for any other kind.
     */
    public final Object target;
    public final long extraArg;

    public CacheLoadCallable(long firstKey, long secondKey, AppDatabase database, long extraArg, int kind) {
        this.kind = kind;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.target = database;
        this.extraArg = extraArg;
    }

    public CacheLoadCallable(Object target, long firstKey, long secondKey, long extraArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.extraArg = extraArg;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                long firstKey = this.firstKey;
                long secondKey = this.secondKey;
                AppDatabase database = (AppDatabase) this.target;
                long extraArg = this.extraArg;
                if (VodSerieCountCache.vodCountsValid && !VodSerieCountCache.vodCountsStale
                        && VodSerieCountCache.vodPlaylistId == firstKey && VodSerieCountCache.vodSourceId == secondKey) {
                    // Returns a fresh ConcurrentHashMap copy, so callers can change the result
                    // without touching the shared cached map.
                    return new ConcurrentHashMap(VodSerieCountCache.vodCounts);
                }
                return VodSerieCountCache.loadVodCounts(database, firstKey, secondKey, extraArg);
            }
            case 1: {
                long firstKey = this.firstKey;
                long secondKey = this.secondKey;
                AppDatabase database = (AppDatabase) this.target;
                long extraArg = this.extraArg;
                if (VodSerieCountCache.serieCountsValid && !VodSerieCountCache.serieCountsStale
                        && VodSerieCountCache.serieSourceId == firstKey && VodSerieCountCache.serieCategoryId == secondKey) {
                    return new ConcurrentHashMap(VodSerieCountCache.serieCounts);
                }
                return VodSerieCountCache.loadSerieCounts(database, firstKey, secondKey, extraArg);
            }
            // Forced reloads skip the cache check. Note that series is kind 2 and VOD is kind 3,
            // the reverse of kinds 0 and 1.
            case 2:
                return VodSerieCountCache.loadSerieCounts((AppDatabase) this.target, this.firstKey, this.secondKey, this.extraArg);
            case 3:
                return VodSerieCountCache.loadVodCounts((AppDatabase) this.target, this.firstKey, this.secondKey, this.extraArg);
            default:
                return ((EpgChannelMatcher) this.target).buildCandidateCache(this.firstKey, this.secondKey, this.extraArg);
        }
    }
}
