/*
 * Computes a count map for one playlist and group, sharing results through the static cache in
 * NetworkWarmer, which is guarded by NetworkWarmer.lock. On a cache miss it queries outside the
 * lock, then stores the counts only if the generation and version it was built for are still
 * current; on failure it resets the cache under the same check and rethrows. It returns a copy of
 * the cache when that holds this playlist and group. Otherwise it returns its own counts plus the
 * supplier's extra entry, or an empty map once a newer generation or version has started.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class CountMapLoader implements Callable {
    public final long playlistId;
    public final long groupId;
    public final AppDatabase database;
    public final List channels;
    public final Function0 countSupplier;
    public final long generation;
    public final long version;

    public CountMapLoader(long playlistId, long groupId, AppDatabase database,
            List channels, Function0 countSupplier, long generation, long version) {
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.database = database;
        this.channels = channels;
        this.countSupplier = countSupplier;
        this.generation = generation;
        this.version = version;
    }

    @Override
    public Object call() throws Exception {
        // Database work runs outside the lock so it does not block other threads; only the cache
        // checks and writes hold it.
        Object localLock = NetworkWarmer.lock;
        boolean needsQuery = false;
        synchronized (localLock) {
            if (!NetworkWarmer.isCached(playlistId, groupId)) {
                needsQuery = true;
            }
        }
        Map loadedMap = null;
        if (needsQuery) {
            try {
                ArrayList counts = NetworkWarmer.loadCounts(database, playlistId, groupId, channels, countSupplier);
                loadedMap = MapsKt.toMap(counts);
                synchronized (localLock) {
                    if (NetworkWarmer.currentGeneration.get() == generation && NetworkWarmer.currentVersion.get() == version) {
                        NetworkWarmer.storeCounts(groupId, playlistId, counts);
                    }
                }
            } catch (Exception ex) {
                // Reset the shared cache when this load is still the current one
                synchronized (NetworkWarmer.lock) {
                    if (NetworkWarmer.currentGeneration.get() == generation && NetworkWarmer.currentVersion.get() == version && !NetworkWarmer.stale) {
                        NetworkWarmer.cache.clear();
                        NetworkWarmer.stale = false;
                        NetworkWarmer.cachedPlaylistId = -1L;
                        NetworkWarmer.cachedGroupId = -1L;
                    }
                }
                throw ex;
            }
        }
        Map cachedSnapshot = null;
        synchronized (localLock) {
            // Checked again because this task's own store or another task's may have filled the
            // cache meanwhile; the copy keeps later cache changes out of the returned map.
            if (NetworkWarmer.isCached(playlistId, groupId)) {
                cachedSnapshot = MapsKt.toMap(NetworkWarmer.cache);
            }
        }
        if (cachedSnapshot != null) {
            return cachedSnapshot;
        }
        Map result = null;
        if (loadedMap != null) {
            if (NetworkWarmer.currentGeneration.get() != generation || NetworkWarmer.currentVersion.get() != version) {
                result = MapsKt.emptyMap();
            } else {
                int unclassifiedCount = ((Number) countSupplier.invoke()).intValue();
                // Checked again because invoking the supplier can overlap the start of a newer
                // load.
                if (NetworkWarmer.currentGeneration.get() != generation || NetworkWarmer.currentVersion.get() != version) {
                    result = MapsKt.emptyMap();
                } else {
                    Map mutableMap = MapsKt.toMutableMap(loadedMap);
                    // Extra entry carrying the count from countSupplier
                    mutableMap.put(-999L, unclassifiedCount);
                    result = MapsKt.toMap(mutableMap);
                }
            }
        }
        return result != null ? result : MapsKt.emptyMap();
    }
}
