/*
 * Drops each EPG cache key whose parsed playlist id equals cutoffMillis from the hot cache,
 * timestamps, active, pending and queued key sets, and emits a false loading state for matching
 * subjects. It then builds a PreparedEpgCache on the IO dispatcher. Usage for the id is
 * incremented first and released in finally.
 */
package app.sports

import app.epg3.EpgCache
import app.callbacks2.PreparedEpgCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Per-playlist EPG cache clearing (memory caches, pending and queued keys, prepared disk snapshots).
 */
internal object SportsLoadContinuation {
    suspend fun clearCaches(cutoffMillis: Long) {
        // Zero or negative ids return before usage is incremented, so there is nothing to release.
        if (cutoffMillis <= 0L) return
        // Paired with releaseUsage in the finally block, so the count drops even if a removal or
        // the IO step throws.
        EpgCache.incrementUsage(cutoffMillis)
        try {
            val cachedKeys = ArrayList<String>()
            synchronized(EpgCache.cacheLock) {
                for (key in EpgCache.hotCache.snapshot().keys) {
                    // Keys whose parseCacheKey result is null never match.
                    if (EpgCache.parseCacheKey(key)?.playlistId == cutoffMillis) cachedKeys.add(key)
                }
                for (key in cachedKeys) EpgCache.hotCache.remove(key)
            }
            EpgCache.removeEntriesForChannel(cutoffMillis)
            EpgCache.removeChannelEpg(cutoffMillis)
            val stateKeys = EpgCache.timestamps.keys.filter { EpgCache.parseCacheKey(it)?.playlistId == cutoffMillis }
            for (key in stateKeys) EpgCache.timestamps.remove(key)
            val loadingMatches = EpgCache.activeKeys.filter { EpgCache.parseCacheKey(it)?.playlistId == cutoffMillis }
            for (key in loadingMatches) EpgCache.activeKeys.remove(key)
            val activeMatches = EpgCache.stateSubjects.keys.filter { EpgCache.parseCacheKey(it)?.playlistId == cutoffMillis }
            // Matching state subjects stay in place and only get a false loading state.
            for (key in activeMatches) EpgCache.emitLoadingState(key, false)
            // Keys just dropped from the memory cache leave the pending and queued sets as well.
            val staleKeys = LinkedHashSet<String>()
            staleKeys.addAll(cachedKeys)
            EpgCache.pendingKeys.filterTo(staleKeys) { EpgCache.parseCacheKey(it)?.playlistId == cutoffMillis }
            EpgCache.queuedKeys.filterTo(staleKeys) { EpgCache.parseCacheKey(it)?.playlistId == cutoffMillis }
            for (key in staleKeys) EpgCache.pendingKeys.remove(key)
            EpgCache.queuedKeys.removeAll(staleKeys)
            // With a null appContext this step is skipped.
            EpgCache.appContext?.let {
                withContext(Dispatchers.IO) { PreparedEpgCache(it, cutoffMillis) }
            }
        } finally {
            EpgCache.releaseUsage(cutoffMillis)
        }
    }

}
