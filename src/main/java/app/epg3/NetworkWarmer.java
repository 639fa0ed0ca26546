package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Process-wide cache of the live channel counts per group for one playlist and user, the live
 * counterpart of VodSerieCountCache. All state is read and written under lock. warmUp bumps
 * currentGeneration and marks the cache stale, so loads that began before it do not publish and
 * isCached fails until a new load stores its counts.
 */
public abstract class NetworkWarmer {

    public static final Object lock = new Object();
    /** Group id to channel count; -999 is the favourites group's id, so it holds the favourites count. */
    public static final HashMap<Long, Integer> cache = new HashMap<>();
    /**
     * Shared loads in flight, by request. An entry is removed only by the load that put it there.
     */
    public static final HashMap<LoadRequestKey, Object> sharedLoads = new HashMap<>();
    public static final AtomicLong currentGeneration = new AtomicLong(0);
    public static final AtomicLong currentVersion = new AtomicLong(0);
    public static volatile boolean stale = false;
    public static volatile long cachedPlaylistId = -1L;
    /** The user id the counts were loaded for. */
    public static volatile long cachedGroupId = -1L;

    /**
     * True only when the counts are not stale and were stored for exactly this playlist and user.
     */
    public static boolean isCached(long playlistId, long userId) {
        synchronized (lock) {
            return !stale && cachedPlaylistId == playlistId && cachedGroupId == userId;
        }
    }

    /**
     * The stored channel count of one group, or null when the counts are not cached for this
     * playlist and user or hold no entry for the group.
     */
    public static Integer getKnownCount(long userId, long playlistId, long groupId) {
        synchronized (lock) {
            return isCached(playlistId, userId) ? cache.get(groupId) : null;
        }
    }

    /**
     * Counts the visible channels of each given group (ids or GroupEntity, duplicates dropped,
     * order kept), then adds the count from countSupplier under -999. Runs the queries outside
     * lock and stores nothing.
     */
    public static ArrayList<Pair<Long, Integer>> loadCounts(AppDatabase db, long playlistId, long userId,
            List groupIds, Function0 countSupplier) {
        Set<Long> ids = new LinkedHashSet<>();
        Set<Long> customIds = new LinkedHashSet<>();
        if (groupIds != null) {
            for (Object item : groupIds) {
                if (item instanceof Number) {
                    ids.add(((Number) item).longValue());
                } else if (item instanceof GroupEntity) {
                    ids.add(((GroupEntity) item).id);
                    if (((GroupEntity) item).isCustom) {
                        customIds.add(((GroupEntity) item).id);
                    }
                }
            }
        }
        ChaineTVDao dao = db.chaineTVDao();
        ArrayList<Pair<Long, Integer>> counts = new ArrayList<>(ids.size() + 1);
        for (long groupId : ids) {
            // A custom group holds its channels as entries of its own, not by their group.
            counts.add(new Pair<>(groupId, customIds.contains(groupId) ? dao.getCustomGroupChannels(userId, groupId).size()
                    : dao.countByGroup(userId, playlistId, groupId)));
        }
        if (countSupplier != null) {
            counts.add(new Pair<>(-999L, ((Number) countSupplier.invoke()).intValue()));
        }
        return counts;
    }

    /**
     * Replaces the cached counts with these and records the playlist and user they belong to.
     */
    public static void storeCounts(long userId, long playlistId, List<Pair<Long, Integer>> counts) {
        synchronized (lock) {
            cache.clear();
            for (Pair<Long, Integer> entry : counts) {
                cache.put(entry.getFirst(), entry.getSecond());
            }
            cachedPlaylistId = playlistId;
            cachedGroupId = userId;
            stale = false;
        }
    }

    /**
     * Stores a freshly counted value for one group when the counts are cached for this playlist
     * and user; touches nothing otherwise.
     */
    public static void updateCount(long userId, long playlistId, long groupId, int count) {
        synchronized (lock) {
            if (isCached(playlistId, userId)) {
                cache.put(groupId, count);
            }
        }
    }

    /**
     * Called after groups, group entries or the group settings change: loads already running do
     * not publish, and the next request loads the counts again.
     */
    public static void warmUp() {
        synchronized (lock) {
            currentGeneration.incrementAndGet();
            stale = true;
        }
    }
}
